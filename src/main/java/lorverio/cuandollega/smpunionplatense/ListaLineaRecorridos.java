/*
 * Loads every saved bus line from the local database, sorts it with Ordenar and shows one row per
 * line description. Tapping a row starts a background task that asks the SOAP service for that
 * line's route points. The task then shows the points in a dialog, one per row, or shows a toast
 * when the reply is null or empty. The field lineas is shared between the list setup and the click
 * handler: a row's position is its index in lineas.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpunionplatense.clases.Linea;
import lorverio.cuandollega.smpunionplatense.clases.ListaActividad;
import lorverio.cuandollega.smpunionplatense.clases.ObjetoRecorrido;
import lorverio.cuandollega.smpunionplatense.clases.Ordenar;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista las lineas guardadas; al tocar una muestra los puntos de su recorrido en orden.
 */
public class ListaLineaRecorridos extends ListaActividad {

	/**
	 * Built in the same order as the adapter's descriptions, so a list position is also an index
	 * into this list.
	 */
	private ArrayList<Linea> lineas = new ArrayList<Linea>();
	private Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_lineas);

		initToolbar();

		// The manager is initialised before getInstance is called on the next lines.
		DatabaseManager.init(getApplicationContext());

		// lineas de la BD en el orden de la lista de lineas
		ArrayList<String> descripciones = new ArrayList<String>();
		// Any exception here is swallowed, and the adapter still gets the descriptions added
		// before the failure.
		try {
			lineas = Ordenar.ordenarLineas(DatabaseManager.getInstance().recuperarTodasLineas());
			for (Linea l : lineas) {
				descripciones.add(l.get_descripcion());
			}
		} catch (Exception e) {
		}
		// Row i shows lineas.get(i).get_descripcion(), which is what onListItemClick relies on.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.iconrowpro, descripciones));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A new task is made for each tap, because an AsyncTask can only be executed once.
		new TareaSegundoPlano(lineas.get(position)).execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the zoom animation replaces the default finish
		// transition.
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	/**
	 * Pide el recorrido de la linea y lo muestra en un dialogo, un punto por renglon.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, List<ObjetoRecorrido>> {

		private Linea linea;
		private ProgressDialog dialog;

		public TareaSegundoPlano(Linea linea) {
			this.linea = linea;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ListaLineaRecorridos.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			// Paired with liberarPantalla in onPostExecute, which undoes it once the reply
			// arrives.
			fijarPantalla();
			dialog.show();
		}

		@Override
		protected List<ObjetoRecorrido> doInBackground(Void... params) {
			// Runs off the main thread; onPostExecute reads a null result as a failure and an
			// empty list as no data.
			return ServicioWebSoap.SWRecuperarRecorridos(linea.get_codigo());
		}

		@Override
		protected void onPostExecute(List<ObjetoRecorrido> puntos) {
			// The dialog is closed and the screen released before any branch runs.
			dialog.dismiss();
			liberarPantalla();

			if (puntos == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.mensajenopodemosrecuperarlainformacion), Toast.LENGTH_LONG).show();
			} else if (puntos.size() == 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();
			} else {
				StringBuilder sb = new StringBuilder();
				for (ObjetoRecorrido p : puntos) {
					// A point named Plaza at -34.9, -57.95 becomes the row "Plaza (-34.9,
					// -57.95)".
					sb.append(p.getDescripcion() + " (" + p.getLatitud() + ", " + p.getLongitud() + ")\n");
				}
				new AlertDialog.Builder(ListaLineaRecorridos.this)
						.setTitle(linea.get_descripcion())
						.setMessage(sb.toString())
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		}
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.btn_recorridos));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
