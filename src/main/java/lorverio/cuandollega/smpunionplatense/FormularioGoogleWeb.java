/*
 * Loads the page from R.string.url_formulario into a WebView with JavaScript enabled, under a
 * toolbar whose navigation icon acts as back.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

/**
 * Muestra en un WebView el formulario de la empresa (R.string.url_formulario).
 */
public class FormularioGoogleWeb extends Activity {

	private WebView webView;
	private Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_formulario_google_web);

		initToolbar();

		webView = (WebView) findViewById(R.id.formulario_webview);
		// El formulario se completa dentro del WebView y no en el navegador.
		webView.setWebViewClient(new WebViewClient());
		// This is set before loadUrl, so scripts already run on the first load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getString(R.string.url_formulario));
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.menu_formulario));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back closes the activity outright, without the zoom animation other screens
					// add, because onBackPressed is not overridden here.
					onBackPressed();
				}
			});
		} catch (Exception ex) {
			// A toolbar failure is only logged, and the form still loads below it.
			ex.printStackTrace();
		}
	}
}
