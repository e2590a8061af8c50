package lorverio.cuandollega.smpunionplatense.clases;

import androidx.appcompat.app.AppCompatActivity;

import lorverio.cuandollega.smpunionplatense.R;

/**
 * Base de las pantallas con barra propia.
 */
public class Actividad extends AppCompatActivity {

	public void fijarPantalla() {
		Util.fijarPantalla(this);
	}

	public void liberarPantalla() {
		Util.liberarPantalla(this);
	}

	/**
	 * Transicion de salida.
	 */
	public void viewExit() {
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}
}
