package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;

public class ListaIntersecciones extends Activity {
}
