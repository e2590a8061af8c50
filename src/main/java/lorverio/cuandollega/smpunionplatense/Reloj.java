package lorverio.cuandollega.smpunionplatense;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import lorverio.cuandollega.smpunionplatense.clases.ProximoArribo;

/**
 * Página del pager de InfoArriboParada: muestra el primer arribo (línea, bandera y tiempo).
 * Los datos van en los argumentos, así el fragmento se puede volver a crear con el constructor
 * vacío cuando el pager restaura su estado.
 */
public class Reloj extends Fragment {
	
	public Reloj() {
	}
	
	public Reloj(ProximoArribo arribo) {
		Bundle argumentos = new Bundle();
		argumentos.putString("linea", arribo.getLinea());
		argumentos.putString("bandera", arribo.getBandera());
		argumentos.putString("arribo", arribo.getArribo());
		setArguments(argumentos);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.reloj, container, false);
		
		((TextView) v.findViewById(R.id.reloj_linea)).setText(getArguments().getString("linea"));
		((TextView) v.findViewById(R.id.reloj_bandera)).setText(getArguments().getString("bandera"));
		((TextView) v.findViewById(R.id.reloj_arribo)).setText(getArguments().getString("arribo"));
		
		return v;
	}
}
