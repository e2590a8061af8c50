package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;

public class FormularioGoogleWeb extends Activity {
}
