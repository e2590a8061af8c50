/*
 * Lists the stops held in Main.arrayList_ParadasTmp for the chosen line. Tapping one fetches its
 * next arrivals from the SOAP web service in a background task and opens a result screen. onCreate
 * goes back to ListaIntersecciones when the list is empty or its first entry has code -1.
 * TareaSegundoPlano waits, checks connectivity, queries with retries and leaves the answer in
 * Main.ListadoS. onPostExecute turns that answer into text and opens InfoArriboParada or
 * InfoArriboParadaMapa, depending on the "mapa" preference. The line, street and intersection come
 * from Main's static fields.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import lorverio.cuandollega.smpunionplatense.clases.LocalFavoritos;
import lorverio.cuandollega.smpunionplatense.clases.Parada;
import lorverio.cuandollega.smpunionplatense.clases.ProximoArribo;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.servicios.EstadoTelefono;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.util.ArrayList;

public class ListaParadas extends  ListaActividad  {
	
	private ListView lvParadas;
	private ProgressDialog dialog; 
	private ArrayAdapter<LocalFavoritos> adapter;
	private ArrayList<LocalFavoritos> m_local = null; // se usa en la lista
	Context mContext;
	/**
	 * Index of the last tapped row; each new task copies it when it is constructed.
	 */
	private int itemListaSeleccion = 0; 
	private String identificadorLinea = "";
	private String identificadorParada = "";
	private String appName;
	private String txt;
	/* Representa el código de la línea de una parada de la lista*/
	private int codigoLinea; 
	private Toolbar mToolbar;
	private Util utilman;
	SharedPreferences preferencias;
	
	
	@Override
	public void onCreate(Bundle  savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_lista_paradas);
	    
	    initToolbar();
	    
		mContext = getApplicationContext();
		
		m_local = new ArrayList<LocalFavoritos>();
		utilman = Util.getInstanceUtil();
		
	    adapter = new IconListViewAdapter(this, R.layout.iconrowparadas, m_local);	    
	    
	    lvParadas = (ListView) findViewById(android.R.id.list);
	    registerForContextMenu(lvParadas);
	    
	    /*
	     *  Oyente del item seleccionado y obtener calle y altura seleccionada
	     */
	    lvParadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int seleccion, long id) { 
					    
				   try {
					   
					   // Taps do nothing while the shared stop list is empty.
					   if(Main.arrayList_ParadasTmp.size()>0){
						
						itemListaSeleccion = seleccion; 
						
						String descripcionParada =	Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_descripcion();
						String identificadorParadaTmp = Main.arrayList_ParadasTmp.get(itemListaSeleccion).get_identificador();
						String limite1 = Main.seleccion_descripcionCalle;
						String limite2 = Main.seleccion_descripcionInterseccion;
						String recorridoParada = "";
						int codigoLinea = Main.seleccion_codigoLinea;
												
						// Main.paradatmp is rebuilt for the tapped stop with id 0 and an empty
						// route; the task builds it again once the answer arrives.
						Main.paradatmp = new Parada( 
								0,
								descripcionParada,
								identificadorParadaTmp, 
								limite1, 
								limite2, 
								recorridoParada, 
								codigoLinea
								);
						
						
						// Text is added only when a street is selected. limite2 must then be
						// non-empty: charAt(0) on "" throws, the catch below only logs it, and no
						// query starts.
						if(!limite1.equals("")){
								
								char c = limite2.charAt(0);
								
								// A second limit starting with 'I' is joined with " E ", any other
								// with " Y ". For example, street "7" and limit "50" add the line
								// "7 Y 50".
								if(c =='I'){
									
								     // TIENE UNA INTERSECCION
									identificadorParadaTmp +="\n" + limite1 + " E " + limite2;
									
								}else{
								 // Si tiene dos intersecciones limite1 es la calle y limite2 es la segunda interseccion
																	
									identificadorParadaTmp +="\n" + limite1 + " Y " + limite2;
								}	
							}
						
						
						// The task sleeps this many milliseconds in the background before it
						// queries.
						long tiempoEspera = Util.tiempoRestanteParaConsultar(mContext);
						new TareaSegundoPlano(tiempoEspera).execute();
						
					}
				   
					
				} catch (Exception e) {					
					
					e.printStackTrace();
					Log.e("JES", "UPSSS");
					
				}  		 		
			}
		}) ;	
	    
	    
	    try {
	    	// With no stops, a toast explains, the intersection list is opened again with the
	    	// backPressed extra, and this screen finishes.
	    	if(Main.arrayList_ParadasTmp.size() == 0){
				Toast.makeText(this, "No existen paradas", Toast.LENGTH_LONG).show();
				
				
				Bundle bundle = new Bundle();
				bundle.putString("backPressed", "backListaParada");
				Intent intent = new Intent(this, ListaIntersecciones.class);
				intent.putExtras(bundle);
				startActivity(intent);				
								
				overridePendingTransition( R.anim.zoom_back_in, R.anim.zoom_back_out );
				
				finish();			
				
			} else {
				
				// A first entry with code -1 is not shown as a stop: its identifier becomes the
				// toast text, and the screen leaves the same way as in the empty case.
				if(Main.arrayList_ParadasTmp.get(0).get_codigo() == -1){	
					Toast.makeText(this, Main.arrayList_ParadasTmp.get(0).get_identificador(), Toast.LENGTH_LONG).show();
					
					
					Bundle bundle = new Bundle();
					bundle.putString("backPressed", "backListaParada");
					Intent intent = new Intent(this, ListaIntersecciones.class);
					intent.putExtras(bundle);
					startActivity(intent);				
									
					overridePendingTransition( R.anim.zoom_back_in, R.anim.zoom_back_out );
					
					finish();
					
				}else{
				    // Only this branch attaches the adapter, inside cargarListaParadas.
				    cargarListaParadas();
				}
				
	    	}	    	
	    	
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
	    
	}
	
	
	@Override
	protected void onResume() {
		 
		super.onResume();

	}
	
	/**
     * Carga la Lista de paradas de Main.arrayList_ParadasTmp para mostrarlo en pantalla
     */
    private void cargarListaParadas(){
		  
		  try {
			// Clearing both the adapter and m_local before refilling keeps a reload from
			// duplicating rows.
			adapter.clear();
			m_local.clear();
			
			
			if(Main.arrayList_ParadasTmp.size() > 0){
				
				for(int i=0; i < Main.arrayList_ParadasTmp.size(); i++){						
					
					
					LocalFavoritos localFavorito = new LocalFavoritos();
					// A stop's street name becomes the row title, its description the second text
					// and its identifier the third, matching the fields getView reads.
					localFavorito.setLocalLinea(Main.arrayList_ParadasTmp.get(i).get_nombreCalle());
					localFavorito.setLocalDescripcion(Main.arrayList_ParadasTmp.get(i).get_identificador());
					localFavorito.setLocalNombre(Main.arrayList_ParadasTmp.get(i).get_descripcion());
					
					m_local.add(localFavorito);					
				}
			}else{
				LocalFavoritos localFavorito = new LocalFavoritos();
				localFavorito.setLocalLinea(getString(R.string.no_existe_ninguna_parada));								
				m_local.add(localFavorito);
			}
		
		} catch (Exception e) {
			Log.e(TAG, ""+e.getMessage());
		}   

		try {  
			setListAdapter(adapter); 
			adapter.notifyDataSetChanged();
					
		} catch (Exception e) {
			Log.i(TAG, " "+ e.getMessage());
		}
		
		
    }	

	
	  /**
	     * ArrayAdapter personalizado
	     */
	    public class IconListViewAdapter extends ArrayAdapter<LocalFavoritos> {
			
			  private ArrayList<LocalFavoritos> items;
				

	          public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<LocalFavoritos> items) {
	                  super(context, textViewResourceId, items);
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
	                  
	                  if (o != null) {
	                		  TextView tv_title = (TextView) v.findViewById(R.id.iconrowparadas_txt_title);
	                		  TextView tv_desc = (TextView) v.findViewById(R.id.iconrowparadas_txt_descripcion);
	                		  TextView tv_desc2 = (TextView) v.findViewById(R.id.iconrowparadas_txt_desc);
	                		   
	                		  tv_title.setText(o.getLocalLinea());
	                		  tv_desc.setText(o.getLocalNombre());
	                		  tv_desc2.setText(o.getLocalDescripcion());
	                		  
	                		  // INVISIBLE keeps the row's height when there is no second
	                		  // description.
	                		  if (o.getLocalDescripcion()!=null){
	                			  tv_desc2.setText(o.getLocalDescripcion()); 
	                		  }
	                		  else{
	                			  tv_desc2.setVisibility(View.INVISIBLE);
	                		  }
	                	  
	                  }  
	                  
	                  return v;
	          }
	          
	       }  
	    
		
		@Override
	    public void onBackPressed(){ 
	        	
			// After super closes this screen, the intersection list is started again, carrying the
			// same backPressed marker as the exits in onCreate.
			super.onBackPressed();
			
			Bundle bundle = new Bundle();
			bundle.putString("backPressed", "backListaParada");
			Intent intent = new Intent(this, ListaIntersecciones.class);
			intent.putExtras(bundle);
			startActivity(intent);			
							
			overridePendingTransition( R.anim.zoom_back_in, R.anim.zoom_back_out );
	         
		}
		/**
		 * Iniciar Toolbar
		 */
		private void initToolbar() {
			
			mToolbar = (Toolbar) findViewById(R.id.miToolbar);
			try {
				
				mToolbar.setTitle(getString(R.string.title_activity_lista_paradas));
				mToolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
				mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
				// The navigation icon follows the same path as the back key, including the restart
				// of the intersection list.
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
		 *  Tarea en Segundo Plano para Obtener Próximos Arribos
		 */
		public class TareaSegundoPlano extends AsyncTask<Void, Void, Void>{
			
			/**
			 * Codigos de proceso. Ok() es 0 y los otros son errores tipificados.
			 */
			int proceso = -1;
			boolean procesado = true;
			/**
			 * Milliseconds to sleep before the query, fixed when the task is constructed.
			 */
			long tiempoRestanteParaConsultar = 0;
			ProgressDialog dialog;
			// The stop tapped for this task; a later tap starts its own task.
			final int itemParada = itemListaSeleccion;
			
			/**
			 * Limits one tap to two web service calls when the answer keeps asking for a retry.
			 */
			static final private int MAX_REINTENTOS = 2;

			public TareaSegundoPlano(long tiempoRestanteParaConsultar){
				super();
				this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
			}
			
			@Override
			protected void onPreExecute() {

				dialog = new ProgressDialog(ListaParadas.this);
				dialog.setIcon(R.drawable.ic_launcher);
				dialog.setMessage(getResources().getString(R.string.aguarde));
				dialog.setTitle(getResources().getString(R.string.app_name));
				dialog.setCancelable(true);
				// The back key cancels only the dialog, and returning false lets the key be
				// handled further. The task keeps running, so its result still opens the next
				// screen.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent arg2) {
						
						 
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							try {
								
								arg0.cancel();
								
							} catch (Exception ex) {
							}
						}
						return false;
					}
				});
				
				// Paired with liberarPantalla at the end of onPostExecute.
				fijarPantalla();
				
				dialog.show();
				
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				
				
				try {
					
					// The query goes ahead when there is an internet connection, or when 3G is up
					// with a signal level above 9. For example, with 3G on at level 12 the first
					// clause is false, so checkInternetConnection is not even called.
					if((!EstadoTelefono.var_conexion3g || EstadoTelefono.var_intSignalLevel <=9)
							&& (!EstadoTelefono.checkInternetConnection(getApplicationContext()))){
						  								
							proceso = -1; // -1 = no hay conexion wifi ni 3g o la calidad de senial del 3g (signal level) es menor a 9 y no hay respaldo para consultar
							return null;					
					}
					
					
					Boolean reintento = false;
					int contadorReintentos = 0;
					
					// The stop is read through itemParada, the row captured when the task was
					// created.
					String identificadorParada = Main.arrayList_ParadasTmp.get(itemParada).get_identificador();
					
					try {
						// Demoro
						 
						Thread.sleep(tiempoRestanteParaConsultar);
						
						
					} catch (Exception e) {						
						e.printStackTrace();
					}
					
					int lineaCodigo = Main.seleccion_codigoLinea;
					
					/*
					 *  Ciudad: se obtiene de las preferencias
					 */
					SharedPreferences prefs;
					// The city comes from the "datos" preferences and defaults to "LA PLATA".
					prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
					/* Representa el nombre de la Ciudad del dispositivo */ 
					String ciudad = prefs.getString("ciudad", "LA PLATA");
					
					
					do {
						
						// solo se reintenta si la respuesta de esta vuelta lo pide
						reintento = false;
						
						// Each pass overwrites Main.ListadoS. A null or empty answer leaves
						// proceso at -1, which is reported as no connection.
						Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada, lineaCodigo, ciudad);
						
						
				
				if(Main.ListadoS!=null && Main.ListadoS.size()>0){
					
					
						
						// The first row's line field carries the status: "-1" maps to -2, "-9" to
						// -9, "-5" asks for a retry, and anything else counts as success.
						if (Main.ListadoS.get(0).getLinea().equals("-1")){ 
							
							// -2, the connection-error row, is reported as no connection.
							proceso = -2;
							
						} else if (Main.ListadoS.get(0).getLinea().equals("-9")){
							proceso = -9;
						
						} else if (Main.ListadoS.get(0).getLinea().equals("-5")){
							
							
							// With MAX_REINTENTOS at 2, the first "-5" sets the counter to 1 and
							// loops after 30 s. A second "-5" sets it to 2, sleeps another 30 s,
							// then ends the loop with -9, so retries add at most 60 s.
							contadorReintentos++;
							reintento = true;
							Thread.sleep(30000); // 30 segundos
							
							
							if (contadorReintentos >= MAX_REINTENTOS){
								
								reintento = false;
								proceso = -9;
							}
							
							
						} else {
						
							proceso = 0;
							
							// Stores the time of this successful query, in milliseconds since the
							// epoch, under FECHAHORAULTCONSULT.
							Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);							
						}
						
					}		  
							  
					
					}while (reintento && contadorReintentos < MAX_REINTENTOS);
	
				} catch (Exception ex) { 					
					
				}
					// Exceptions are swallowed above, so proceso keeps its last value (-1 if none
					// was set), and onPostExecute reports from that.
					return null;
					
			}
			
			
			
			@Override
			protected void onPostExecute(Void result) {
				
				// proceso is only ever -1, -2, -9 or 0, so only a successful query reaches the
				// else branch.
				if(proceso == -1 || proceso == -2){
					Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
				}else if(proceso == -9){
					Toast.makeText(mContext, getString(R.string.mensajedatosvacios), Toast.LENGTH_LONG).show();
				}else{			

					StringBuilder sb = new StringBuilder();
					sb.append("\n");
					// One line per arrival: line, destination, the adaptable symbol when
					// getEsAdaptado is "true" in any letter case, then the arrival text, for
					// example "273 A 5 min".
					for (ProximoArribo _proximo : Main.ListadoS) {
						String lin = _proximo.getLinea();
						String dst = _proximo.getBandera();
						String adaptado = _proximo.getEsAdaptado();
						String arribo = _proximo.getArribo();

						if(adaptado.toUpperCase().equals("TRUE")){
							sb.append(lin +" " + dst + " "+ getResources().getString(R.string.simbolo_adaptable) +" " + arribo);
							sb.append("\n");
						}else{
							sb.append(lin +" " + dst + " " + arribo);
							sb.append("\n");
						}					
					} 					
					
					// itemParada keeps the label tied to the stop this task queried, even if
					// another row was tapped in the meantime.
					String descripcionParada =	Main.arrayList_ParadasTmp.get(itemParada).get_descripcion();
					String identificadorParadaTmp = Main.arrayList_ParadasTmp.get(itemParada).get_identificador();
					String limite1 = Main.seleccion_descripcionCalle;
					String limite2 = Main.seleccion_descripcionInterseccion;
					String recorridoParada = "";
					int codigoLinea = Main.seleccion_codigoLinea;
											
					Main.paradatmp = new Parada( 
							0,
							descripcionParada,
							identificadorParadaTmp, 
							limite1, 
							limite2, 
							recorridoParada, 
							codigoLinea
							);
					
					
					// Same joining rule as in the click listener: " E " when limite2 starts with
					// 'I', " Y " otherwise.
					if(!limite1.equals("")){
							
							char c = limite2.charAt(0);
							
							if(c =='I'){
								
								 
								identificadorParadaTmp +="\n" + limite1 + " E " + limite2;
								
							}else{
							 
																
								identificadorParadaTmp +="\n" + limite1 + " Y " + limite2;
							}	
						}
				
					// proc is 2 by default and 1 when the first arrival text contains the
					// can't-query message or "1|Error"; only the text screen receives it.
					int proc = 2;
					if(Main.ListadoS.get(0).getArribo().contains(getResources().getString(R.string.no_se_puede_realizar_consulta)) ||
							Main.ListadoS.get(0).getArribo().contains("1|Error")){
						
						proc = 1;
					}					
					
					  /*
					   *  Preferencias usuario. Si selecciono mostrar o no el mapa
					   */
					  preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
					  
					  // A "mapa" value of 0, which is also the default, opens the text screen; any
					  // other value opens the map screen.
					  if(preferencias.getInt("mapa", 0) == 0 ){
						  	
						  	
						   Bundle bundletmp = new Bundle();
						   bundletmp.putString("textoArribo", sb.toString());
						   bundletmp.putString("textoParada", identificadorParadaTmp);	
						   bundletmp.putInt("proceso", proc);
							
							Intent intenttmp = new Intent(ListaParadas.this, InfoArriboParada.class);
							intenttmp.putExtras(bundletmp);
							startActivity(intenttmp);   
						   
					   }else{ 
						  	
						  	Intent intenttmp = new Intent(ListaParadas.this, InfoArriboParadaMapa.class);
							
							Bundle bundletmp = new Bundle();
							bundletmp.putString("textoArribo", sb.toString());
							bundletmp.putString("textoParada", identificadorParadaTmp);
							// The map screen receives the task's proceso, which is 0 on this path,
							// rather than proc.
							bundletmp.putInt("proceso", proceso);
							intenttmp.putExtras(bundletmp);
							
							startActivity(intenttmp);
							 
					   }
					  
				}
				// Reached after either the toast or the next screen, so the dialog closes and the
				// screen is released in both cases.
				dialog.dismiss();
				liberarPantalla();
				super.onPostExecute(result);
			}
			
			
		}
	
}
