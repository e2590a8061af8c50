package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

/**
 * Muestra en un WebView la cuenta de Twitter que pide el menu lateral: el extra "urlT" trae el
 * nombre del string con la direccion ("link1" o "link2").
 */
public class TwitterWeb extends Activity {

	private WebView webView;
	private Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_web);

		initToolbar();

		String url = getString(R.string.link1);
		if ("link2".equals(getIntent().getStringExtra("urlT"))) {
			url = getString(R.string.link2);
		}

		webView = (WebView) findViewById(R.id.twitter_webview);
		// Las paginas se abren dentro del WebView y no en el navegador.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.menu_twitter));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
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
