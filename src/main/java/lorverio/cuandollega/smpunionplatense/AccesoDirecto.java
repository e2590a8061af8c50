/*
 * Shows the upcoming arrivals for one stop and line group passed in the launching intent, and lets
 * the user refresh or share them. onCreate reads the extras into fields, fills the header views,
 * then starts a TareaSegundoPlano, and the refresh button starts a fresh one on each click. The
 * task waits the delay Util reports, queries ServicioWebSoap on a worker thread, and stores the
 * rows in misArribos and a status code in proceso. onPostExecute turns that code into a toast or
 * the arrival text. If the screen closes first, onDestroy cancels the running task and its dialog.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpunionplatense.clases.ProximoArribo;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.servicios.EstadoTelefono;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.util.ArrayList;
import java.util.List;

public class AccesoDirecto extends Activity {
    private TextView id, parada;
    private TextView titulo;
    TextView info_arribo;
    private StringBuilder mensajeStringBuilder;
    /**
     * Replaced as a whole by each service call on the worker thread and read on the UI thread in
     * onPostExecute, which AsyncTask runs only after doInBackground has returned.
     */
    private List<ProximoArribo> misArribos = new ArrayList<ProximoArribo>();
    private Context mContext;

    private Util utilman;

    private String userId = null;
    private String identificadorParada = null;
    private String descripcionLinea = null;
    private String calle = null;
    private String interseccion = null;
    /**
     * onCreate always overwrites this from the extras, and Bundle.getInt yields 0 when the key is
     * missing, so the -1 never reaches the service.
     */
    private int codigoLineaGrupo = -1;

    private Toolbar mToolbar;
    /**
     * Holds only the latest task, because a refresh click replaces the reference, so onDestroy can
     * cancel only the most recent run.
     */
    private TareaSegundoPlano tareaConsultarArribos;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceso_directo);

        initToolbar();
        mContext = getApplicationContext();

        // inicializar
        utilman = Util.getInstanceUtil();
        // Util keeps a shared instance; when none exists yet it is created from the application
        // context and fetched again, so utilman is set before any later use.
        if (utilman == null) {
            Util.init(mContext);
            utilman = Util.getInstanceUtil();
        }

        // boton actualizar listado arribos
        ImageView btnActualizar = findViewById(R.id.btn_actualizar);
        // boton compartir
        ImageView btnCompartir = (ImageView) findViewById(R.id.boton_compartir);

        btnActualizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click builds a new task because an AsyncTask can be executed only once, and
                // the wait it is given is recomputed at click time.
                long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);
                tareaConsultarArribos = new TareaSegundoPlano(tiempoRestanteParaConsultar);
                tareaConsultarArribos.execute();
            }
        });

        btnCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The shared text is the stop id, then the stop line, then whatever the arrival
                // view currently shows, each on its own line, so sharing before a query finishes
                // sends the view's current text.
                String texto = parada.getText().toString() + "\n" + info_arribo.getText().toString();
                String idTexto = id.getText().toString();

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, idTexto + "\n" + texto);

                intent.setType("text/plain");
                // The chooser is started from the application context rather than the Activity,
                // and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent chooser = Intent.createChooser(intent, mContext.getResources().getString(R.string.seleccione_aplicacion));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(chooser);
            }
        });
        titulo = (TextView) findViewById(R.id.tv_nombre);
        id = (TextView) findViewById(R.id.tv_id);
        parada = (TextView) findViewById(R.id.tv_parada);
        info_arribo = (TextView) findViewById(R.id.tv_arribo);
        // rcibir datos desde el IntentExtra
        Bundle extras = getIntent().getExtras();
        // A missing string key yields null here; only calle and interseccion are checked for null
        // below.
        descripcionLinea = extras.getString("linea");
        identificadorParada = extras.getString("id");
        calle = extras.getString("calle");
        interseccion = extras.getString("interseccion");
        userId = extras.getString("userId");
        codigoLineaGrupo = extras.getInt("codigoLineaGrupo");
        titulo.setText(extras.getString("nombreFav").toUpperCase());
        id.setText(identificadorParada);
        if (calle != null && interseccion != null) {
            // The joiner depends on the first letter of interseccion: a value starting with 'I' is
            // joined with " E ", anything else with " Y ". When either part is null, the header
            // falls back to the generic arrivals title.
            if (interseccion.charAt(0) == 'I') {
                parada.setText(calle + " E " + interseccion);
            } else {
                parada.setText(calle + " Y " + interseccion);
            }
        } else {
            parada.setText(mContext.getResources().getString(R.string.proximos_arribos));
        }

        // calcular tiempo restante para la proxima consulta
        long tiempoRestanteParaConsultar = Util.tiempoRestanteParaConsultar(mContext);

        // The first query starts as soon as the screen is built, with the same delay logic the
        // refresh button uses.
        tareaConsultarArribos = new TareaSegundoPlano(tiempoRestanteParaConsultar);
        tareaConsultarArribos.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.miToolbar);
        try {
            // A leading space pads the title, and any exception while styling the toolbar is only
            // printed, so the screen still opens.
            mToolbar.setTitle(" " + getString(R.string.acceso_directo));
            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.black));

            mToolbar.setNavigationIcon(R.drawable.ic_action_bar);

            // boton para volver atras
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

    @Override
    protected void onStop() {
        // Finishing on stop means the screen never survives going to the background; reopening it
        // goes through onCreate and a new query.
        this.finish();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A query still running ends with the screen, and its dialog closes with it.
        if (tareaConsultarArribos != null && tareaConsultarArribos.dialog != null) {
            tareaConsultarArribos.cancel(true);
            tareaConsultarArribos.dialog.dismiss();
        }
        super.onDestroy();
    }

    class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        /**
         * Cap on service calls per run when the reply is the "-5" row. With 2, the first "-5"
         * waits 30 s and calls again, and the second waits 30 s more and sets proceso to -9, so
         * the loop makes at most two calls.
         */
        final private static int MAX_REINTENTOS = 2;

        /**
         * Codes read by onPostExecute: -1 no connection or no data, -2 the connection-error row,
         * -5 an exception, -9 show the server text, anything else lists the arrivals.
         */
        int proceso = -1;
        /**
         * Set to false only in the catch block, alongside proceso = -5; onPostExecute decides by
         * proceso alone.
         */
        boolean procesado = true;

        /**
         * Milliseconds slept before the first service call, passed straight to Thread.sleep.
         */
        long tiempoRestanteParaConsultar = 0;

        // constructor de la tarea asincrona
        public TareaSegundoPlano(long tiempoRestanteParaConsultar) {
            this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
        }

        @Override
        protected void onPreExecute() {
            // mensaje de aguarde por pantalla
            dialog = new ProgressDialog(AccesoDirecto.this);
            dialog.setIcon(R.drawable.ic_launcher);
            dialog.setMessage(AccesoDirecto.this.getResources().getString(R.string.aguarde));
            dialog.setTitle(AccesoDirecto.this.getResources().getString(R.string.app_name));
            // Back on the dialog cancels the dialog only, and the task keeps running; the key
            // listener returns false, so the key is still handled normally.
            dialog.setCancelable(true);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                        }
                    }
                    return false;
                }
            });

            // 1. fijar rotación de la pantalla
            Util.fijarPantalla(AccesoDirecto.this);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // controlar estado internet
                if (EstadoTelefono.var_conexion3g && EstadoTelefono.var_intSignalLevel > 9 || EstadoTelefono.checkInternetConnection(getApplicationContext())) {
                    // esperar milisegundos para la proxima consulta
                    try {
                        // Reached when the preceding test holds. By Java precedence it reads (3G
                        // and signal above 9) or checkInternetConnection, so either part alone
                        // lets the query go ahead; otherwise proceso becomes -1. An interrupted
                        // sleep is printed and the query proceeds early.
                        Thread.sleep(tiempoRestanteParaConsultar);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    SharedPreferences settings = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    // The city saved under "ciudad" in the "datos" preferences goes with every
                    // request, defaulting to LA PLATA when none is stored.
                    String ciudad = settings.getString("ciudad", "LA PLATA");

                    // recuperar informacion proximos arribos
                    int tiempoEspera = 30; //segundos
                    int nroIntentos = 0;
                    boolean mostrarMensajeNeptuno = false;
                    // Only the first row's linea field is inspected for a status code. A null or
                    // empty result changes nothing, which leaves proceso at its initial -1 and
                    // shows the no-connection toast.
                    do {
                        // solo se reintenta si la ultima respuesta fue "-5"
                        mostrarMensajeNeptuno = false;
                        misArribos = ServicioWebSoap.SWRecuperarProximosArribos(identificadorParada, codigoLineaGrupo, ciudad);
                        if (misArribos != null) {
                            if (misArribos.size() > 0) {
                                // verficar si hubo un error en la conexion
                                if (misArribos.get(0).getLinea().equals("-1")) {
                                    proceso = -2;
                                } else {
                                    if (misArribos.get(0).getLinea().equals("-9")) {
                                        proceso = -9;
                                    } else {
                                        if (misArribos.get(0).getLinea().equals("-5")) {
                                            mostrarMensajeNeptuno = true;

                                            // la consulta no trajo datos
                                            // esperar 30 segundos y volver a intnetar
                                            Thread.sleep(tiempoEspera * 1000);

                                            // The sleep of tiempoEspera * 1000 = 30000 ms happens
                                            // before the counter rises, so a run that uses up its
                                            // retries still waits the full 30 s before ending.
                                            nroIntentos++;

                                            if (nroIntentos >= MAX_REINTENTOS) {
                                                // After the last allowed retry, the "-5" row is
                                                // treated like a server message, and onPostExecute
                                                // toasts its arribo text.
                                                proceso = -9;
                                            }
                                        } else {
                                            proceso = 0;

                                            // The current time in milliseconds is stored only
                                            // after a normal list arrives; error rows and retries
                                            // leave the previous value.
                                            Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
                                        }
                                    }
                                }
                            }
                        }
                    } while (mostrarMensajeNeptuno && nroIntentos < MAX_REINTENTOS);
                } else {
                    proceso = -1;
                }
            } catch (Exception ex) {
                procesado = false;
                // Any exception ends the run with -5, including one from the 30-second sleep or
                // from the service call.
                proceso = -5;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // verificar
            if (proceso == -1 || proceso == -2) {
                // error en la conexion a internet
                Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
            } else {
                if (proceso == -5) {
                    // error de datos - entrada de parametros erronea
                    Toast.makeText(mContext, getString(R.string.mensajedatoserroneos), Toast.LENGTH_LONG).show();
                } else {
                    if (proceso == -9) {
                        // imprimir mensaje recibido por el servidor soap
                        Toast.makeText(mContext, misArribos.get(0).getArribo(), Toast.LENGTH_LONG).show();
                    } else {
                        // no hay errores en la invocacion de los comandos
                        mensajeStringBuilder = new StringBuilder();
                        mensajeStringBuilder.append("\n");

                        for (ProximoArribo proximoArribo : misArribos) {
                            // Rows whose esAdaptado text equals TRUE in any letter case get the
                            // adaptable symbol between the flag and the arrival. Every row ends
                            // with a newline, after an initial blank line.
                            if (proximoArribo.getEsAdaptado().toUpperCase().equals("TRUE")) {
                                mensajeStringBuilder.append(proximoArribo.getLinea() + " " + proximoArribo.getBandera() + " " + getResources().getString(R.string.simbolo_adaptable) + " " + proximoArribo.getArribo());
                                mensajeStringBuilder.append("\n");
                            } else {
                                mensajeStringBuilder.append(proximoArribo.getLinea() + " " + proximoArribo.getBandera() + " " +
                                        proximoArribo.getArribo());
                                mensajeStringBuilder.append("\n");
                            }
                        }
                        info_arribo.setVisibility(View.VISIBLE);
                        info_arribo.setText(mensajeStringBuilder.toString());
                    }
                }
            }

            // Dismissal and Util.liberarPantalla run for every result code, undoing what
            // onPreExecute set up.
            if (dialog != null) {
                dialog.dismiss();
            }

            // volver a habilitar rotacion de la pantalla
            Util.liberarPantalla(AccesoDirecto.this);
        }
    }
}
