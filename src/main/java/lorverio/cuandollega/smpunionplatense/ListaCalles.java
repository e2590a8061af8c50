package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;

public class ListaCalles extends Activity {
}
