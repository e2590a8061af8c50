/*
 * Static network check that returns true only when the ConnectivityManager reports an active
 * network that is connected. No active network gives false.
 */
package lorverio.cuandollega.smpunionplatense.servicios;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Estado de la conexion del telefono.
 */
public class EstadoTelefono {

	/**
	 * Public mutable statics shared across the app; nothing in this class reads or writes them.
	 */
	public static boolean var_conexion3g = false;
	public static int var_intSignalLevel = 0;

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		return red != null && red.isConnected();
	}
}
