package lorverio.cuandollega.smpunionplatense.controlador;

import android.content.Context;

/**
 * Controlador de la pantalla de lineas.
 */
public class ControladorLineas {

	private Context context;

	public ControladorLineas(Context context) {
		this.context = context;
	}
}
