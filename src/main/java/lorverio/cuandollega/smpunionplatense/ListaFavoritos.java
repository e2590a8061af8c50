package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;

public class ListaFavoritos extends Activity {
	public static void silenciar() {
	}
}
