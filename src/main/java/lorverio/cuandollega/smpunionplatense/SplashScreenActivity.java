/*
 * A splash screen that shows its layout for a fixed delay, then starts Main and finishes itself.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Pantalla de presentacion: se muestra un momento y vuelve a abrir Main.
 */
public class SplashScreenActivity extends Activity {

	/**
	 * Two seconds, in milliseconds, as postDelayed expects.
	 */
	private static final long DURACION_SPLASH = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashScreenActivity.this, Main.class));
				// Finishing here keeps the back key from returning to the splash.
				finish();
			}
		}, DURACION_SPLASH);
	}
}
