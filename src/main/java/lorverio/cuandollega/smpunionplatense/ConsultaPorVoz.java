package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import lorverio.cuandollega.smpunionplatense.clases.Parada;
import lorverio.cuandollega.smpunionplatense.clases.ProximoArribo;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.util.ArrayList;

/**
 * Consulta por voz, abierta por el acceso directo que pide Main.crearAtajoBusqVoz: pide al
 * reconocedor de voz una frase como "linea 214 parada 4017", consulta los proximos arribos de esa
 * parada y linea, y abre InfoArriboParada con proceso 4, que lee en voz alta msjVoz.
 */
public class ConsultaPorVoz extends Activity {

	private static final int PEDIDO_VOZ = 1;

	private Context mContext;
	private DatabaseManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();
		DatabaseManager.init(mContext);
		Util.init(mContext);
		manager = DatabaseManager.getInstance();

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.busq_voz_pedido));
		try {
			startActivityForResult(intent, PEDIDO_VOZ);
		} catch (ActivityNotFoundException e) {
			// El telefono no tiene reconocedor de voz.
			Toast.makeText(mContext, getString(R.string.busq_voz_sin_reconocedor), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PEDIDO_VOZ && resultCode == RESULT_OK) {
			// Se usa la frase que el reconocedor da como la mas probable.
			ArrayList<String> frases = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			leerFrase(frases.get(0));
		} else {
			finish();
		}
	}

	/**
	 * Toma la palabra que sigue a "linea" y la que sigue a "parada"; con las dos y la linea
	 * guardada en la base deja la parada y la linea en Main, como las leen la actualizacion de
	 * InfoArriboParada y sus favoritas, y consulta los arribos.
	 */
	private void leerFrase(String frase) {
		String linea = "";
		String parada = "";
		String[] palabras = frase.toUpperCase().split("\\s+");
		for (int i = 0; i < palabras.length - 1; i++) {
			if (palabras[i].equals("LÍNEA") || palabras[i].equals("LINEA")) {
				linea = palabras[i + 1];
			} else if (palabras[i].equals("PARADA")) {
				parada = palabras[i + 1];
			}
		}

		if (linea.equals("") || parada.equals("")) {
			Toast.makeText(mContext, getString(R.string.busq_voz_no_entendida), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		int codigoLinea = manager.recuperarCodLineaPorDescripcion(linea);
		if (codigoLinea == -1) {
			Toast.makeText(mContext, getString(R.string.busq_voz_linea_no_guardada, linea), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		Main.seleccion_codigoLinea = codigoLinea;
		Main.seleccion_descripcionLinea = linea;
		Main.paradatmp = new Parada(0, linea, parada, "", "", "", codigoLinea);

		new TareaSegundoPlano(Util.tiempoRestanteParaConsultar(mContext)).execute();
	}

	/**
	 * Consulta los arribos de Main.paradatmp para Main.seleccion_codigoLinea y abre
	 * InfoArriboParada, o avisa el estado que devolvio el servidor.
	 */
	class TareaSegundoPlano extends AsyncTask<Void, Void, Void> {

		/**
		 * -1 sin respuesta (sin conexion), -9 sin datos, -4 parada inexistente, -3 la parada no
		 * es de la linea, 0 arribos.
		 */
		int proceso = -1;
		long tiempoRestanteParaConsultar = 0;
		private ProgressDialog dialog;

		public TareaSegundoPlano(long tiempoRestanteParaConsultar) {
			this.tiempoRestanteParaConsultar = tiempoRestanteParaConsultar;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ConsultaPorVoz.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setCancelable(false);

			Util.fijarPantalla(ConsultaPorVoz.this);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Espera lo que falta para poder consultar de nuevo.
				Thread.sleep(tiempoRestanteParaConsultar);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPreferences preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
			String ciudad = preferencias.getString("ciudad", "LA PLATA");

			Main.ListadoS = ServicioWebSoap.SWRecuperarProximosArribos(Main.paradatmp.get_identificador(), Main.seleccion_codigoLinea, ciudad);

			// La linea del primer arribo trae el estado cuando el servidor no da arribos; "-5"
			// (reintentar mas tarde) se avisa como sin datos.
			if (Main.ListadoS != null && Main.ListadoS.size() > 0) {
				String estado = Main.ListadoS.get(0).getLinea();
				if (estado.equals("-9") || estado.equals("-5")) {
					proceso = -9;
				} else if (estado.equals("-4")) {
					proceso = -4;
				} else if (estado.equals("-3")) {
					proceso = -3;
				} else {
					proceso = 0;
					Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), mContext);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			switch (proceso) {
			case -1:
				Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_LONG).show();
				break;
			case -9:
				Toast.makeText(mContext, getString(R.string.mensajesindatosdisponibles), Toast.LENGTH_LONG).show();
				break;
			case -4:
				Toast.makeText(mContext, getString(R.string.paradainexistente), Toast.LENGTH_LONG).show();
				break;
			case -3:
				Toast.makeText(mContext, getString(R.string.mensajeparadaerronea), Toast.LENGTH_LONG).show();
				break;
			default:
				String identificadorParada = Main.paradatmp.get_identificador();
				// El texto muestra un arribo por renglon, como en las otras pantallas; el mensaje
				// de voz los dice todos en una frase.
				StringBuilder msjVoz = new StringBuilder(getString(R.string.busq_voz_msj_parada, identificadorParada));
				for (ProximoArribo p : Main.ListadoS) {
					msjVoz.append(getString(R.string.busq_voz_msj_arribo, p.getLinea(), p.getBandera(), p.getArribo()));
				}

				Bundle parametros = new Bundle();
				parametros.putString("textoArribo", Util.textoArribos(Main.ListadoS, mContext));
				parametros.putString("textoParada", identificadorParada);
				parametros.putInt("proceso", 4);
				parametros.putString("msjVoz", msjVoz.toString());
				Intent intent = new Intent(ConsultaPorVoz.this, InfoArriboParada.class);
				intent.putExtras(parametros);
				startActivity(intent);
				break;
			}
			dialog.dismiss();
			Util.liberarPantalla(ConsultaPorVoz.this);
			finish();
			super.onPostExecute(result);
		}
	}
}
