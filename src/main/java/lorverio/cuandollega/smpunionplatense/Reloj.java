package lorverio.cuandollega.smpunionplatense;

import androidx.fragment.app.Fragment;

import lorverio.cuandollega.smpunionplatense.clases.ProximoArribo;

public class Reloj extends Fragment {
	public Reloj(ProximoArribo arribo) {
	}
}
