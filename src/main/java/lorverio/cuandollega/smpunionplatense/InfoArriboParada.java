/*
 * Shows the next-arrival text for one bus stop, passed in through the launching intent, and lets
 * the user share it, save the stop as a named favorite with an optional home-screen shortcut,
 * refresh it from the web service, or hear it spoken. onCreate reads the extras, wires the buttons
 * and adapts the layout to the "proceso" code. The refresh button starts TareaSegundoPlano, which
 * waits, queries ServicioWebSoap into the shared Main.ListadoS and, on success, rebuilds the text
 * and the pager. The pager shows a Reloj fragment for the first arrival, held in a list that the
 * activity and TapFragmentManager share by reference. Favorites and shortcuts read the selected
 * stop from Main.paradatmp and Main.seleccion_descripcionLinea, so those must be set before this
 * screen's buttons are used.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import lorverio.cuandollega.smpunionplatense.clases.Favoritos;
import lorverio.cuandollega.smpunionplatense.clases.ProximoArribo;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import lorverio.cuandollega.smpunionplatense.servicios.EstadoTelefono;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InfoArriboParada extends FragmentActivity {

	private String arribo, descripcion;
	
	private TextView infoArriboTitle, infoArriboText;
	private ImageButton imb_com, imb_actualizar = null, imb_fav = null, imb_sonido =null;
	private ProgressBar pb_cargando = null;
	private String title;
	/**
	 * Mode code from the "proceso" extra: 1 and 4 hide the favorite button and pin the progress
	 * bar and refresh button to the left, 4 also speaks "msjVoz", and -2 hides favorite, share and
	 * refresh. It is also passed on to the map screen. TareaSegundoPlano declares its own field
	 * with the same name, so its result codes never reach this one.
	 */
	private int proceso;
	private StringBuilder msjArriboActualizado = null;
	/**
	 * Static, so onCreate and the add-favorite button both reinitialize it before use.
	 */
	private static DatabaseManager manager;
	private Util utilman;
	private static Intent intentBro;
	private TextToSpeech tts;
	private Context mContext;
	
	private Toolbar mToolbar;
	
	private ViewPager mPager;
	/**
	 * Last fragment built by TapFragmentManager.getItem, exposed through getFragmentPagerArribo;
	 * null until the pager first asks for a page.
	 */
	private static Fragment fPagerArribo;
	private TapFragmentManager fragmentManager;
	/**
	 * Selects which web service call TareaSegundoPlano makes and is forwarded to the map screen as
	 * "boton".
	 */
	boolean viene_parada_cercana;
	boolean codigovieneLineaparada = false;
	/**
	 * Holds at most one arrival, the first of Main.ListadoS. The same list object is handed to
	 * TapFragmentManager, so clearing and refilling it here changes what the pager shows.
	 */
	private List<ProximoArribo> primerosArribosXbandera = new ArrayList<ProximoArribo>();
	/**
	 * Static so the name typed in the add dialog is still available when agregarAccesoDirecto
	 * labels the shortcut with it.
	 */
	private static String nombreFav = "";
	boolean viene_linea_parada, fueraServicio, viene_favoritos;
	int codigolinea_favorito = 0;
	private ActionBar actionBar;
	boolean bandera = false;
	
	
	public static Dialog customDialog = null, customDialogNombre = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_parada);
		initToolbar();
		
		
		// The application context is used for the database, preferences and toasts so that they do
		// not depend on this activity's lifetime.
		mContext = getApplicationContext();
		DatabaseManager.init(mContext);
		manager = DatabaseManager.getInstance();
		
		utilman = Util.getInstanceUtil();
		Intent intent = getIntent();
		infoArriboTitle = (TextView) findViewById(R.id.activity_info_parada_title);
		infoArriboText = (TextView) findViewById(R.id.activity_info_parada_text);
		imb_fav = (ImageButton) findViewById(R.id.activity_info_boton_favoritos);
		imb_com = (ImageButton) findViewById(R.id.activity_info_boton_compartir);
		imb_actualizar = (ImageButton) findViewById(R.id.activity_info_parada_boton_actualizar);
		imb_sonido = (ImageButton) findViewById(R.id.activity_info_parada_bboton_sonido);
		pb_cargando = (ProgressBar) findViewById(R.id.activity_pb_cargando);
		mPager = (ViewPager) findViewById(R.id.pager_pa2);
		
		Bundle extras = intent.getExtras();
		// The extras bundle must not be null. A missing string key yields null, which the
		// TextViews then show as empty text.
		title = extras.getString("textoParada");
		arribo = extras.getString("textoArribo");
		proceso = extras.getInt("proceso");
		viene_parada_cercana = intent.getBooleanExtra("viene_parada_cercana", false);
		// Defaults to -1 when the screen was not opened from a favorite; the value is only
		// forwarded to the map screen.
		codigolinea_favorito = extras.getInt("VIENE_FAVORITO_CODIGOLINEA", -1);
		codigovieneLineaparada = extras.getBoolean("VIENELINEAPARADA");
		
		
		// Out-of-service results hide favorite, refresh and share, leaving only the text and the
		// pager.
		fueraServicio = extras.getBoolean("FSERVICIO");
		if(fueraServicio)
		{
			imb_fav.setVisibility(View.GONE);
			imb_actualizar.setVisibility(View.GONE);
			imb_com.setVisibility(View.GONE);
		}
		
		
		if(bandera)
			imb_fav.setVisibility(View.INVISIBLE);
		infoArriboTitle.setText(title);
		infoArriboText.setText(arribo);
		
		// Cleared first so that the adapter built below starts with zero or one element.
		if(primerosArribosXbandera.size() > 0) primerosArribosXbandera.clear();
		// The rating prompt is counted only on openings that have arrival data. Each such opening
		// adds one to "cuentaParaValorar". For example, at 49 the counter becomes 50, and the next
		// opening shows the dialog instead of counting. "Ahora no" only closes the dialog, so the
		// counter stays at 50 and the prompt returns on every later opening until it is accepted.
		if(Main.ListadoS != null && Main.ListadoS.size() > 0){
			primerosArribosXbandera.add(Main.ListadoS.get(0));
			
			SharedPreferences pref = mContext.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
	
			boolean isValorado = pref.getBoolean("isValorado", false);
			int cuentaValoracion = pref.getInt("cuentaParaValorar", 0);
			
			if(!isValorado && cuentaValoracion >= 50)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.titulo_valoracion)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(getResources().getString(R.string.app_name))
			.setCancelable(false)
			.setPositiveButton("Aceptar, ir a Google Play",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// A market: URI opens this package's store listing in the store app
							// rather than in a browser.
							String link = "market://details?id=lorverio.cuandollega.smpunionplatense";
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							startActivity(intent);
							Toast.makeText(mContext, R.string.gracias_valoracion, Toast.LENGTH_SHORT).show();
							SharedPreferences pref = mContext.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							// Setting isValorado makes the condition above false for good, so the
							// prompt is never shown again. commit writes synchronously.
							editor.putBoolean("isValorado", true);
					        editor.commit();
						}
					})
			.setNegativeButton("Ahora no",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialogAvisoConsulta = builder.create();
			alertDialogAvisoConsulta.show();
			}else
			{
				cuentaValoracion++;
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("cuentaParaValorar", cuentaValoracion);
			    editor.commit();
			}
		}
				
		  
		// The adapter receives the list itself, not a copy, which is what lets onPostExecute
		// refresh the page in place.
		fragmentManager = new TapFragmentManager(getSupportFragmentManager(), primerosArribosXbandera);
		mPager.setAdapter(fragmentManager);
		
		imb_com.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//SILENCIAR
				try{
					// Any speech from ListaFavoritos is stopped before the chooser opens. A
					// failure is printed and ignored so that sharing still goes ahead.
					ListaFavoritos.silenciar();
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// The text is read from the views at click time, so a refreshed arrival is shared
				// as "title" + newline + "arrival".
				String mensaje = infoArriboText.getText().toString();
				String titulo = infoArriboTitle.getText().toString();
				
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, titulo+"\n"+mensaje);
				sendIntent.setType("text/plain");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// NEW_TASK is set on both the inner and the chooser intent before startActivity.
				Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.seleccione_aplicacion));
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(shareIntent);
			}
		});
		imb_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 1 means add. Mode 2 prefills the name from a Favoritos, which must then be
				// non-null.
				dialogAgregarNombre(InfoArriboParada.this, 1, null).show();
			}
		});
		imb_actualizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//SILENCIAR
				ListaFavoritos.silenciar();
				
				//LLAMAR TAr
				long tiempoParaConsultar =  Util.tiempoRestanteParaConsultar(mContext);
				TareaSegundoPlano asincro = new TareaSegundoPlano(tiempoParaConsultar);
				asincro.execute();
			}
		});
		
		imb_sonido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon always switches to "off". The engine is shut down only if it is
				// speaking right now; an idle engine stays alive until onDestroy.
				imb_sonido.setImageResource(R.drawable.sonido_off_60);
				if (tts != null){
					if(tts.isSpeaking()){
						tts.shutdown();
						tts = null;
					}
				}
					
			}
		});
		
		// Any other code, such as 0, keeps the default layout with every button visible unless
		// FSERVICIO hid it.
		switch (proceso) {
		case 1:
			imb_fav.setVisibility(View.GONE);
			RelativeLayout.LayoutParams paramsLayoutPb = (RelativeLayout.LayoutParams) pb_cargando.getLayoutParams();
			paramsLayoutPb.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			pb_cargando.setLayoutParams(paramsLayoutPb);
			
			RelativeLayout.LayoutParams paramsLayoutBActualizar = (RelativeLayout.LayoutParams) imb_actualizar.getLayoutParams();
			paramsLayoutBActualizar.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			imb_actualizar.setLayoutParams(paramsLayoutBActualizar);
		break;
		
		case 4:
			// Speech starts asynchronously through reproducirMensaje, and only this mode reveals
			// the sound button.
			String msjVoz = extras.getString("msjVoz");
			reproducirMensaje(msjVoz);
			imb_fav.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams paramsLayoutPbVoz = (RelativeLayout.LayoutParams) pb_cargando.getLayoutParams();
			paramsLayoutPbVoz.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			pb_cargando.setLayoutParams(paramsLayoutPbVoz);
			
			RelativeLayout.LayoutParams paramsLayoutBActualizarVoz = (RelativeLayout.LayoutParams) imb_actualizar.getLayoutParams();
			paramsLayoutBActualizarVoz.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			imb_actualizar.setLayoutParams(paramsLayoutBActualizarVoz);
			imb_sonido.setVisibility(View.VISIBLE);
		break;
		
		// Mode -2 leaves only the text and pager, since there is nothing to save, share or
		// refresh.
		case -2:
			imb_fav.setVisibility(View.GONE);
			imb_com.setVisibility(View.GONE);
			imb_actualizar.setVisibility(View.GONE);
		break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The voice mode's engine is released with the screen.
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Offers a home-screen shortcut for the favorite that was just saved. Both answers finish the
	 * activity, so this is the last step of the add flow.
	 */
	public void agregarAccesoDirecto(final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setTitle(context.getResources().getString(R.string.app_name));
        alertDialog.setMessage(context.getResources().getString(R.string.crear_acceso_directo));
        alertDialog.setCancelable(false);
        
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo,int which) {
            	// The stop is read again from Main's static selection, the same one the favorite
            	// was built from.
            	String idParada = Main.paradatmp.get_identificador();
				String descripcionLinea = Main.seleccion_descripcionLinea;
				String calle = Main.paradatmp.get_nombreCalle();
				String interseccion = Main.paradatmp.get_interseccionCalle();
				Intent favoritosIntent = new Intent(context.getApplicationContext(), AccesoDirecto.class);
				favoritosIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				favoritosIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// An empty string is stored when no user id was saved.
				String userId = Util.LoadPreferences("KEY_USERID", "", mContext);
				
				Bundle bundle = new Bundle();
				bundle.putString("nombreFav", nombreFav);
				bundle.putString("id", idParada);
				bundle.putString("linea", descripcionLinea);
				bundle.putString("userId", userId);
				// The line-group code is looked up in the database by the line's description text.
				bundle.putInt("codigoLineaGrupo", manager.recuperarCodLineaPorDescripcion(descripcionLinea));
				// Both strings must be non-null because length() is called. Street and
				// intersection are added only when both are non-empty, so the shortcut gets either
				// both or neither.
				if(calle.length() > 0 && interseccion.length() > 0){
					bundle.putString("calle", calle);
					bundle.putString("interseccion", interseccion);
				}
				
				favoritosIntent.setAction(Intent.ACTION_MAIN);
				favoritosIntent.putExtras(bundle);
				
				Intent intent = new Intent();
				// The launcher expects the target intent, label and icon as these three extras on
				// an INSTALL_SHORTCUT broadcast.
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, favoritosIntent);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nombreFav);
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context,R.drawable.ic_launcher_acc_directo));
				intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				// The activity finishes before the broadcast; sending through the application
				// context keeps the send independent of this activity.
				finish();
				
				try{
					context.getApplicationContext().sendBroadcast(intent);
				}catch (Exception e) {
					e.printStackTrace();
				}
				
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo, int which) {
                finish();
            }
        });        
        alertDialog.show();
    }
	
	//{ METODO DIALOG AGREGAR NOMBRE
		public Dialog dialogAgregarNombre(final Context context, final int proceso, final Favoritos f)
		{
			// Builds the name dialog and returns it unshown; the caller calls show(). Proceso 1
			// adds a favorite, and proceso 2 only prefills the field from f. The add button acts
			// only for proceso 1.
			customDialogNombre = new Dialog(context);
			customDialogNombre.setContentView(R.layout.dialog_nombre_favorito);
			customDialogNombre.setTitle(context.getResources().getString(R.string.title_dialog_agregar_nombre));
				
			final EditText txt_nombre = (EditText) customDialogNombre.findViewById(R.id.editText1);
			// These calls keep the name on a single line that scrolls instead of wrapping.
			txt_nombre.setScroller(new Scroller(context));
		    txt_nombre.setMaxLines(1);
		    txt_nombre.setSingleLine();
		    txt_nombre.setVerticalScrollBarEnabled(true);
		    txt_nombre.setMovementMethod(new ScrollingMovementMethod());
			
			if(proceso == 2){
				txt_nombre.setText(f.get_nombre());
			}
			
			Button btn_agregar = (Button) customDialogNombre.findViewById(R.id.buttonAgregar);
			Button btn_cancelar = (Button) customDialogNombre.findViewById(R.id.buttonCancelar);
			
			btn_agregar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The manager is fetched again because the field is static and may have been
					// replaced elsewhere.
					DatabaseManager.init(mContext);
					manager = DatabaseManager.getInstance();
					
					
					int codigoLinea = Main.paradatmp.get_codigoLinea();
					int codigoParada =Main.paradatmp.get_codigo();
					String descripcionLinea = Main.seleccion_descripcionLinea;
					String identificador = Main.paradatmp.get_identificador();
					String descripcion = Main.paradatmp.get_descripcion();
					String calle = Main.paradatmp.get_nombreCalle();
					String interseccion = Main.paradatmp.get_interseccionCalle();
					
					// The name is trimmed and uppercased, so " casa " is checked and stored as
					// "CASA". That is also the value kept in nombreFav for the shortcut label.
					String nombre = txt_nombre.getText().toString().trim().toUpperCase();
					nombreFav = nombre;
					
					if(nombreFav.length() ==0 || nombreFav.equals("")){
						Toast.makeText(context, R.string.ingresar_nombre_favorita, Toast.LENGTH_SHORT).show();
						
					}else{
						if(proceso == 1)
						{
								// Result 0 inserts the favorite. 1 means the name is taken and
								// keeps the dialog open so another name can be typed. 2 means the
								// stop is already a favorite and closes the dialog. Any other
								// value does nothing.
								int estadoExistencia = manager.VerificarExistenciaFavorito(codigoLinea, identificador, nombre);
								switch (estadoExistencia){
								case 0:
									Favoritos recorrido = new Favoritos(0, codigoLinea, 0, codigoParada, "", descripcionLinea, identificador, "", "", "", calle, interseccion, nombre);
									manager.agregarFavoritos(recorrido);
									Toast.makeText(context, R.string.se_agrega_parada_a_fav, Toast.LENGTH_LONG).show();
									// Broadcasts "CLOSE" under key SELECCIONPARADA on action
									// SELECCIONPARADA, so any receiver registered for that action
									// gets the command.
									enviarComandosPS("CLOSE", "SELECCIONPARADA", "SELECCIONPARADA", context);
									customDialogNombre.dismiss();
									// The dialog is dismissed before the shortcut prompt opens,
									// and that prompt then finishes the activity.
									agregarAccesoDirecto(context);
									break;
								case 1:
									Toast.makeText(context, R.string.mismo_nombre_esta_en_fav, Toast.LENGTH_LONG).show();
									break;
								case 2:
									Toast.makeText(context, R.string.la_parada_ya_esta_en_fav, Toast.LENGTH_LONG).show();
									customDialogNombre.dismiss();
									break;
							}
						}
					}
				}
			});
			btn_cancelar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					customDialogNombre.dismiss();
					
				}
			});
			return customDialogNombre;
		}
		//}
	
	public void reproducirMensaje(final String mensaje){
		// Engine start-up is asynchronous. In onInit the default locale is set and the lowercased
		// message is spoken with QUEUE_FLUSH, which drops anything still queued. An unsupported
		// language or an init error is reported by toast after the speak call.
		try {
			tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                
                public void onInit(int status) {
                    int idioma = tts.setLanguage(Locale.getDefault());//Locale.getDefault() obtiene el idioma por default de Android
                    String msj = mensaje.toLowerCase();
                    tts.speak(msj, TextToSpeech.QUEUE_FLUSH, null);//Int queue, Define el orden en que se reproduciran los mensajes
                    
                    // Si hubo algún error
                    if(idioma == TextToSpeech.LANG_NOT_SUPPORTED){
                    	Toast.makeText(InfoArriboParada.this, getResources().getString(R.string.busq_voz_no_idioma), Toast.LENGTH_SHORT).show();
                    }else if(status == TextToSpeech.ERROR){
                    	Toast.makeText(InfoArriboParada.this, getResources().getString(R.string.err_msj_inesperado), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        catch (Exception e) {
        	Toast.makeText(InfoArriboParada.this, getResources().getString(R.string.err_msj_inesperado), Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * Sends one broadcast whose action is "action" and whose extra "Key" holds "message". Failures
	 * are printed and swallowed, so callers continue either way.
	 */
	private static void enviarComandosPS(String message, String Key, String action, Context context) {
		try {
			intentBro = new Intent(action);
			intentBro.putExtra(Key, message);
			context.sendBroadcast(intentBro);
		} catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * Returns whichever Reloj the adapter created last, or null if none has been created yet.
	 */
	public static Fragment getFragmentPagerArribo() {
		return fPagerArribo;
	}
	
	
	/**
	 * Refreshes the arrivals off the UI thread. The result is carried as a code in its own
	 * "proceso": 0 means success, -1 no connection, -2 a service message in the first arrival, -9
	 * no data, and -5 an exception. onPostExecute reads that code.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void>{

		private String descripcionLinea;
		private String identificadorParada;
		private Context ctx;
		private static final int MAX_REINTENTOS =2;
		/**
		 * Starts at -1, so a null or empty reply, which sets no code, is shown as the
		 * no-connection message.
		 */
		int proceso = -1;
		boolean procesado = true;
		long tiempoRestanteParaConsultar = 0;
		
		public TareaSegundoPlano(String descripcionLinea, String identificadorParada, Context ctx, long tiempoRestanteParaConsultar){
			this.descripcionLinea = descripcionLinea;
			this.identificadorParada =identificadorParada;
			this.ctx = ctx;
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}
		
		/**
		 * Used by the refresh button; only the delay is set.
		 */
		public TareaSegundoPlano(long tiempoRestanteParaConsultar){
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}
		
		/**
		 * The refresh button is hidden and disabled while a query runs, so a second task cannot
		 * start until onPostExecute restores it.
		 */
		@Override
		protected void onPreExecute() {
			
			if(pb_cargando.getVisibility() == View.GONE) pb_cargando.setVisibility(View.VISIBLE);
			if(imb_actualizar.getVisibility() == View.VISIBLE) imb_actualizar.setVisibility(View.GONE);
			
			imb_actualizar.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				// The query runs if the 3G flag is set with a signal level above 9, or if
				// checkInternetConnection reports a connection. Otherwise the code is -1.
				if(((EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > 9)) || (EstadoTelefono.checkInternetConnection(getApplicationContext())))
				{
					try {
						// An interrupted sleep is printed and the query still runs.
						Thread.sleep(tiempoRestanteParaConsultar);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					int cont = 0;
					boolean reintentar = false;
					SharedPreferences settings = getSharedPreferences("datos",Main.MODE_PRIVATE);
					// The city comes from the "datos" preferences and defaults to "LA PLATA".
					String ciudad = settings.getString("ciudad", "LA PLATA");
					// A first arrival whose line is "-5" makes the loop sleep 30 s and retry. With
					// MAX_REINTENTOS = 2, a second "-5" sets cont to 2, marks the result as -9 (no
					// data) and ends the loop. Any other answer ends it at once.
					do{
						// Reset on each pass so that only a "-5" answer in this pass repeats the
						// loop.
						reintentar = false;
						// Desde una parada cercana, todas sus lineas, como la primera consulta.
						Main.ListadoS = viene_parada_cercana ? ServicioWebSoap.SWRecuperarProximosArribosDesdeParadasCercanas(Main.paradatmp.get_identificador(), 0, ciudad)
								: ServicioWebSoap.SWRecuperarProximosArribos(Main.paradatmp.get_identificador(), Main.seleccion_codigoLinea, ciudad);
						 
						// The status is read from the first arrival's line field. An empty or null
						// list sets no code and ends the loop.
						if (Main.ListadoS != null && Main.ListadoS.size() >0){
	                		if(Main.ListadoS.get(0).getLinea().equals("-1")){
	                			
		                        proceso = -2;
	                		}else if(Main.ListadoS.get(0).getLinea().equals("-9")){	
	                			proceso = -9;
	                		}else if(Main.ListadoS.get(0).getLinea().equals("-5")){
	                			// This sleep can throw InterruptedException, which falls through
	                			// to the outer catch and turns the result into -5.
	                			Thread.sleep(30000);
			                	cont++;
			                	reintentar = true;
			                	if(cont>=MAX_REINTENTOS)
			                	{
			                		proceso = -9;
			                	}
	                        }else {
	                        	proceso = 0;
			                	// On success the current time in milliseconds is saved as text
			                	// under FECHAHORAULTCONSULT.
			                	Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
	                        }
	                	}
					}while((reintentar==true) && (cont < MAX_REINTENTOS));	
				}else
				{
					proceso = -1;
				}
			} 
			catch (Exception e) {
				// Any exception in the block, including from the web service call, ends up here.
				procesado = false;
				proceso = -5;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(pb_cargando.getVisibility() == View.VISIBLE)
				pb_cargando.setVisibility(View.GONE);
			if(imb_actualizar.getVisibility() == View.GONE)
				imb_actualizar.setVisibility(View.VISIBLE);
			imb_actualizar.setEnabled(true);
			
			if(proceso == -1)
			{
				infoArriboText.setText(R.string.mensajenoexisteconexion);
			}
			else if(proceso == -5)
			{
				infoArriboText.setText(R.string.mensajedatoserroneos);
			}
			else if(proceso == -2)
			{
				// For -2 the service's own text, from the first element's arrival field, replaces
				// the displayed message.
				infoArriboText.setText(Main.ListadoS.get(0).getArribo());
			}
			else if(proceso == -9)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.mensajesindatosdisponibles), Toast.LENGTH_LONG).show();	
			}
			else
			{
				// The new text starts with a newline and has one line per arrival, "line flag
				// arrival". Adapted vehicles get a symbol before the arrival; for example, line
				// "273", flag "A", arrival "5 min" with adapted "true" gives "273 A <symbol> 5
				// min". The adapted check ignores case, and the value must not be null.
				msjArriboActualizado = new StringBuilder();
				msjArriboActualizado.append("\n");
		        if (Main.ListadoS != null && Main.ListadoS.size() >0) {
		        	// The shared list is refilled with the new first arrival. Because
		        	// getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
		        	// build a new Reloj for it.
		        	primerosArribosXbandera.clear();
		        	primerosArribosXbandera.add(Main.ListadoS.get(0));
		        	for(ProximoArribo arribo : Main.ListadoS)
			        {
		        		if(arribo.getEsAdaptado().toUpperCase().equals("TRUE")){
		        			msjArriboActualizado.append(arribo.getLinea() + " " + arribo.getBandera() + " " +  getResources().getString(R.string.simbolo_adaptable) + " " + arribo.getArribo() );
		        			msjArriboActualizado.append("\n");
				        }else{
				        	msjArriboActualizado.append(arribo.getLinea() + " " + arribo.getBandera() + " " + arribo.getArribo() );
				        	
				        	msjArriboActualizado.append("\n");        	
				        }
		        	}
		        	try{
		        		fragmentManager.notifyDataSetChanged();
		        	}catch (Exception e) {
						e.printStackTrace();
					}
					
					// The field is updated so that the map screen receives the refreshed text
					// rather than the original extra.
					arribo = msjArriboActualizado.toString();
					infoArriboText.setText(msjArriboActualizado);
		        }
			}
		}
		
	}
	
	
	
	/**
	 * Sets up the toolbar's menu, title and back navigation, and the map item. Any exception
	 * during setup is printed, and the toolbar may be left partly configured.
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);

		try {

			mToolbar.inflateMenu(R.menu.menu_proximos_arribos);
			mToolbar.setTitle(getString(R.string.proximos_arribos_1));
			mToolbar.setTitleTextColor(getResources().getColor(
					android.R.color.black));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

			// Listener del botón del navigation drawer
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
						// Listener de las opciones del toolbar
						@Override
						public boolean onMenuItemClick(MenuItem item) {

							switch (item.getItemId()) {
							case R.id.menuMapa: {

								// The map opens only on Gingerbread or later and when Google Play
								// services report SUCCESS; otherwise a toast is shown.
								boolean gpsAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
										&& GooglePlayServicesUtil
												.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;

								if (gpsAvailable) {
									// The map screen gets the current text, title and mode, plus
									// viene_parada_cercana under the key "boton". This screen then
									// finishes, so back does not return here.
									Intent i = new Intent(InfoArriboParada.this, InfoArriboParadaMapa.class);
									
									i.putExtra("desdeinfo", true);
									i.putExtra("textoArribo", arribo);
									i.putExtra("textoParada", title);
									i.putExtra("proceso", proceso);
									i.putExtra("boton", viene_parada_cercana);
									i.putExtra("VIENE_FAVORITO_CODIGOLINEA", codigolinea_favorito);
									startActivity(i);
									finish();
								} else
									Toast.makeText(
											mContext,
											getResources().getString(
													R.string.no_anda),
											Toast.LENGTH_SHORT).show();
								break;
							}

							}
							// Returns true for every item, including ids this switch does not
							// handle.
							return true;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pages over the shared arrival list, so it has zero or one page with a Reloj clock for the
	 * first arrival.
	 */
	public class TapFragmentManager extends FragmentStatePagerAdapter{
		
		/**
		 * The empty list from this initializer is replaced in the constructor by the list the
		 * caller passes in.
		 */
		private List<ProximoArribo> primerosArribos = new ArrayList<ProximoArribo>();
		private Fragment fragmentoActual = null;
		
		public TapFragmentManager(FragmentManager fm, List<ProximoArribo> primerosArribos) {
			super(fm);
			this.primerosArribos = primerosArribos;
		}

		@Override
		public Fragment getItem(int posicion) {
			// A new Reloj is built on every call, and the static fPagerArribo is pointed at it so
			// other classes can reach the current page.
			fragmentoActual = new Reloj(primerosArribos.get(posicion));
			fPagerArribo = fragmentoActual;
			return fragmentoActual;
		}
		
		@Override
		public int getCount() {
			// Zero when onCreate found no arrivals, so the pager stays empty until a successful
			// refresh adds one.
			return primerosArribos.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as stale, so notifyDataSetChanged recreates it with
			// the current data instead of keeping the old fragment.
			return POSITION_NONE;
		}
	}
}
