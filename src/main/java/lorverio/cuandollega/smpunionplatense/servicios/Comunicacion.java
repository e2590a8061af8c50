package lorverio.cuandollega.smpunionplatense.servicios;

import android.content.Context;

/**
 * Comunicacion de Main con el servicio.
 */
public class Comunicacion {

	private Context context;

	public Comunicacion(Context context) {
		this.context = context;
	}
}
