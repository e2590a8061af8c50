/*
 * Lists the favourite stops kept in the local database and queries the arrivals of the one tapped.
 * onCreate loads the favourites into Main.arrayList_Favoritos and maps each one to a
 * LocalFavoritos row in the same order. A tap copies that favourite's line and stop into
 * Main.seleccion_* and Main.paradatmp, then runs the background task. The task checks
 * connectivity, waits, and calls the arrivals service with retries. onPostExecute either shows a
 * toast for the failure, or builds the texts, starts the spoken reading and opens
 * InfoArriboParada. The static tts is shared, so silenciar can stop the reading from another
 * screen.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpunionplatense.clases.Favoritos;
import lorverio.cuandollega.smpunionplatense.clases.ListaActividad;
import lorverio.cuandollega.smpunionplatense.clases.LocalFavoritos;
import lorverio.cuandollega.smpunionplatense.clases.Parada;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import lorverio.cuandollega.smpunionplatense.servicios.EstadoTelefono;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Muestra las paradas favoritas guardadas y, al tocar una, consulta sus próximos arribos, los
 * lee en voz alta y abre InfoArriboParada.
 */
public class ListaFavoritos extends ListaActividad {
	
	private ListView lvFavoritos;
	private ArrayAdapter<LocalFavoritos> adapter;
	private ArrayList<LocalFavoritos> m_local = null; // se usa en la lista
	private Context mContext;
	private Toolbar mToolbar;
	/* Voz de los arribos: estática para que InfoArriboParada la pueda silenciar */
	private static TextToSpeech tts;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_paradas);
		
		initToolbar();
		
		// The task later uses mContext for its toasts and to save the time of the query.
		mContext = getApplicationContext();
		DatabaseManager.init(mContext);
		// The favourites are read only once, here. Changes made elsewhere show up only when this
		// activity is created again.
		Main.arrayList_Favoritos = DatabaseManager.getInstance().recuperarTodosFavoritos();
		
		m_local = new ArrayList<LocalFavoritos>();
		adapter = new IconListViewAdapter(this, R.layout.iconrowparadas, m_local);
		
		lvFavoritos = (ListView) findViewById(android.R.id.list);
		
		/*
		 *  Oyente de la favorita seleccionada
		 */
		lvFavoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int seleccion, long id) {
				
				// Sin favoritas la única fila es el aviso
				if(Main.arrayList_Favoritos.size() > 0){
					
					// seleccion matches the index in Main.arrayList_Favoritos, because
					// cargarListaFavoritos adds exactly one row per favourite, in list order.
					Favoritos favorito = Main.arrayList_Favoritos.get(seleccion);
					
					// InfoArriboParada actualiza y guarda favoritas con estos datos
					Main.seleccion_codigoLinea = favorito.get_codigoLinea();
					Main.seleccion_descripcionLinea = favorito.get_descripcionLinea();
					// Fields the favourite doesn't supply are passed as empty strings. The street
					// and intersection are kept because onPostExecute builds the stop title from
					// them.
					Main.paradatmp = new Parada(
							favorito.get_codigoParada(),
							"",
							favorito.get_identificador(),
							favorito.get_calle(),
							favorito.get_interseccion(),
							"",
							favorito.get_codigoLinea()
							);
					
					// The wait is in milliseconds, and the task sleeps this long before it
					// queries.
					long tiempoEspera = Util.tiempoRestanteParaConsultar(mContext);
					new TareaSegundoPlano(tiempoEspera).execute();
				}
			}
		});
		
		cargarListaFavoritos();
	}
	
	/**
	 * Carga la lista de favoritas de Main.arrayList_Favoritos para mostrarla en pantalla
	 */
	private void cargarListaFavoritos(){
		
		// Cleared first, so calling this again does not duplicate rows.
		m_local.clear();
		
		if(Main.arrayList_Favoritos.size() > 0){
			for(Favoritos favorito : Main.arrayList_Favoritos){
				LocalFavoritos localFavorito = new LocalFavoritos();
				localFavorito.setLocalLinea(favorito.get_nombre());
				localFavorito.setLocalNombre(favorito.get_descripcionLinea());
				localFavorito.setLocalDescripcion(favorito.get_identificador());
				m_local.add(localFavorito);
			}
		}else{
			// Una sola fila con el aviso
			LocalFavoritos localFavorito = new LocalFavoritos();
			// The notice goes in the title field. Tapping it does nothing, because the click
			// handler checks the favourites list and not the rows.
			localFavorito.setLocalLinea(getString(R.string.no_existe_ninguna_favorita));
			m_local.add(localFavorito);
		}
		
		// The adapter is attached again and notified, so the ListView reflects the refilled
		// m_local.
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Detiene la lectura de los arribos, si la hay
	 */
	public static void silenciar() {
		// tts stays null until arrivals have been spoken once, so calling this earlier does
		// nothing.
		if(tts != null){
			tts.stop();
		}
	}
	
	/**
	 * ArrayAdapter personalizado
	 */
	public class IconListViewAdapter extends ArrayAdapter<LocalFavoritos> {
		
		private ArrayList<LocalFavoritos> items;
		
		public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<LocalFavoritos> items) {
			super(context, textViewResourceId, items);
			// items is the same list object as m_local, so clearing and refilling m_local changes
			// what getView reads.
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowparadas, null);
			}
			
			LocalFavoritos o = items.get(position);
			
			TextView tv_title = (TextView) v.findViewById(R.id.iconrowparadas_txt_title);
			TextView tv_desc = (TextView) v.findViewById(R.id.iconrowparadas_txt_descripcion);
			TextView tv_desc2 = (TextView) v.findViewById(R.id.iconrowparadas_txt_desc);
			
			tv_title.setText(o.getLocalLinea());
			tv_desc.setText(o.getLocalNombre());
			tv_desc2.setText(o.getLocalDescripcion());
			
			return v;
		}
	}
	
	/**
	 * Iniciar Toolbar
	 */
	private void initToolbar() {
		
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			
			mToolbar.setTitle(getString(R.string.btn_favoritas));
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
	
	
	/**********************************  TAREAS EN SEGUNDO PLANO ********************************************/
	/**
	 *  Tarea en Segundo Plano para Obtener Próximos Arribos de la favorita
	 */
	public class TareaSegundoPlano extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Codigos de proceso: -1 sin conexión, -9 sin datos, 0 arribos.
		 */
		int proceso = -1;
		long tiempoRestanteParaConsultar = 0;
		ProgressDialog dialog;
		static final private int MAX_REINTENTOS = 2;
		
		public TareaSegundoPlano(long tiempoRestanteParaConsultar){
			super();
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}
		
		@Override
		protected void onPreExecute() {
			
			dialog = new ProgressDialog(ListaFavoritos.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			// Unlike the other screens, this dialog can be cancelled. Cancelling only hides it;
			// the task keeps running and still opens the result.
			dialog.setCancelable(true);
			
			fijarPantalla();
			dialog.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				// The task stops with -1 only when both tests fail. Either 3G is off or its level
				// is 9 or less, and checkInternetConnection also returns false. With 3G on at
				// level 12 the first test is false, so checkInternetConnection is never called.
				if((!EstadoTelefono.var_conexion3g || EstadoTelefono.var_intSignalLevel <=9)
						&& (!EstadoTelefono.checkInternetConnection(getApplicationContext()))){
					proceso = -1;
					return null;
				}
				
				// Demoro
				Thread.sleep(tiempoRestanteParaConsultar);
				
				SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
				String ciudad = prefs.getString("ciudad", "LA PLATA");
				
				boolean reintento = false;
				int contadorReintentos = 0;
				
				do {
					
					reintento = false;
					
					Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(Main.paradatmp.get_identificador(), Main.seleccion_codigoLinea, ciudad);
					
					// A null or empty result sets nothing, so proceso keeps -1 and the
					// no-connection toast appears, even on a retry.
					if(Main.ListadoS!=null && Main.ListadoS.size()>0){
						
						// When the server sends no arrivals, the first entry's line carries a
						// status. "-1" becomes -2, which onPostExecute treats like no connection.
						if (Main.ListadoS.get(0).getLinea().equals("-1")){
							proceso = -2;
						} else if (Main.ListadoS.get(0).getLinea().equals("-9")){
							proceso = -9;
						} else if (Main.ListadoS.get(0).getLinea().equals("-5")){
							// On "-5" the task waits 30 s and asks again. With MAX_REINTENTOS at
							// 2, the first "-5" retries and the second stops with -9. That makes
							// at most two calls and 60 s of waiting.
							contadorReintentos++;
							reintento = true;
							Thread.sleep(30000); // 30 segundos
							if (contadorReintentos >= MAX_REINTENTOS){
								reintento = false;
								proceso = -9;
							}
						} else {
							proceso = 0;
							// The time of the successful query is stored as milliseconds in a
							// string.
							Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
						}
					}
					
				}while (reintento);
				
			} catch (Exception ex) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			if(proceso == -1 || proceso == -2){
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
			}else if(proceso == -9){
				Toast.makeText(mContext, getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();
			}else{
				
				String textoArribo = Util.textoArribos(Main.ListadoS, mContext);
				
				String textoParada = Main.paradatmp.get_identificador();
				String calle = Main.paradatmp.get_nombreCalle();
				String interseccion = Main.paradatmp.get_interseccionCalle();
				// The street line is added only when both parts are non-empty. An intersection
				// starting with 'I' is joined with " E " instead of " Y ", as Spanish writes "e"
				// for "and" before an i sound.
				if(calle.length() > 0 && interseccion.length() > 0){
					if(interseccion.charAt(0) == 'I'){
						textoParada += "\n" + calle + " E " + interseccion;
					}else{
						textoParada += "\n" + calle + " Y " + interseccion;
					}
				}
				
				int proc = 2;
				// proc becomes 1 when the first arrival's text reports that the query could not be
				// made, or contains "1|Error"; otherwise it stays 2. It reaches InfoArriboParada
				// as "proceso".
				if(Main.ListadoS.get(0).getArribo().contains(getResources().getString(R.string.no_se_puede_realizar_consulta)) ||
						Main.ListadoS.get(0).getArribo().contains("1|Error")){
					proc = 1;
				}
				
				// Lectura en voz alta de los arribos
				final String mensaje = textoArribo.toLowerCase();
				// Each result creates a new engine in the static field. Speech starts only from
				// onInit, reading the lowercase text in the default locale and flushing anything
				// still queued.
				tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
					public void onInit(int status) {
						tts.setLanguage(Locale.getDefault());
						tts.speak(mensaje, TextToSpeech.QUEUE_FLUSH, null);
					}
				});
				
				Bundle bundletmp = new Bundle();
				bundletmp.putString("textoArribo", textoArribo);
				bundletmp.putString("textoParada", textoParada);
				bundletmp.putInt("proceso", proc);
				// The line code also travels in the extras, next to Main.seleccion_codigoLinea.
				bundletmp.putInt("VIENE_FAVORITO_CODIGOLINEA", Main.seleccion_codigoLinea);
				
				Intent intenttmp = new Intent(ListaFavoritos.this, InfoArriboParada.class);
				intenttmp.putExtras(bundletmp);
				startActivity(intenttmp);
			}
			// These run after every outcome and close what onPreExecute opened.
			dialog.dismiss();
			liberarPantalla();
			super.onPostExecute(result);
		}
	}
}
