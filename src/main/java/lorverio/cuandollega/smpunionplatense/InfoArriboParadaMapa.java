package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;

public class InfoArriboParadaMapa extends Activity {
}
