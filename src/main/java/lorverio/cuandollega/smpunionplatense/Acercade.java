/*
 * Shows the about screen: the installed version name read from the package manager, and the site
 * name from resources as a clickable text that opens in a browser. The toolbar's back arrow and
 * the system back key both go through onBackPressed, which plays the zoom-back animation.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class Acercade extends Activity {
	public String versionCode;
	
	public Intent intent;
	private Context mContext;
	private Toolbar mToolbar;

	public void onBackPressed() {
		super.onBackPressed();
		// The transition is overridden right after the back handling finishes, so the zoom
		// animation replaces the default one.
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acercade);

		// toolbar
		initToolbar();

		mContext = getApplicationContext();

		// recibir elementos del layout
		TextView urlSitio = (TextView) findViewById(R.id.acercade_urlsitioweb);
		TextView codigoVersion = (TextView) findViewById(R.id.acercade_codigoversion);
		
		// obtener version codigo de la aplicacion
		try {
			// versionName comes from the package's own PackageInfo. If the lookup fails, the error
			// is logged and the view keeps its layout text.
			codigoVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.e("tag", e.getMessage());
	    }

        // obtener de recursos el url del sitio y cambiar tamaño
		final String sitio = mContext.getResources().getString(R.string.web);
		urlSitio.setTextSize(15f);
		
		// anexar al textview el string del sitio
		urlSitio.setText(sitio);

		// boton redireccion a la web
		urlSitio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link wraps the resource text with an http scheme and a trailing slash, so
				// the resource has to hold a bare host name.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + sitio + "/"));
				startActivity(intent);
			}
		});
	}

	/* Init Toolbar */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.about_us));
		    mToolbar.setTitleTextColor(getResources().getColor(android.R.color.black));

	        mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

		    // boton para volver atras
		    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            onBackPressed();
		        }
		    });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
}
