/*
 * Builds the app's home activity: on each start it either hands off to a splash screen or inflates
 * the home layout with a navigation drawer and shortcut tiles that open the other screens. A full
 * load checks connectivity on a retrying thread and registers a receiver that turns COMUNICACION
 * broadcasts into toasts. It also runs MyAsyncTask, which refreshes the stored lines at most once
 * a day, and geocodes the current position into country, province and city names. In
 * UBICANDO_APLICACION mode the same task matches those names against country, province and city
 * lists from the server and fetches a user configuration. Nearby stops are searched by
 * RecuperarParadasCercanas after permission and location checks, and a weather routine parses a
 * remote feed into shared preferences. Many results live in public static fields, and the MODO
 * field picks MyAsyncTask's branch, so MODO must be set before execute().
 */
package lorverio.cuandollega.smpunionplatense;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import lorverio.cuandollega.smpunionplatense.clases.Actividad;
import lorverio.cuandollega.smpunionplatense.clases.Bandera;
import lorverio.cuandollega.smpunionplatense.clases.Calle;
import lorverio.cuandollega.smpunionplatense.clases.Ciudad;
import lorverio.cuandollega.smpunionplatense.clases.Favoritos;
import lorverio.cuandollega.smpunionplatense.clases.Interseccion;
import lorverio.cuandollega.smpunionplatense.clases.Linea;
import lorverio.cuandollega.smpunionplatense.clases.Ordenar;
import lorverio.cuandollega.smpunionplatense.clases.Pais;
import lorverio.cuandollega.smpunionplatense.clases.Parada;
import lorverio.cuandollega.smpunionplatense.clases.ParadaCercana;
import lorverio.cuandollega.smpunionplatense.clases.ParadaInterseccion;
import lorverio.cuandollega.smpunionplatense.clases.ProcesaRecursos;
import lorverio.cuandollega.smpunionplatense.clases.Provincia;
import lorverio.cuandollega.smpunionplatense.clases.ProximoArribo;
import lorverio.cuandollega.smpunionplatense.clases.PuntoDeRecarga;
import lorverio.cuandollega.smpunionplatense.clases.PuntosRuta;
import lorverio.cuandollega.smpunionplatense.clases.ScrollTextView;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.controlador.Controlador;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import lorverio.cuandollega.smpunionplatense.servicios.Comunicacion;
import lorverio.cuandollega.smpunionplatense.servicios.EstadoTelefono;
import lorverio.cuandollega.smpunionplatense.servicios.GeoloMat;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class Main extends Actividad {
    /**
     * Intent action that the receiver registered in seguirConOnCreate filters on; a broadcast with
     * this action and a COMUNICACION string extra is shown as a long toast.
     */
    public static final String ACTION_NAME = "lorverio";
    public static final String ACTION_NAME_SELECCIONPARADA = "SELECCIONPARADA";

    /**
     * Static lists shared with other screens; apart from ListadoS they start null. This class
     * replaces arrayList_Paradas and arrayList_ParadasCercanas on each nearby-stop search, and
     * clears the group, stop and line lists only when the location setup succeeds.
     */
    public  static List<Interseccion> arrayList_Interseccion;
    public static ArrayList<Bandera> arrayList_Banderas;
    public static ArrayList<Ciudad> arrayList_Ciudad;
    public static ArrayList<ParadaCercana> arrayList_ParadasCercanas;
    public static ArrayList<Favoritos> arrayList_Favoritos;
    public static ArrayList<PuntosRuta> arrayList_Ruta;
    public static ArrayList<Provincia> arrayList_Provincia;
    public static ArrayList<PuntoDeRecarga> arrayList_puntosRecarga;
    public static ArrayList<ParadaInterseccion> arrayList_ParadaInterseccion;
    public static ArrayList<Linea> arrayList_Lineas;
    public static ArrayList<Pais> arrayList_Pais;
    public static ArrayList<GrupoLinea> arrayList_GrupoLinea;
    public static List<Parada> arrayList_Paradas;
    public static List<Parada> arrayList_ParadasTmp;
    public static List<Calle> arrayList_Calles;
    public static List<ProximoArribo> ListadoS = new ArrayList<ProximoArribo>();
    public static Parada paradatmp;

    public static boolean maprunning = false;

    public static boolean isLineas = true;
    public static boolean existeError = false;

    public static Boolean isDebug;

    public static String mensaje="";

    public static Context mContext;

    private DrawerLayout drawerLayout;
    private Toolbar mToolbar;

    private LinearLayout linearLayout_btn_linea;
    private LinearLayout linearLayout_btn_paradas;
    private LinearLayout linearLayout_btn_paradasCercanas;
    private LinearLayout linearLayout_btn_favoritas;
    private LinearLayout linearLayout_btn_comollego;

    // Variable para la comunicacion con el servidor
    public Comunicacion comunicacion;

    /**
     * Written by the connection-check thread from EstadoTelefono's result; it stays false until a
     * check succeeds, and that thread uses it to decide whether to retry.
     */
    public static Boolean conectado = false;

    private ProgressDialog dialog;
    private Handler handler_conexion;
    private Thread th_conexion;

    public static boolean isPorComoLlegar = false;

    private GeoloMat gps;

    private Controlador ctrlServidor;

    private DatabaseManager manager;

    /**
     * Set to true once seguirConOnCreate runs, which happens on every full load; nothing in this
     * class sets it back.
     */
    public static boolean isRunning = false;

    public BroadcastReceiver broadcastReceiver;

    private ImageButton btn_recorridos;
    private ScrollTextView txtMarkesina;
    private ScrollTextView txtMarkesina1;
    private TextView txtMarkesinaclima;
    private TextView txtMarkesinaclima1;
    public String ciudad;
    public String provincia;
    public String pais;

    public static boolean isPantallaLinea = false;

    private Linea liles;

    private TextView txtMarkeclimasindatos;

    LinearLayout climasindatos;
    LinearLayout climalayout;
    TextView cielol;
    TextView temperaturamax;
    TextView temperaturamin;
    TextView vientol;
    ImageView imagenclima;

    /**
     * Loaded from ULTIMAHORACONSULTA at the end of cargarPantalla, defaulting to 0 when never
     * written; guardarShareUltimaHoraRecuperada stores the current time under that key.
     */
    long ultimahoraconsulta;

    /**
     * Same file name as the MisPreferencias literal that the other preference reads and writes in
     * this class pass directly instead of this constant.
     */
    private final String SHARED_PREFS_FILE = "MisPreferencias";
    private LinearLayout Layoutpublicidad;


    public static int return_lat;

    private ArrayList<Linea> listaLineasBD = null;

    public static String Titulo = "";
    public static String Descripcion = "";
    /**
     * cargarPantalla stores this value under KEY_USERID on every load; obtenerParadasCercanas
     * later reads that key and falls back to an empty string if it is missing.
     */
    private String usId = "USER_ID_PLACEHOLDER";

    SharedPreferences prefs;

    private Util utilman;
    private ContentResolver resolver=null;

    public static int return_lon;
    public static int seleccion_codigoLinea;
    public static String seleccion_descripcionLinea;
    public static int seleccion_codigoCalle;
    public static String seleccion_descripcionCalle;
    public static int seleccion_codigoInter;
    public static String seleccion_descripcionInterseccion;

    String[] aux1;
    String[] aux3;
    String[] auxRuta1;
    String[] arr1 = null;
    String[] auxRuta = null;
    String resp = "";
    public int NOTIFICATION = android.R.string.yes;
    private String TAG = " | Main | ";
    private String nuevaMarkesina = "";
    private String nuevaMarkesina1 = "";
    private boolean procesoMarkesina = false;
    private int lineas_index_insert = 0;
    private int lineas_max_indexInsert = 0;

    // Constantes
    static final int UBICANDO_APLICACION = 2;
    static final int CHEQUEANDO_CONEXION = 3;
    static final int CONSUL_LINEA = 1;
    /**
     * Selects the branch in each MyAsyncTask callback. Only CONSUL_LINEA and UBICANDO_APLICACION
     * are ever assigned. onPreExecute reads it on the calling thread during execute(), so the
     * value must be in place before the task starts.
     */
    int MODO;
    /**
     * Name of the preferences file that both the new-user check and saveSharedPreferencesToFile
     * open.
     */
    public static String sharedPrefkey = "datosAplicacionMovil";
    /**
     * Holds the result of ubicarAplicacionEnCiudad, written from MyAsyncTask's background thread
     * in UBICANDO_APLICACION mode; onPostExecute does not branch on it.
     */
    public boolean isUbicExitosa;

    /**
     * Chooses between the splash hand-off and building the screen. The time of the last splash is
     * kept in MisPreferencias under FechaSplash, and its default of 120000 ms lies far in the
     * past, so a first launch always shows the splash.
     */
    @SuppressWarnings("unused")

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be applied before super.onCreate and before any layout is inflated, or
        // the views would not pick it up.
        setTheme(R.style.AppThemeRed);

        super.onCreate(savedInstanceState);



        prefs = this.getSharedPreferences("rss", Context.MODE_PRIVATE);

        mContext = getApplicationContext();
        long currentTime = System.currentTimeMillis();
        SharedPreferences m = mContext.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        long ultimaFechaSplash = m.getLong("FechaSplash", 1000 * 120);

        // More than 600000 ms (ten minutes) since the last splash starts the splash, commits the
        // new time and finishes this instance without calling cargarPantalla. Example: a splash at
        // 10:00 and a reopen at 10:05 gives 300000 ms, so the screen is built instead.
        if ((currentTime - ultimaFechaSplash) > (1000 * 600)) {
            intentSplash();
            //guardo caundoLanzoSplash
            SharedPreferences.Editor editor = m.edit();
            editor.putLong("FechaSplash",currentTime);
            editor.commit();
            finish();
        }else {
            cargarPantalla();
        }

    }
    /**
     * Builds the home screen and starts all load-time work in this order: the layout and drawer,
     * the helpers and database, a one-time database wipe, the connectivity thread with its
     * progress dialog, the one-time voice shortcut, then seguirConOnCreate (receiver and
     * MyAsyncTask). Last, it geocodes the current position into pais, provincia and ciudad.
     */
    private void cargarPantalla() {



        iniciarlayout();

        mContext = getApplicationContext();

        // inicializo var de comunicacion con servicio
        comunicacion = new Comunicacion(mContext);
        // Inicializo la ubicacion mediante Latitud y Longitud
        gps = new GeoloMat(this);

        // Instancio la classe de controlador para comunicarme con el servidor
        ctrlServidor = new Controlador(mContext);

        // Incicializando al motor de la DB.
        DatabaseManager.init(mContext);

        Util.init(mContext);



        utilman = Util.getInstanceUtil();

        DatabaseManager.init(mContext);
        // Limpiar toda la base de datos para volverla compatible.

        String limpieza = Util.LoadPreferences("LIMPIEZADB", "true", mContext);
        // LIMPIEZADB defaults to "true", so the first load deletes every stored line one id at a
        // time and then saves the flag as "false"; later loads skip the block. Sorting the list
        // first does not change which rows are removed.
        if (limpieza.equals("true")) {
            manager = DatabaseManager.getInstance();
            listaLineasBD = manager.recuperarTodasLineas();
            listaLineasBD = Ordenar.ordenarLineas(listaLineasBD);
            if (listaLineasBD.size() != 0) {
                for (Linea i : listaLineasBD) {
                    manager.eliminarLineaPorId(i.get_codigo());
                }
            }

            Util.SavePreferences("LIMPIEZADB", "false", mContext);
        }
        // Variables globales.

        isDebug = false;
        // Handler que elimina el progressDialog

        handler_conexion = new Handler() {

            // A Handler built with no arguments binds to the looper of the thread that creates it,
            // here the main thread. Messages sent from the check thread are therefore handled on
            // the UI thread, where Toast and dialog calls are allowed.
            @Override
            public void handleMessage(Message msg) {

                // Message 0 adds a toast, and both 0 and 2 fall through to closing the dialog. The
                // try keeps any failure in cancel, for instance on a second message, from escaping
                // handleMessage.
                if (msg.what == 0)
                    Toast.makeText(mContext,
                            getString(R.string.chequeando_conexi_n),
                            Toast.LENGTH_SHORT).show();

                try {
                    dialog.cancel();
                } catch (Exception e) {
                }

            }

        };
        // Mostrar el dialog

        dialog = ProgressDialog.show(this, getResources().getString(
                        R.string.app_name),
                getResources().getString(
                        R.string.chequeando_conexi_n), true);
        // Chequea la conexion a Internet, reintentando hasta 5 veces
        th_conexion = new Thread() {
            // Passing th_conexion to new Thread(...) reuses it as a Runnable, so each retry
            // executes this same run method. If the connectivity check itself throws, conectado
            // keeps its previous value.
            public void run() {

                try {
                    System.out.println(TAG
                            + " ( check conexion servidor) - intento "
                            + intento);
                    // Each check runs on its own thread, so this one-second sleep keeps the screen
                    // free; the handler gets the result on the main thread.
                    conectado = EstadoTelefono
                            .checkInternetConnection(mContext);
                    sleep(1000);
                } catch (Exception e) {
                }
                // Each failed check runs the same Runnable again on a new thread and increments
                // intento, the field declared below, giving at most five extra checks. The
                // connected or exhausted case sends message 2, which closes the dialog; exhausted
                // also sends message 0, its toast.
                if (!conectado && intento < 5) {
                    intento++;
                    new Thread(th_conexion).start();
                } else {
                    handler_conexion.sendEmptyMessage(2);
                }
                if (!conectado && intento >= 5) {
                    handler_conexion.sendEmptyMessage(0);
                }
            }
        };
        // The dialog is already showing before the thread starts, so even a very fast result finds
        // a dialog to cancel.
        th_conexion.start();
        String nuevo = Util.LoadPreferences("NUEVO", "false", mContext);
        String busq_voz = Util.LoadPreferences("ISBUSQVOZ", "false",
                mContext);
        // isDebug was set to false a few steps above, so this block runs on every full load.
        if (!isDebug) { // Para debuguear.

            // While NUEVO is still "false", the preferences file is opened, an empty edit is
            // committed, and ISBUSQVOZ is read again so the shortcut check below sees the current
            // value.
            if (nuevo.equals("false")) {
                SharedPreferences preferences = getSharedPreferences(
                        sharedPrefkey, Context.MODE_PRIVATE);
                preferences.edit().commit();
                Util.LoadPreferences("NUEVO", "false", mContext);
                busq_voz = Util.LoadPreferences("ISBUSQVOZ", "false",
                        mContext);

            }

            // ISBUSQVOZ makes crearAtajoBusqVoz broadcast the shortcut only once; the flag is
            // saved right after the call, whether or not the broadcast went through.
            if (busq_voz.equals("false")) {

                crearAtajoBusqVoz(); // Se crea el atajo para la consulta por voz
                Util.SavePreferences("ISBUSQVOZ", "true", mContext);
                overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
            }
            Util.SavePreferences("KEY_USERID", usId, mContext);
            seguirConOnCreate();
        }

        // Both coordinates stay at 0.0 when GeoloMat cannot give a location; the equality check
        // below then skips the address step, because the two values are equal.
        boolean canGetLocation = gps.canGetLocation();
        double latitude = 0.0;
        double longitude = 0.0;

        if (canGetLocation)
        {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        }

        Geocoder gcd;
        gcd = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try
        {
            // Asks for at most one address. A failure only prints a trace and leaves addresses
            // null, so pais, provincia and ciudad keep their earlier values, which are null on a
            // fresh instance.
            addresses = gcd.getFromLocation(latitude, longitude, 1);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Validamos si se logro recuperar informacion.
        if( addresses != null && !addresses.isEmpty() )
        {
            // Validamos por las dudas sean distintos de 0 latitud y longitud.
            if (latitude != longitude)
            {
                if (addresses.get(0).getAddressLine(3) == null) {
                    pais = addresses.get(0).getCountryName();
                    provincia = addresses.get(0).getAddressLine(1);
                    ciudad = addresses.get(0).getLocality();

                } else {
                    pais = addresses.get(0).getCountryName();
                    provincia = addresses.get(0).getAddressLine(2);
                    ciudad = addresses.get(0).getAddressLine(1);
                }
                // MyAsyncTask switches on MODO in its callbacks; in this mode,
                // ubicarAplicacionEnCiudad matches the three names just read against lists
                // downloaded from the server.
                MODO = UBICANDO_APLICACION;
            }
        }
        ultimahoraconsulta = mContext.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getLong("ULTIMAHORACONSULTA", 0);
    }

    /**
     * Starts SplashScreenActivity; onCreate finishes this activity right after the call, so no
     * home screen is built on that path.
     */
    private void intentSplash() {
        Intent intent = new Intent(Main.this,SplashScreenActivity.class);
        startActivity(intent);

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Location updates stop whenever the activity leaves the foreground. gps is null only when
     * cargarPantalla never ran, as on the splash path.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (gps != null) {
            // Detener el servicio de ubicacion
            gps.stopUsingGPS();
        }
    }

    /**
     * Inflates activity_main and wires every view: the toolbar, the drawer toggle, the navigation
     * menu, the news marquee and the home tiles. It runs from cargarPantalla and again on each
     * configuration change, so it rebinds every view field and listener each time. If
     * setContentView fails, the failure is only logged, and the findViewById calls that follow
     * return null.
     */
    private void iniciarlayout() {
        try {
            setContentView(R.layout.activity_main);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mContext = getApplicationContext();

        initToolbar();
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.openDrawer, R.string.closeDrawer){

            @Override
            public void onDrawerOpened(View drawerView) {
                // Codigo here will be triggered once the drawer open as we dont want anything to happen so we leave this blank
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Code here will be triggered while the drawer slides as we dont want anything to happen so we leave this blank
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = (NavigationView)findViewById(R.id.navigation_view);

        // Each menu entry stays visible unless its Util feature flag is false. Passing null to
        // setItemIconTintList keeps the icons in their own colors instead of the menu tint.
        if (navigationView != null){
            navigationView.setItemIconTintList(null);
            navigationView.inflateHeaderView(R.layout.header);
            if(!Util.TWITTER) {
                navigationView.getMenu().findItem(R.id.main_linearLayout_twiter).setVisible(false);
            }
            if(!Util.PUNTOS_RECARGA) {
                navigationView.getMenu().findItem(R.id.main_linearLayaut_puntos_recargas).setVisible(false);
            }
            if(!Util.PARADAS_CERCANAS) {
                navigationView.getMenu().findItem(R.id.main_linearLayaut_parada_cercana).setVisible(false);
            }
            if(!Util.CONSULTA_PROXIMO_ARRIBO_SMS) {
                navigationView.getMenu().findItem(R.id.main_linearLayaut_sms).setVisible(false);
            }
            if(!Util.SUGERENCIAS) {
                navigationView.getMenu().findItem(R.id.main_linearLayaut_btn_denuncias).setVisible(false);
            }
            if(!Util.AYUDA) {
                navigationView.getMenu().findItem(R.id.main_linearLayaut_ayuda).setVisible(false);
            }


            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                // This method will trigger on item Click of navigation menu
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Every item is marked checked and the drawer closes before the dispatch. The
                    // listener returns true for every id, including ids not listed, which keeps
                    // the item shown as selected.
                    menuItem.setChecked(true);

                    drawerLayout.closeDrawers();

                    switch (menuItem.getItemId()) {
                        case R.id.main_linearLayaut_acercade:
                            Intent acercade = new Intent(getApplicationContext(), Acercade.class);
                            startActivity(acercade);
                            overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
                            return true;
                        case R.id.main_linearLayout_twiter:
                            Intent i = new Intent(Main.this, TwitterWeb.class);
                            i.putExtra("urlT", "link1");
                            startActivity(i);
                            return true;
                        case R.id.main_linearLayout_twiter2:
                            Intent i2 = new Intent(Main.this, TwitterWeb.class);
                            i2.putExtra("urlT", "link2");
                            startActivity(i2);
                            return true;
                        // From API 23 both location permissions must already be granted; otherwise
                        // a request with code 123 is made, and onRequestPermissionsResult
                        // continues the search. Older versions grant permissions at install time,
                        // so the search starts directly.
                        case R.id.main_linearLayaut_parada_cercana:
                            if (Build.VERSION.SDK_INT > 22) {
                                if (ContextCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    buscarParadasCercanas();
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
                                }
                            } else {
                                buscarParadasCercanas();
                            }
                            return true;
                        case R.id.main_linearLayaut_configuracion:
                            Intent configuracion = new Intent(getApplicationContext(), ConfiguracionMapa.class);
                            startActivity(configuracion);
                            overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
                            return true;
                        // If no installed app handles the sms: URI, startActivity throws
                        // ActivityNotFoundException, and a toast is shown instead of a crash.
                        case R.id.main_linearLayaut_sms:
                            try {
                                Intent sms = new Intent(Intent.ACTION_VIEW);
                                sms.setData(Uri.parse("sms:5550001111"));
                                sms.putExtra("sms_body", "TUP - L108 p2001");
                                startActivity(sms);
                            }catch (ActivityNotFoundException ane){
                                ane.printStackTrace();
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_anda),Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        // The chooser is launched from the application context, which is not an
                        // Activity, so both the inner intent and the chooser intent need
                        // FLAG_ACTIVITY_NEW_TASK.
                        case R.id.main_linearLayaut_compartir:
                        /*New intent here works here to wherever (Gmail, Bluetooth, Drive, Whatsapp, Facebook etc)*/
                            Intent compartir = new Intent(Intent.ACTION_SEND);
                            String Body = Util.URL_COMPARTIR_APP;
                            compartir.putExtra(Intent.EXTRA_TEXT, Body);
                            compartir.setType("text/plain");
                            compartir.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Intent shareIntent = Intent.createChooser(compartir, mContext.getResources().getString(R.string.seleccione_aplicacion));
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(shareIntent);
                            overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
                            return true;
                        case R.id.main_drawer_consultas:
                            enviaMensajeWhatsApp();
                            return true;
                        case R.id.main_drawer_formulario_google:
                            Intent formularioGoogle = new Intent(Main.this, FormularioGoogleWeb.class);
                            startActivity(formularioGoogle);
                            return true;
                    }
                    return true;
                }
            });
        }

        txtMarkesina = (ScrollTextView) findViewById(R.id.txtMarkesina);
        climasindatos = (LinearLayout) findViewById(R.id.climasindatos);
        climalayout = (LinearLayout) findViewById(R.id.climalayout);
        txtMarkeclimasindatos = (TextView) findViewById(R.id.txtMarkeclimasindatos);
        // With news enabled, the marquee shows the last saved MARKESINA text, or a loading message
        // until one exists; otherwise the view is removed from the layout.
        if (Util.NOTICIAS) {
            txtMarkesina.startScroll();
            txtMarkesina.setText(Util.LoadPreferences(
                    "MARKESINA", "Cargando Noticias..",
                    mContext));
            txtMarkesina.resumeScroll();
        } else {
            txtMarkesina.setVisibility(View.GONE);
        }

        // Each tile opens one list screen. overridePendingTransition is called right after
        // startActivity so that the animation applies to that transition.
        linearLayout_btn_linea = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_linea);
        linearLayout_btn_paradas = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_parada);
        linearLayout_btn_favoritas = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_favoritas);
        linearLayout_btn_comollego = (LinearLayout) findViewById(R.id.main_linearLayaut_btn_paradasCercanas);

        linearLayout_btn_linea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    Intent linea = new Intent();
                    linea.setClass(Main.this, ListaLineas.class);
                    startActivity(linea);
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);

            }
        });

        linearLayout_btn_paradas.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    Intent linea1 = new Intent();
                    linea1.setClass(Main.this, ListaLineaRecorridos.class);
                    startActivity(linea1);
                    overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);

            }
        });

        linearLayout_btn_favoritas.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent linea = new Intent();
                linea.setClass(Main.this, ListaFavoritos.class);
                startActivity(linea);
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
            }
        });

        // linearLayout_btn_comollego holds the main_linearLayaut_btn_paradasCercanas view; its
        // click runs the same permission-gated nearby-stop search as the drawer entry.
        linearLayout_btn_comollego.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    if(Build.VERSION.SDK_INT > 22) {
                        if (ContextCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(Main.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            buscarParadasCercanas();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
                        }
                    } else {
                        buscarParadasCercanas();
                    }
            }
        });


        Log.d("DEPURACION", "FIN");

    }

    /**
     * Returns the saved weather values in the fixed order maximum, minimum, description. The
     * placeholders max, min and weather are used when recuperaryGuardarClima has not stored values
     * yet.
     */
    public String[] recuperarDatosSharepreferences(){
        // Obtenemos una referencia a los mPreferences guardados
        SharedPreferences m = mContext.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
        String[] retorno = {m.getString("MAXIMA","max"),m.getString("MINIMA","min"),m.getString("CLIMA","weather")};

        return retorno;
    }



    /**
     * These two helpers switch between the no-data layout and the weather layout; after each call
     * exactly one of the pair is visible.
     */
    public void mostrarVisilayoutCargandoClima(){
        climasindatos.setVisibility(View.VISIBLE);
        climalayout.setVisibility(View.GONE);
    }
    public void mostrarVisibilidadlayoutClima(){
        climasindatos.setVisibility(View.GONE);
        climalayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the no-data layout with a label built from the markesina_default1 text, four spaces
     * and a fixed loading message; the message is also kept in nuevaMarkesina1.
     */
    public void mostrarMensajeCargando(){
        mostrarVisilayoutCargandoClima();
        String mensaje = "Clima, cargando datos . . ." ;
        nuevaMarkesina1 = mensaje;
        String markesinaDefault = mContext.getResources().getString(R.string.markesina_default1);
        markesinaDefault = markesinaDefault + "    " + nuevaMarkesina1;
        txtMarkeclimasindatos.setText(markesinaDefault);
        txtMarkeclimasindatos.requestFocus();
    }

    /**
     * Records the current time under ULTIMAHORACONSULTA, the key that cargarPantalla reads back
     * into ultimahoraconsulta.
     */
    public void guardarShareUltimaHoraRecuperada(){
        SharedPreferences m = mContext.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = m.edit();
        editor.putLong("ULTIMAHORACONSULTA",System.currentTimeMillis());
        editor.commit();
    }


    /**
     * Last parsed weather values, kept as fields so that both parsing branches of
     * recuperaryGuardarClima can fill them; arr holds the trimmed, non-empty lines of the latest
     * response.
     */
    String weather="";
    String max="";
    String min="";
    String[]arr= null;

    /**
     * Downloads the weather feed, finds a description line, and stores the description, maximum
     * and minimum under CLIMA, MAXIMA and MINIMA. Its blocking network reads are rejected by
     * Android on the main thread, so it needs a background thread. It returns true only after all
     * three values are saved. It returns false when the first line equals the exact XML header
     * string, when fewer than three description lines follow it, or on any exception, such as an
     * empty response or too few words.
     */
    public boolean recuperaryGuardarClima(){
        InputStream in =null;
        try {
            SharedPreferences s = mContext.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

            URL url = new URL(Util.URL_CLIMA_CIUDAD);

            in = url.openConnection().getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            List<String> responseList = new ArrayList<>();
            // Blank lines are dropped and the rest are trimmed, so arr only indexes lines with
            // content.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() != 0) {
                    responseList.add(line);
                }
            }

            arr = responseList.toArray(new String[responseList.size()]);

            if(!arr[0].equals("<?xml version=1.0 encoding=ISO-8859-1?>")){
                int index = -1;
                int vuelta = 0;

                // Busca la tercera descripcion a partir de la segunda linea
                for (int i = 1; i < arr.length; i++) {
                    if (arr[i].contains("<description>")) {
                        vuelta++;
                        if (vuelta == 3) {
                            index = i;
                            break;

                        }
                    }
                }

                if (index == -1) {
                    return false;
                }

                // Splits on single spaces; the word positions used below count from this split.
                String[] datos = arr[index].split(" ");

                // Without an uppercase M in word 2, the description spans words 1 and 2, and the
                // maximum and minimum sit at words 4 and 7. With an M, the description is word 1
                // alone and both positions shift back by one, to 3 and 6. CLIMA is committed at
                // once, so a failure further on still leaves the new description saved while
                // MINIMA and MAXIMA keep their old values.
                if (!datos[2].contains("M")) {
                    min = datos[7].replace(".---", "");
                    weather = datos[1] + " " + datos[2];
                    max = datos[4];

                    SharedPreferences.Editor editor = s.edit();
                    editor.putString("CLIMA", weather);
                    editor.commit();

                } else {
                    min = datos[6].replace(".---", "");
                    weather = datos[1];
                    max = datos[3];
                    SharedPreferences.Editor editor = s.edit();
                    editor.putString("CLIMA", weather);
                    editor.commit();
                }


                // Reemplaza el caracter de reemplazo (EF BF BD) por el signo de grado (C2 BA)
                boolean bandera = false;
                // The loop copies min byte by byte. A match of the sequence writes two bytes in
                // place of three and skips the other two, and every later byte is copied one slot
                // earlier, so the result is one byte shorter. Example: two digit bytes plus the
                // three-byte sequence (5 bytes) become two digits plus two bytes, decoded with
                // length 4.
                byte[] source = min.getBytes("UTF-8");
                byte[] nuevo = new byte[source.length];
                for (int i = 0; i < source.length; i++) {
                    if (source[i] == -17 && source[i + 1] == -65 && source[i + 2] == -67) {
                        nuevo[i] = (byte) 0xC2;
                        nuevo[i + 1] = (byte) 0xBA;

                        bandera = true;
                        i++;
                        i++;
                    } else {
                        if (bandera) {
                            nuevo[i - 1] = source[i];
                        } else {
                            nuevo[i] = source[i];
                        }

                    }


                }
                // bandera tells the decoder whether to leave out the last slot of nuevo, which
                // stays zero after the shift.
                min = new String(nuevo, 0, bandera ? source.length - 1 : source.length, "UTF-8");
                SharedPreferences.Editor editor = s.edit();
                editor.putString("MINIMA", min);
                editor.commit();

                // The flag is reset before the same rewrite runs on max.
                bandera = false;

                source = max.getBytes("UTF-8");
                nuevo = new byte[source.length];
                for (int i = 0; i < source.length; i++) {
                    if (source[i] == -17 && source[i + 1] == -65 && source[i + 2] == -67) {
                        nuevo[i] = (byte) 0xC2;
                        nuevo[i + 1] = (byte) 0xBA;

                        bandera = true;
                        i++;
                        i++;
                    } else {
                        if (bandera) {
                            nuevo[i - 1] = source[i];
                        } else {
                            nuevo[i] = source[i];
                        }

                    }
                }

                // MAXIMA is saved only after MINIMA, so a failure at this point keeps the new
                // minimum alongside the old maximum.
                max = new String(nuevo, 0, bandera ? source.length - 1 : source.length, "UTF-8");


                editor = s.edit();
                editor.putString("MAXIMA", max);
                editor.commit();

                return true;

            }
        } catch (Exception e) {
            return false;
        } finally {
            // The stream is closed on every exit, including the early returns above; a failure
            // while closing is ignored.
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
        return false;
    }


    /**
     * Sets the toolbar title to the app name in black; if the toolbar is missing from the layout,
     * the resulting exception is only logged.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            mToolbar.setTitle(getString(R.string.app_name));
            mToolbar.setTitleTextColor(getResources().getColor(
                    android.R.color.black));
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Re-inflating replaces every view, so the marquee, the weather views and the tile listeners
     * are all bound again; text that was set only on the old views does not carry over.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        iniciarlayout();
    }

    /**
     * Shows a dialog whose single button finishes this activity.
     */
    private void mensajeSinConexion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.mensajenoexisteconexion))
                .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }

                }).create();
        builder.show();
    }

    /**
     * Registers the toast receiver and starts the line refresh. MODO is set to CONSUL_LINEA
     * immediately before execute because onPreExecute reads it synchronously. The receiver stays
     * registered until onDestroy removes it.
     */
    private void seguirConOnCreate() {

        isRunning = true;

        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if(intent != null && intent.getStringExtra("COMUNICACION") != null){
                    String com = intent.getStringExtra("COMUNICACION");
                    Toast.makeText(mContext, com, Toast.LENGTH_LONG).show();
                }

            }

        };

        // From API 26 the overload that takes flags is used with RECEIVER_NOT_EXPORTED, so only
        // broadcasts sent from this app reach the receiver; older versions register without flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver,new IntentFilter(ACTION_NAME),  Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver,new IntentFilter(ACTION_NAME));
        }


        MODO = CONSUL_LINEA;
        new MyAsyncTask().execute();

    }

    /**
     * From KitKat it reads the LOCATION_MODE secure setting, and a missing setting leaves the mode
     * at off, so the result is false. On older versions it checks that the allowed-provider list
     * is not empty.
     */
    @SuppressLint("InlinedApi")
    public boolean locationServicesEnabled() {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {}

            return (locationMode != Settings.Secure.LOCATION_MODE_OFF);

        } else {
            String locationProviders = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }


    }


    /**
     * The positive button opens the system location settings without waiting for a result, and the
     * negative button only closes the dialog. If show fails, for example because the window is
     * gone, the failure is only logged.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.mensaje_para_usar_esta_opcion_debera_permitir_algun_acceso_a_la_ubicacion));
        builder.setPositiveButton(getResources().getString(R.string.configure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Mostrar la configuracion de ubicacion
                String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                Intent intent = new Intent(action);
                startActivity(intent);

            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        try {
            builder.show();
        } catch (Exception e) {

            e.printStackTrace();
        }


    }



    /**
     * broadcastReceiver is null when seguirConOnCreate never ran, as on the splash path.
     * unregisterReceiver throws for a receiver that is not registered, and that exception is
     * swallowed; super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);

            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }


    /**
     * Resolves the device position to a server-side city in four dependent downloads: countries,
     * then the provinces of the matched country, then the cities of the matched province, then the
     * user configuration for the matched city. Each download is tried up to three times with a
     * one-second pause after each failure, and any step that throws ends the method with false. A
     * stored name matches when it contains the upper-cased geocoded name, so pais, provincia and
     * ciudad must already be set. Returns true only when the last download reports 0.
     */
    private boolean ubicarAplicacionEnCiudad() {

        int bwOption = 1;
        int countIntentos = 0;
        int posicion = 0;

        boolean isPaisEncontrado = false;
        String codPais = "";
        boolean isProvinciaEncontrado = false;
        boolean isCiudadEncontrado = false;

        String codigoProvincia = "";
        String codigoCiudad = "";

        // Si no hubo conexion a Internet la descarga tira una Excepcion.

        // RECUPERO PAIS
        while (bwOption != 0 && countIntentos < 3) {
            try {
                bwOption = cargarRecursoPais(); // Descargar Pais
            } catch (Exception e) {
                return false;
            }
            // Example: a first call returning a nonzero code sleeps one second, and a second call
            // returning 0 ends the loop with countIntentos at 2. Three nonzero codes leave
            // bwOption nonzero, and the method returns false.
            countIntentos++;
            if (bwOption != 0) {
                try {
                    Thread.sleep(1000);

                } catch (Exception e) {
                }
            }
        }

        // RECUPERO PROVINCIA
        if (bwOption == 0) {
            // posicion fixes the first matching country; later entries are still visited but
            // ignored, whereas the province and city loops break at their first match.
            for (Pais p : arrayList_Pais) {
                if (posicion == 0) {
                    if (!p.get_nombrePais().contains(
                            pais.toUpperCase())) {
                    } else {
                        codPais = String.valueOf(p.get_codigo());
                        posicion++;
                        isPaisEncontrado = true;
                    }
                }
            }

            if (isPaisEncontrado) {
                bwOption = 1;
                countIntentos = 0;
                while (bwOption != 0 && countIntentos < 3) {
                    try {
                        bwOption = cargarRecursoProvincia(codPais); // Descargar
                    } catch (Exception e) {
                        return false;
                    }
                    countIntentos++;
                    if (bwOption != 0) {
                        try {
                            Thread.sleep(1000);

                        } catch (Exception e) {
                        }
                    }
                }

                // RECUPERO CIUDAD

                if (bwOption == 0) {
                    for (Provincia pr : arrayList_Provincia) {
                        if (!pr.get_nombreProvincia().contains(
                                provincia.toUpperCase())) {
                        } else {
                            codigoProvincia = String.valueOf(pr
                                    .get_codigo());
                            isProvinciaEncontrado = true;
                            break;
                        }
                    }

                    if (isProvinciaEncontrado) {
                        bwOption = 1;
                        countIntentos = 0;
                        while (bwOption != 0 && countIntentos < 3) {
                            try {
                                bwOption = cargarRecursoCiudad(codigoProvincia); // Descargar
                            } catch (Exception e) {
                                return false;
                            }
                            countIntentos++;
                            if (bwOption != 0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // RECUPERO USER ID
                        if (bwOption == 0) {
                            for (Ciudad c : arrayList_Ciudad) {
                                if (!c.get_nombreCiudad().contains(
                                        ciudad.toUpperCase())) {
                                } else {
                                    codigoCiudad = String.valueOf(c.get_codigo());
                                    isCiudadEncontrado = true;
                                    break;
                                }
                            }

                            if (isCiudadEncontrado) {
                                bwOption = 1;
                                countIntentos = 0;
                                while (bwOption != 0 && countIntentos < 3) {
                                    try {
                                        // On success, NUEVO becomes "true", the stored lines and
                                        // favorites are deleted, and the in-memory group, stop and
                                        // line lists are cleared, so nothing from the previous
                                        // city remains in these stores.
                                        bwOption = RecuperarUserId(codigoCiudad);
                                        countIntentos++;
                                        if (bwOption == 0) {
                                            Util.SavePreferences("NUEVO", "true", mContext);
                                            manager = DatabaseManager.getInstance();
                                            manager.eliminarLineas();
                                            manager.eliminarFavoritos();

                                            if(arrayList_GrupoLinea != null) {
                                                arrayList_GrupoLinea.clear();
                                            }
                                            if(arrayList_Paradas != null) {
                                                arrayList_Paradas.clear();
                                            }
                                            if(arrayList_Lineas != null) {
                                                arrayList_Lineas.clear();
                                            }
                                        } else {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (Exception e) {
                                            }
                                        }
                                    } catch (Exception e) {
                                        return false;
                                    }
                                }
                                return bwOption == 0;
                            }
                            return false;
                        }
                        return false;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        }
        return false;

    }


    /**
     * request holds the parameter names and response the matching values at the same index, here
     * the single pair funcion=Paises. The raw reply goes to ProcesaRecursos as resource type 5,
     * and its code is returned unchanged; the caller treats 0 as success and anything else as a
     * reason to retry.
     */
    private int cargarRecursoPais() {
        Vector<String> request = new Vector<String>();
        Vector<String> response = new Vector<String>();
        // funcion: Paises
        request.addElement("funcion");
        response.addElement("Paises");
        String coleccion = Controlador.comunicacionConServidor(request,
                response);

        // 5) viene una sola coleccion Pais.
        int result = ProcesaRecursos.procesarRecurso(coleccion,
                5, mContext);
        return result;

    }


    /**
     * Same request shape with two pairs, codigoPais and funcion=Provincias, processed as resource
     * type 6; cod is the country code matched in ubicarAplicacionEnCiudad.
     */
    private int cargarRecursoProvincia(String cod) {
        Vector<String> request = new Vector<String>();
        Vector<String> response = new Vector<String>();

        // CODIGO PAIS
        request.addElement("codigoPais");
        response.addElement(cod);

        request.addElement("funcion");
        response.addElement("Provincias");
        // descarga la Coleccion Provincia.
        String coleccion = Controlador.comunicacionConServidor(request,
                response);

        // 6) viene una sola coleccion Provincia.
        int result = ProcesaRecursos.procesarRecurso(coleccion,
                6, mContext);
        return result;
    }


    /**
     * Two pairs again, funcion=Ciudades and the province code, processed as type 7; each name is
     * tied to its value only by sharing an index in the two vectors.
     */
    private int cargarRecursoCiudad(String cod) {
        Vector<String> request = new Vector<String>();
        Vector<String> response = new Vector<String>();

        request.addElement("funcion");
        response.addElement("Ciudades");


        request.addElement("codigoProvincia");
        response.addElement(cod);

        // Descarga la Cocleccion Ciudades.
        String coleccion = Controlador.comunicacionConServidor(request,
                response);

        // 7) viene una sola coleccion Ciudad.
        int result = ProcesaRecursos.procesarRecurso(coleccion,
                7, mContext);
        return result;

    }


    /**
     * Sends the matched city code with funcion=ConfiguracionUsuario and processes the reply as
     * type 8; a 0 from this step is what makes ubicarAplicacionEnCiudad succeed.
     */
    private int RecuperarUserId(String cod) {
        Vector<String> request = new Vector<String>();
        Vector<String> response = new Vector<String>();
        request.addElement("codigoCiudad");
        response.addElement(cod);

        request.addElement("funcion");
        response.addElement("ConfiguracionUsuario");
        // descarga datos.
        String coleccion = Controlador.comunicacionConServidor(request,
                response);
        // 8) viene una sola
        int result = ProcesaRecursos.procesarRecurso(coleccion,
                8, mContext);
        return result;

    }


    /**
     * Sends the saved user id and the coordinates, already formatted as strings, after resetting
     * arrayList_ParadasCercanas to an empty list. Only a reply starting with 0| is processed, as
     * type 12, and that code is returned; any other reply keeps -1. A null or one-character reply
     * throws in substring, which is caught and also yields -1.
     */
    public int obtenerParadasCercanas(String latitud, String longitud) {
        arrayList_ParadasCercanas = new ArrayList<ParadaCercana>();
        int result = -1;
        String userId = Util.LoadPreferences("KEY_USERID", "", mContext);

        Vector<String> request = new Vector<String>();
        Vector<String> response = new Vector<String>();
        request.addElement("funcion");
        response.addElement("paradasCercanas");

        request.addElement("userId");
        response.addElement(userId);

        request.addElement("latitud");
        response.addElement(latitud);

        request.addElement("longitud");
        response.addElement(longitud);

        try {

            String cadena = Controlador.comunicacionConServidor(
                    request, response);

            if (((cadena.substring(0, 2)).equals("0|"))) {
                result = ProcesaRecursos.procesarRecurso(cadena,
                        12, mContext);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * super.onBackPressed runs before viewExit, so the default back handling, which normally
     * finishes the activity, happens first.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        viewExit();

    }


    // =====================================================================
    // Crea un acceso directo para la consulta por voz.

    public static void crearAtajoBusqVoz() {
        // Static, so it relies on mContext having been set in onCreate. The inner intent opens
        // ConsultaPorVoz as a new task with CLEAR_TOP. The outer intent carries the inner one,
        // with a name and an icon, in the INSTALL_SHORTCUT broadcast that home-screen launchers
        // listen for.
        Intent lintent = new Intent(mContext.getApplicationContext(), ConsultaPorVoz.class);
        lintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        lintent.setAction(Intent.ACTION_MAIN);
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, lintent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mContext.getResources().getString(R.string.busq_voz_launcher));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(mContext, R.drawable.ic_launcher_acceso_voz);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT"); // broadcast this intent to create the shortcut
        try {
            mContext.getApplicationContext().sendBroadcast(intent);
        }catch (Exception e){
        e.printStackTrace();
        }
    }

    // =====================================================================
    // Comunicacion con WhatsApp.
    // =====================================================================

    public void enviaMensajeWhatsApp() {
        if (isAppInstalled("com.whatsapp")) {
            // Abre la aplicación de whatsapp si está instalado
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("whatsapp://send?phone=+15550002222&text=Consulta:");// poner el numero de telefono de destino y el texto al que precargar el chat
            intent.setData(uri);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "WhatsApp no está instalado", Toast.LENGTH_SHORT).show();
            // Si no lo encuentra instalado abre la URL de la API de whatsapp en el navegador
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=+15550002222&text=Consulta:");// poner el numero de telefono de destino y el texto al que precargar el chat
            intent.setData(uri);
            startActivity(intent);

        }
    }

    /**
     * Whether the app counts as installed depends only on whether getPackageInfo throws
     * NameNotFoundException; the GET_ACTIVITIES flag only changes what the returned info holds.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Static counterpart of locationServicesEnabled, used by buscarParadasCercanas. API 28 and up
     * asks LocationManager directly; KitKat to 27 reads LOCATION_MODE with an explicit off
     * default, so a failed read counts as off; older devices check the allowed-provider list.
     */
    public static Boolean isGPSActivo(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return mLocationManager.isLocationEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }


    /**
     * Only code 123, the nearby-stop request, is handled here, and only the first result, the
     * fine-location permission, decides between starting the search and showing the permission
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    buscarParadasCercanas();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permiso_ubicacion), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Replaces gps with a new GeoloMat before the task starts, so RecuperarParadasCercanas reads
     * this fresh instance in both its background and completion steps. When location is off, the
     * user is sent to the location settings and no search starts.
     */
    private void buscarParadasCercanas() {
        if (!isGPSActivo(mContext)) {
            Toast.makeText(mContext, getResources().getString(R.string.activar_gps), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            gps = new GeoloMat(Main.this);
            if (gps.canGetLocation()) {
                new RecuperarParadasCercanas().execute();
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.ubicacion_no_devuelve), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counts connection retries for the thread started in cargarPantalla; it is read and
     * incremented from the retry threads and only grows.
     */
    private int intento = 0;



    /**
     * Fetches stops near the current position on a background thread, then opens
     * ListaParadasCercanas. procesado starts true; a missing fix, an empty reply or any exception
     * sets it false, which shows a toast instead of opening the list.
     */
    public class RecuperarParadasCercanas extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        boolean procesado = true;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Main.this);
            dialog.setIcon(R.drawable.ic_launcher);
            dialog.setMessage(getResources().getString(R.string.aguarde));
            dialog.setTitle(getResources().getString(R.string.app_name));
            dialog.setCancelable(false);

            // The dialog cannot be cancelled by touch, but this listener cancels it on the back
            // key, and returning false lets the key event continue. Cancelling the dialog does not
            // stop the task, whose onPostExecute still runs.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface l, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        try {
                            l.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

            // fijarPantalla here pairs with liberarPantalla in onPostExecute, which runs on both
            // the success and the failure path.
            fijarPantalla();
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                // A latitude of exactly 0 is treated as no fix, and nothing is requested.
                if (gps.getLatitude() != 0) {

                    // The reply replaces the static arrayList_Paradas, and a fresh
                    // arrayList_ParadasCercanas is built from it, so both hold the results of the
                    // latest search.
                    arrayList_Paradas = ServicioWebSoap
                            .SWRecuperarParadasCercanas(String.valueOf(gps
                                    .getLatitude()), String
                                    .valueOf(gps.getLongitude()));
                    if (arrayList_Paradas != null && arrayList_Paradas.size() > 0) {

                        arrayList_ParadasCercanas = new ArrayList<ParadaCercana>();

                        for (Parada pa : arrayList_Paradas) {


                            String calle = pa.get_nombreCalle();

                            String nombreCalleInterseccion = "";

                            ParadaCercana paraCercana;

                            // The label joins street and intersection with " Y ", or with " E "
                            // when the intersection name starts with an uppercase I; a stop
                            // without a street keeps an empty label. Example: street 7 and
                            // intersection 50 give "7 Y 50". An empty intersection name makes
                            // charAt(0) throw, and the catch below marks the whole search as
                            // failed.
                            if (!calle.equals("")) {
                                if (pa.get_interseccionCalle().charAt(0) != 'I') {
                                    nombreCalleInterseccion += pa.get_nombreCalle() + " Y " + pa.get_interseccionCalle();
                                } else {
                                    nombreCalleInterseccion += pa.get_nombreCalle() + " E " + pa.get_interseccionCalle();
                                }
                            } else {
                                nombreCalleInterseccion = calle;
                            }


                            // The line field of each entry is always empty here.
                            String linea = "";

                            paraCercana = new ParadaCercana(pa.get_identificador(), pa.get_descripcion(), nombreCalleInterseccion, linea);

                            arrayList_ParadasCercanas.add(paraCercana);
                        }
                    } else {

                        procesado = false;
                    }

                } else {
                    procesado = false;

                }

            } catch (Exception e) {
                e.printStackTrace();
                procesado = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!procesado) {
                Toast.makeText(mContext, R.string.mensajenopodemosrecuperarlainformacion, Toast.LENGTH_SHORT).show();
            } else {

                Intent intent = new Intent(Main.this, ListaParadasCercanas.class);
                try {
                    // If setting these extras fails, the failure is only logged and the list
                    // screen still opens, without the precision or the GPS flag.
                    intent.putExtra("precision", gps.getPrecision());
                    intent.putExtra("isGPSEnable", gps.getIsGPSEnable());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent);

            }

            dialog.dismiss();
            liberarPantalla();

        }

    }

    /**
     * Runs the load-time server work chosen by MODO behind a progress dialog: CONSUL_LINEA
     * refreshes the stored lines, and UBICANDO_APLICACION runs ubicarAplicacionEnCiudad. misLineas
     * is filled in the background and read again by the runnables posted to the UI thread.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog mProgressDialog;
        List<Linea> misLineas;

        int prueba = 0;

        public MyAsyncTask() {
            prueba = 0;
            misLineas = new ArrayList<Linea>();
        }

        /**
         * Serializa las preferencias compartidas de la aplicacion en el archivo indicado.
         */
        private boolean saveSharedPreferencesToFile(File dst) {
            boolean res = false;
            ObjectOutputStream output = null;
            try {
                // The whole map from getAll() on the sharedPrefkey file is written with Java
                // serialization. res becomes true only once writeObject returns, and the finally
                // block flushes and closes the stream even after a failure.
                output = new ObjectOutputStream(
                        new FileOutputStream(dst));
                SharedPreferences pref = getSharedPreferences(sharedPrefkey, Main.MODE_PRIVATE);
                output.writeObject(pref.getAll());
                res = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return res;
        }

        @Override
        protected void onPreExecute() {
            // MODO holds one of the two handled constants whenever this task is started from
            // seguirConOnCreate, so one dialog is shown, which onPostExecute dismisses.
            fijarPantalla();
            switch (MODO) {

                case CONSUL_LINEA:
                    Log.d("DEPURACION", "inicio por preexecute  MyAsyncTask");

                    mProgressDialog = ProgressDialog.show(
                            Main.this,
                            getResources().getString(R.string.app_name),
                            getResources().getString(
                                    R.string.actualizando_lineas));
                    break;

                case UBICANDO_APLICACION:

                    mProgressDialog = ProgressDialog.show(
                            Main.this,
                            getResources().getString(R.string.app_name),
                            getResources().getString(
                                    R.string.ubicando_aplicacion));
                    break;

            }
            Log.d("DEPURACION", "fin por preexecute  MyAsyncTask");
        }

        @Override
        protected Void doInBackground(Void... params) {

            switch (MODO) {

                case CONSUL_LINEA:
                    try {
                        Log.d("DEPURACION", "inicio por preexecute  MyAsyncTask");

                        // The refresh needs a gap of more than 86400000 ms. Example: lines saved
                        // at 10:00 are not fetched at 09:00 the next day (23 hours later) but are
                        // at 10:01. The default of 120000 ms makes a first run always fetch.
                        // codigoCiudad comes from the datos file under entidad, with a fixed
                        // default.
                        long hora = System.currentTimeMillis();
                        String StringFecha = "Fecha";

                        SharedPreferences m = mContext.getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
                        long ultimaFecha = m.getLong(StringFecha, 1000 * 120);
                        SharedPreferences s = getSharedPreferences(
                                "datos",Context.MODE_PRIVATE);
                        String codigoCiudad = s
                                .getString(
                                        "entidad", "449");

                        // Actualiza las lineas una vez por dia
                        if ((hora - ultimaFecha) > ((1000 * 60) * 60 * 24)) {

                            misLineas = ServicioWebSoap.SWRecuperarLineas(codigoCiudad);

                            if (misLineas != null && misLineas.size() > 0) {
                                // A first entry with code -1 takes the error path: the stored
                                // lines are deleted, that entry's description is shown, and Fecha
                                // is not updated, so the next launch fetches again.
                                if (misLineas.get(0).get_codigo() == -1) {
                                    manager = DatabaseManager.getInstance();
                                    manager.eliminarLineas();

                                    // Toasts must be shown on the UI thread, so this background
                                    // method posts them with runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(
                                                    Main.this,
                                                    misLineas.get(0)
                                                            .get_descripcion(),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else {
                                    manager = DatabaseManager
                                            .getInstance();
                                    // The old lines are deleted before the new list is inserted,
                                    // and Fecha is saved only after all inserts; an exception part
                                    // way through leaves the date unchanged, so the next launch
                                    // retries.
                                    manager.eliminarLineas();
                                    for (Linea z : misLineas) {
                                        manager = DatabaseManager
                                                .getInstance();
                                        DatabaseManager.init(mContext);
                                        manager.agregarLinea(z);

                                    }


                                    SharedPreferences.Editor editor = m.edit();
                                    editor.putLong(StringFecha, hora);
                                    editor.commit();
                                }
                            } else {
                                // A null or empty reply leaves the database and Fecha untouched
                                // and shows the retry-later message.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(
                                                Main.this,
                                                getResources()
                                                        .getString(
                                                                R.string.reintente_mas_tarde),
                                                Toast.LENGTH_LONG).show();

                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        // Exceptions are only logged and no message reaches the user; when one is
                        // thrown before the commit, Fecha keeps its old value.
                        e.printStackTrace();
                    }
                    break;
                case UBICANDO_APLICACION:

                    isUbicExitosa = ubicarAplicacionEnCiudad();
                    break;

            }
            Log.d("DEPURACION", "fin por doInBackground  MyAsyncTask");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            switch (MODO) {

                case CONSUL_LINEA:
                    Log.d("DEPURACION", "inicio por onPostExecute  MyAsyncTask");

                    break;

                case UBICANDO_APLICACION:
                    Log.d("DEPURACION", "fin por onPostExecute  MyAsyncTask");

                    break;

            }



            // The dialog is dismissed and the screen released in both modes; nothing here reacts
            // to isUbicExitosa or to the outcome of the line refresh.
            mProgressDialog.dismiss();

            liberarPantalla();


        }
    }
}
