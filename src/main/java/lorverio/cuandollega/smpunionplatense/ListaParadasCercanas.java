/*
 * Lists the nearby stops that Main has stored in a shared static list and sets the toolbar
 * subtitle from the location accuracy passed in the intent. Tapping a stop records it in
 * Main.paradatmp and starts a task. The task waits out the delay Util computes, then checks
 * connectivity and asks the SOAP service for the next arrivals of every line at that stop. The
 * first item of the reply carries either a status code or real data. On success the arrival text
 * goes to InfoArriboParada in a bundle; any other outcome shows a toast. The selected index and
 * Main.ListadoS are the state shared between the click handler and the task.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpunionplatense.clases.ListaActividad;
import lorverio.cuandollega.smpunionplatense.clases.Parada;
import lorverio.cuandollega.smpunionplatense.clases.ParadaCercana;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.servicios.EstadoTelefono;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.util.List;

/**
 * Muestra las paradas de Main.arrayList_ParadasCercanas (la mas cercana primero) y, al tocar
 * una, consulta en segundo plano los proximos arribos de todas sus lineas.
 */
public class ListaParadasCercanas extends ListaActividad {

	private ListView lvParadas;
	/**
	 * Application context, used for the toasts, for saving preferences and for Util's wait-time
	 * calculation.
	 */
	Context mContext;
	/**
	 * Set by the click listener and read later by the task in both doInBackground and
	 * onPostExecute.
	 */
	private int itemListaSeleccion = 0;
	private Toolbar mToolbar;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_paradas);

		initToolbar();

		mContext = getApplicationContext();

		// Precision de la ubicacion, y si el GPS estaba encendido, como los pasa Main.
		float precision = getIntent().getFloatExtra("precision", 0);
		boolean isGPSEnable = getIntent().getBooleanExtra("isGPSEnable", false);
		// Math.round turns a float such as 12.6 into 13, which fills the format argument of the
		// chosen string.
		mToolbar.setSubtitle(getString(isGPSEnable ? R.string.precision_ubicacion : R.string.precision_ubicacion_sin_gps, Math.round(precision)));

		lvParadas = (ListView) findViewById(android.R.id.list);
		// The adapter wraps Main's list itself, so adapter positions match indexes into
		// Main.arrayList_ParadasCercanas.
		setListAdapter(new IconListViewAdapter(this, R.layout.iconrowparadas, Main.arrayList_ParadasCercanas));

		lvParadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int seleccion, long id) {

				// Stored before the task starts because the task reads the stop from this index.
				itemListaSeleccion = seleccion;
				ParadaCercana parada = Main.arrayList_ParadasCercanas.get(itemListaSeleccion);

				// La pantalla de arribos actualiza con la parada de Main.paradatmp.
				Main.paradatmp = new Parada(0, parada.get_descripcion(), parada.get_identificador(), "", "", "", 0);

				// The wait is worked out here on the main thread; the task sleeps it off on its
				// worker thread.
				long tiempoEspera = Util.tiempoRestanteParaConsultar(mContext);
				new TareaSegundoPlano(tiempoEspera).execute();
			}
		});
	}

	/**
	 * ArrayAdapter personalizado: calle e interseccion, descripcion e identificador de la parada
	 */
	public class IconListViewAdapter extends ArrayAdapter<ParadaCercana> {

		/**
		 * The layout id is also inflated again in getView when no view can be reused.
		 */
		public IconListViewAdapter(Context context, int textViewResourceId, List<ParadaCercana> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row is reused and only its three texts are overwritten.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowparadas, null);
			}

			// The row fields are the street and intersection as title, then the description and
			// the identifier.
			ParadaCercana o = getItem(position);

			((TextView) v.findViewById(R.id.iconrowparadas_txt_title)).setText(o.get_calleInterseccion());
			((TextView) v.findViewById(R.id.iconrowparadas_txt_descripcion)).setText(o.get_descripcion());
			((TextView) v.findViewById(R.id.iconrowparadas_txt_desc)).setText(o.get_identificador());

			return v;
		}
	}

	@Override
	public void onBackPressed() {
		// Runs after super.onBackPressed so the zoom animation replaces the default finish
		// transition.
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	/**
	 * Iniciar Toolbar
	 */
	private void initToolbar() {

		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {

			mToolbar.setTitle(getString(R.string.title_activity_lista_paradas_cercanas));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

		} catch (Exception ex) {
			// A failure while setting up the toolbar is only logged, and the screen still opens.
			ex.printStackTrace();
		}
	}


	/**********************************  TAREAS EN SEGUNDO PLANO ********************************************/
	/**
	 *  Tarea en Segundo Plano para Obtener Próximos Arribos de la parada cercana
	 */
	public class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {

		/**
		 * -1 sin conexion, -9 sin datos, -4 parada inexistente, -3 parada erronea, 0 ok.
		 */
		int proceso = -1;
		/**
		 * Milliseconds to sleep before the query, as given by the click handler.
		 */
		long tiempoRestanteParaConsultar = 0;
		ProgressDialog dialog;

		public TareaSegundoPlano(long tiempoRestanteParaConsultar) {
			super();
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}

		@Override
		protected void onPreExecute() {

			// Built on the main thread in onPreExecute, before doInBackground starts.
			dialog = new ProgressDialog(ListaParadasCercanas.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			// The back key can close this dialog, but nothing cancels the task, so onPostExecute
			// still runs.
			dialog.setCancelable(true);

			// Paired with liberarPantalla at the end of onPostExecute.
			fijarPantalla();

			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// The lack of a connection is reported only if the 3G flag is off or the signal
				// level is 9 or lower, and the internet check also fails. With 3G on and a level
				// of 12, the check is skipped.
				if ((!EstadoTelefono.var_conexion3g || EstadoTelefono.var_intSignalLevel <= 9)
						&& (!EstadoTelefono.checkInternetConnection(getApplicationContext()))) {
					proceso = -1;
					return null;
				}

				// Read on the worker thread from Main's shared list, using the index saved by the
				// click.
				String identificadorParada = Main.arrayList_ParadasCercanas.get(itemListaSeleccion).get_identificador();

				// An interrupted sleep is logged and the query goes ahead anyway.
				try {
					// Demoro
					Thread.sleep(tiempoRestanteParaConsultar);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The city comes from the "datos" preferences and falls back to "LA PLATA" when it
				// has never been saved.
				SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
				String ciudad = prefs.getString("ciudad", "LA PLATA");

				// Todas las lineas de la parada: no se elige linea.
				Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribosDesdeParadasCercanas(identificadorParada, 0, ciudad);

				// The first item's line field doubles as a status code. A null or empty reply
				// leaves proceso at -1, so onPostExecute reports it as no connection.
				if (Main.ListadoS != null && Main.ListadoS.size() > 0) {
					String linea = Main.ListadoS.get(0).getLinea();
					if (linea.equals("-9")) {
						proceso = -9;
					} else if (linea.equals("-4")) {
						proceso = -4;
					} else if (linea.equals("-3")) {
						proceso = -3;
					} else {
						proceso = 0;
						// Only a successful reply records the time of the last query, stored as
						// milliseconds in text form.
						Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
					}
				}

			} catch (Exception ex) {
				// An exception keeps whatever proceso held; if it was thrown before the reply was
				// read, that is -1.
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Code -1 also covers an empty or null reply and an exception before the reply was
			// read.
			if (proceso == -1) {
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			} else if (proceso == -9) {
				Toast.makeText(mContext, getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();
			} else if (proceso == -4) {
				Toast.makeText(mContext, getString(R.string.paradainexistente), Toast.LENGTH_LONG).show();
			} else if (proceso == -3) {
				Toast.makeText(mContext, getString(R.string.mensajeparadaerronea), Toast.LENGTH_LONG).show();
			} else {


				// The stop is looked up again by index, for the header text sent to the next
				// screen.
				ParadaCercana parada = Main.arrayList_ParadasCercanas.get(itemListaSeleccion);

				Bundle bundletmp = new Bundle();
				// The arrival text is built from Main.ListadoS, which doInBackground filled.
				bundletmp.putString("textoArribo", Util.textoArribos(Main.ListadoS, mContext));
				// The header is the identifier, a line break, then the street and intersection.
				bundletmp.putString("textoParada", parada.get_identificador() + "\n" + parada.get_calleInterseccion());
				// Modo 1: sin boton de favorita, que es de una sola linea.
				bundletmp.putInt("proceso", 1);
				bundletmp.putBoolean("viene_parada_cercana", true);

				Intent intenttmp = new Intent(ListaParadasCercanas.this, InfoArriboParada.class);
				intenttmp.putExtras(bundletmp);
				startActivity(intenttmp);
			}
			// The dialog is dismissed after the toast or the new activity starts, whichever branch
			// ran.
			dialog.dismiss();
			liberarPantalla();
			super.onPostExecute(result);
		}
	}
}
