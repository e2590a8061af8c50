package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;

public class ConfiguracionMapa extends Activity {
}
