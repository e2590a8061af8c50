package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;

public class ConsultaPorVoz extends Activity {
}
