package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;

public class ListaParadasCercanas extends Activity {
}
