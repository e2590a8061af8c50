/*
 * Lets the user pick a bus line from a spinner and type a stop code, then asks a SOAP web service
 * for the next arrivals at that stop and opens a screen that shows them. onCreate fills
 * Main.arrayList_Lineas from the database when it is null or empty, then runs TareaSegundoPlano in
 * line mode, which sorts that list and builds the spinner entries. The consult button checks the
 * input, switches the static modo to stop mode and runs a new task. That task waits the time Util
 * reports, calls the service with retries, and turns the reply into a message or into arrival
 * text. The activity and its task share state through fields and through static fields of Main, so
 * the list that fills the spinner is the same one indexed by its positions.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpunionplatense.clases.Linea;
import lorverio.cuandollega.smpunionplatense.clases.Ordenar;
import lorverio.cuandollega.smpunionplatense.clases.Parada;
import lorverio.cuandollega.smpunionplatense.clases.ProximoArribo;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import lorverio.cuandollega.smpunionplatense.servicios.EstadoTelefono;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.util.ArrayList;

public class LineaParada extends Activity {

	protected static final String TAG = " | LINEAPARADA | ";
	SharedPreferences preferencias;
	private ImageButton btnConsultar;
	private View btnConsultar2;
	private Context mContext;
	private EditText textParada;
	private String textoArribo = "";
	private Spinner sp_linea;

	private int codigoLinea;
	/**
	 * Spinner item id of the chosen entry; with an ArrayAdapter the id equals the position, so it
	 * is used directly as an index into Main.arrayList_Lineas.
	 */
	private long codigoSeleccionItemCmbLineas;

	private String appName ;
	private String txt;

	private ArrayList<Linea> m_locals = null;
	private ArrayList<Linea> listaLineasBD = null;//lista de Lineas almacenadas en BD
	private String[] array_linea;	//lista de lineas, la usa el spinner de LineaParada
	private int seleccion_codigoLinea = 0;
	private String identificadorLinea = "";
	/**
	 * Stop code as typed, upper-cased with all whitespace removed.
	 */
	private String identificadorParada = "";

	private Thread th_pideLineas;
	private Handler handler_pideLineas;

	private static final int PROCESA_LINEAS = 1;
	private static final int PROCESA_PARADA = 2;
	/**
	 * Static, so it is shared by every instance and task; onCreate resets it, the click handler
	 * sets it before starting a task, and onPostExecute reads it again to pick its branch.
	 */
	private static int modo = PROCESA_LINEAS;

	private Util utilman;
	private Toolbar mToolbar;

	private DatabaseManager manager;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linea_parada2);

		initToolbar();//inicio Toolbar
		Main.isPantallaLinea = false;
		mContext = getApplicationContext();
		// Both singletons are initialised with the application context before the getInstance
		// calls below.
		DatabaseManager.init(mContext);
		Util.init(LineaParada.this.mContext);
		utilman = Util.getInstanceUtil();
		manager = DatabaseManager.getInstance();
		btnConsultar = (ImageButton) findViewById(R.id.btnConsultar);
		textParada = (EditText) findViewById(R.id.editTextParada);
		sp_linea = (Spinner) findViewById(R.id.spinner_linea_parada); //control que muestra el combo de LINEAS

		/*
		 * modo=PROCESA_LINEAS; a la primera vez se solicitan las líneas disponibles
		 * modo=PROCESA_PARADA; a la segunda vez se solicita la info de una parada
		 */
		modo = PROCESA_LINEAS;


		// The database is read only when Main holds no lines, so a list already loaded is kept as
		// is.
		if (Main.arrayList_Lineas == null || Main.arrayList_Lineas.size() <= 0) {
			cargarListaDB();
		}
		//ÈSTA CLASE INICIA UN TEMPORIZADOR PARA EVITAR MUCHAS CONSULTAS Y LAS ENVIA AL WEBSERVER

		long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(LineaParada.this.mContext);
		// In line mode this wait is not used; only the stop branch sleeps on it.
		TareaSegundoPlano tarSeg = new TareaSegundoPlano(tiempoRestanteParaConsultar);
		tarSeg.execute();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		/****
		 *  cuando se selecciona una linea
		 */

		sp_linea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selItemView, int position, long id) {
				// Position 0 is taken as no line chosen; other positions index
				// Main.arrayList_Lineas, which holds the entries in the same order as array_linea.
				if (position == 0) {
					identificadorLinea = "";
				} else {
					codigoSeleccionItemCmbLineas = sp_linea.getSelectedItemId();
					try {
						identificadorLinea = Main.arrayList_Lineas.get(position).get_descripcion();
						codigoLinea = Main.arrayList_Lineas.get(position).get_codigo();
						Main.seleccion_descripcionLinea = Main.arrayList_Lineas.get(position).get_descripcion();
					} catch (IndexOutOfBoundsException e) {
						Main.seleccion_descripcionLinea = "TODOS";
						codigoLinea = 0;
						identificadorLinea = "TODOS";
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btnConsultar2 = findViewById(R.id.btnConsultar);
		btnConsultar2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/*
				 * verifica si hay conexion
				 */
				if (EstadoTelefono.checkInternetConnection(mContext) == false) {
					Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion),Toast.LENGTH_SHORT).show();
				} else {
					// The line is read again from the current selection, so what the listener
					// stored is overwritten; here position 0 is read as a normal entry.
					codigoSeleccionItemCmbLineas = sp_linea.getSelectedItemId();
					try {
						identificadorLinea = Main.arrayList_Lineas.get((int) codigoSeleccionItemCmbLineas).get_descripcion();
						codigoLinea = Main.arrayList_Lineas.get((int) codigoSeleccionItemCmbLineas).get_codigo();
						Main.seleccion_descripcionLinea = Main.arrayList_Lineas.get((int) codigoSeleccionItemCmbLineas).get_descripcion();
					} catch (IndexOutOfBoundsException e) {
						if ("TODOS".equals(sp_linea.getSelectedItem())) {
							Main.seleccion_descripcionLinea = "TODOS";
							identificadorLinea = "TODOS";
							codigoLinea = 0;
						} else {
							identificadorLinea = "";
						}
					}

					// 50 or more characters are refused.
					if (textParada.getText().length() > 49) {
						Toast.makeText(
								mContext,
								getResources().getString(R.string.el_texto_supera_los_50_caracteres_),
								Toast.LENGTH_SHORT).show();

					} else {
						if (textParada.getText().length() == 0
								|| identificadorLinea.equals("")) {
							Toast.makeText(
									mContext,
									getResources().getString(R.string.ingresarParada),
									Toast.LENGTH_LONG).show();
						} else {
							identificadorParada = textParada.getText().toString().toUpperCase();
							// Removes every whitespace character, e.g. " 12 a " is upper-cased to
							// " 12 A " and then becomes "12A".
							identificadorParada = identificadorParada.replaceAll("\\s", "");
							// Set before execute so both doInBackground and onPostExecute take the
							// stop branch.
							modo = PROCESA_PARADA;
							Main.paradatmp = new Parada(0, identificadorLinea, identificadorParada, "", "", "", codigoLinea);
							long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(LineaParada.this.mContext);
							TareaSegundoPlano tarSeg = new TareaSegundoPlano(tiempoRestanteParaConsultar);
							tarSeg.execute();
						}
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	/**
	 * Runs one phase chosen by modo: line mode sorts the lines and builds the spinner entries,
	 * stop mode queries the web service. A progress dialog is shown from onPreExecute until
	 * onPostExecute.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {

		/**
		 * Result of the stop query: stays -1 when there is no connection, no reply or an empty
		 * reply; -2, -3, -4 and -9 come from codes in the first entry, and 0 marks a normal reply.
		 */
		int proceso = -1;

		private ProgressDialog dialog;

		/**
		 * Cleared when an exception is caught; only the line branch of onPostExecute checks it.
		 */
		boolean procesado = true;
		long tiempoRestanteParaConsultar = 0;

		public TareaSegundoPlano(long tiempoRestanteParaConsultar){
			this.tiempoRestanteParaConsultar=tiempoRestanteParaConsultar;
		}

		/**
		 * With 2, at most two "-5" replies are waited on before giving up.
		 */
		private static final int MAX_REINTENTOS = 2;

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(LineaParada.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(true);
			// Back cancels only the dialog; the task keeps running and onPostExecute still runs.
			// Returning false lets the key event go on.
			dialog.setOnKeyListener (new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
					switch(keyCode){
						case KeyEvent.KEYCODE_BACK:
							try {
								arg0.cancel();
							} catch (Exception e) {

							}
					}
					return false;
				}
			});

			// Paired with Util.liberarPantalla at the end of onPostExecute.
			Util.fijarPantalla(LineaParada.this);
			dialog.show();

			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {

			switch (modo) {

				/*
				 * CASE -PROCESA_LINEAS: ordena las líneas y arma el arreglo para el spinner
				 */
				case PROCESA_LINEAS:
					try {

						// The sorted list replaces the shared one, so the spinner positions built
						// below match the list indexes the listeners use.
						Main.arrayList_Lineas = Ordenar.ordenarLineasCombo(Main.arrayList_Lineas);

						array_linea = new String[Main.arrayList_Lineas.size()];

						for (int i = 0; i < Main.arrayList_Lineas.size(); i++) {
							array_linea[i] = Main.arrayList_Lineas.get(i).get_descripcion();
						}

					} catch (Exception e) {
						// An exception leaves array_linea partly filled or unset; onPostExecute
						// then shows an empty-data message instead of filling the spinner.
						procesado = false;
					}
					modo = PROCESA_LINEAS;
					break;

				/*
				 *CASE -PROCESA_PARADA: Si ok, llamar metodo para obterner los colectivos desde el WS
				 */
				case PROCESA_PARADA:
					try {
						//Metodo para obterner los colectivos desde el WS
						if ((EstadoTelefono.var_conexion3g
								&& EstadoTelefono.var_intSignalLevel > 9)
								|| EstadoTelefono
								.checkInternetConnection(getApplicationContext())) {
							try{
								// Waits the time Util reported before calling; a negative value
								// makes Thread.sleep throw IllegalArgumentException, which is
								// caught, so the call goes ahead at once.
								Thread.sleep(tiempoRestanteParaConsultar);
							}catch(Exception e){
								e.printStackTrace();
							}
							String ciudad="";
							boolean reintentar=false;
							int reintentos=0;
							SharedPreferences preferencias = LineaParada.this.getSharedPreferences("datos", Context.MODE_PRIVATE);
							// City sent to the service, read from the "datos" preferences; LA
							// PLATA when unset.
							ciudad= preferencias.getString("ciudad", "LA PLATA");
							// The loop runs again while reintentar is true and fewer than
							// MAX_REINTENTOS retries are counted. Only a "-5" reply sets
							// reintentar or raises the count; each pass clears it first.
							do{
								reintentar=false;
								Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(
										identificadorParada,
										codigoLinea, ciudad);
								if(Main.ListadoS!=null && Main.ListadoS.size()>0){
									// Only the linea of the first entry is checked for reply
									// codes.
									if(Main.ListadoS.get(0).getLinea().equals("-1")){
										proceso=-2;
									}else if(Main.ListadoS.get(0).getLinea().equals("-4")){
										proceso=-4;
									}else if(Main.ListadoS.get(0).getLinea().equals("-3")){
										proceso=-3;
									}else if(Main.ListadoS.get(0).getLinea().equals("-9")){
										proceso=-9;
									}else if(Main.ListadoS.get(0).getLinea().equals("-5")){//Reintentar la conexion
										// Each "-5" waits 30 s: a first -5 gives reintentos 1 and
										// another call; a second gives 2, proceso -9, and the loop
										// ends after 60 s of waiting.
										Thread.sleep(30000);
										reintentar=true;
										reintentos=reintentos+1;

										if(reintentos>=MAX_REINTENTOS){
											proceso=-9;
										}
									}else{
										proceso=0;
										// Stores the time of this reply, in milliseconds, under
										// FECHAHORAULTCONSULT.
										Util.SavePreferences("FECHAHORAULTCONSULT",String.valueOf(System.currentTimeMillis()),LineaParada.this.mContext);
									}
								}
							}while(reintentar==true && reintentos<MAX_REINTENTOS);

						}
					} catch (Exception e) {
						e.printStackTrace();
						procesado = false;
					}
					modo = PROCESA_PARADA;
					break;
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			// Set on every outcome, including failures.
			Main.seleccion_descripcionLinea = identificadorLinea;

			switch (modo) {
			case PROCESA_LINEAS:
				sp_linea.setEnabled(true);
				if (!procesado) {
					Toast.makeText(mContext, R.string.mensajedatosvacios, Toast.LENGTH_SHORT).show();
				} else {
					/**
					 * Se cargan en el spinner las lineas
					 */

					ArrayAdapter adapter = new ArrayAdapter(LineaParada.this,R.layout.spinner_item, array_linea);
					adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					sp_linea.setAdapter(adapter);
					sp_linea.setEnabled(true);
				}
				break;
			case PROCESA_PARADA:
				Intent mainIntent;

				// proceso picks the message; the default case covers 0 and any value not listed.
				switch (proceso) {
				case -1:
					Toast.makeText(mContext,getString(R.string.mensajenoexisteconexion),Toast.LENGTH_LONG).show();
					dialog.dismiss();
					break;
				case -2:
					// For a "-1" reply, the arribo text of the first entry is shown as the
					// message.
					Toast.makeText(mContext, Main.ListadoS.get(0).getArribo(),Toast.LENGTH_LONG).show();
					break;
				case -4:
					Toast.makeText(mContext,getString(R.string.paradainexistente),Toast.LENGTH_LONG).show();
					break;
				case -3:
					Toast.makeText(mContext,getString(R.string.mensajeparadaerronea),Toast.LENGTH_LONG).show();
					break;
				case -9:
					Toast.makeText(mContext,getString(R.string.mensajedatosvacios),Toast.LENGTH_LONG).show();
					break;
				default:
					textoArribo = "";

					// The text starts with a newline and each arrival adds one line, e.g. linea
					// 273, bandera A, arribo 5 min, not adapted, gives "273 A 5 min".
					textoArribo = textoArribo + "\n";
					if (Main.ListadoS != null && Main.ListadoS.size() > 0) {
						for (ProximoArribo p : Main.ListadoS) {

							// Entries whose esAdaptado is TRUE in any letter case get the
							// adaptable symbol between bandera and arribo.
							if (p.getEsAdaptado().toUpperCase().equals("TRUE")) {
								textoArribo = textoArribo + p.getLinea() + " "
										+ p.getBandera() + " "
										+ getResources().getString(R.string.simbolo_adaptable)
										+ " " + p.getArribo();
								textoArribo = textoArribo + "\n";
							} else {
								textoArribo = textoArribo + p.getLinea() + " "
										+ p.getBandera() + " " + p.getArribo();
								textoArribo = textoArribo + "\n";
							}
						}
					}
					Main.paradatmp = new Parada(0, identificadorLinea,identificadorParada, "", "", "", codigoLinea);
					// InfoArriboParada actualiza con la linea de Main.seleccion_codigoLinea
					Main.seleccion_codigoLinea = codigoLinea;

					preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
					// A mapa preference of 0 or unset opens the list screen, any other value the
					// map screen; both get the same extras.
					if (preferencias.getInt("mapa", 0) == 0) {
						Bundle parametros = new Bundle();
						parametros.putString("textoArribo", textoArribo);
						parametros.putString("textoParada",identificadorParada);
						parametros.putInt("proceso", 0);
						mainIntent = new Intent(LineaParada.this,InfoArriboParada.class);
						mainIntent.putExtras(parametros);
						LineaParada.this.startActivity(mainIntent);
					} else {
						mainIntent = new Intent(LineaParada.this,InfoArriboParadaMapa.class);
						Bundle parametros = new Bundle();
						parametros.putString("textoArribo", textoArribo);
						parametros.putString("textoParada",identificadorParada);
						parametros.putInt("proceso", 0);
						mainIntent.putExtras(parametros);
						LineaParada.this.startActivity(mainIntent);
					}

					break;
				}

				break;
			}
			// Runs for every mode and outcome, undoing what onPreExecute set up.
			dialog.dismiss();
			Util.liberarPantalla(LineaParada.this);
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the chosen line when the activity returns to the front; the listener or the click
		// handler sets it again.
		identificadorLinea = "";
	}

	/**
	 * Replaces Main.arrayList_Lineas with the lines from DatabaseManager; if that call throws, the
	 * list is left empty.
	 */
	private void cargarListaDB(){

		Main.arrayList_Lineas = new ArrayList<Linea>();
		try {
			listaLineasBD = new ArrayList<Linea>();
			listaLineasBD = manager.recuperarTodasLineas();
		} catch (Exception e) {
		}
		Main.arrayList_Lineas = listaLineasBD;
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		// Failures here, such as a missing toolbar view, are printed and the screen opens without
		// the toolbar setup.
		try {
			mToolbar.setTitle(getString(R.string.title_activity_linea_parada));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The navigation icon acts as Back, with the same zoom transition.
					onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}



}
