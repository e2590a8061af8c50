package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;

public class TwitterWeb extends Activity {
}
