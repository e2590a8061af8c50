/*
 * Base for the list screens; it forwards screen lock and release to Util.
 */
package lorverio.cuandollega.smpunionplatense.clases;

import android.app.ListActivity;

/**
 * Base de las pantallas de listas.
 */
public class ListaActividad extends ListActivity {

	/**
	 * Computed per instance from the runtime class, for example "ListaParadasCercanas" in that
	 * subclass.
	 */
	protected String TAG = getClass().getSimpleName();

	public void fijarPantalla() {
		Util.fijarPantalla(this);
	}

	public void liberarPantalla() {
		Util.liberarPantalla(this);
	}
}
