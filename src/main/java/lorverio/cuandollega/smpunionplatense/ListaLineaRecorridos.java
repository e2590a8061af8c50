package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;

public class ListaLineaRecorridos extends Activity {
}
