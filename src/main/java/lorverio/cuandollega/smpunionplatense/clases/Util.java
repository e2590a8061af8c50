package lorverio.cuandollega.smpunionplatense.clases;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import lorverio.cuandollega.smpunionplatense.Main;
import lorverio.cuandollega.smpunionplatense.R;

import java.util.List;

/**
 * Utilidades comunes: preferencias, opciones del menu, tiempo entre consultas y rotacion.
 */
public class Util {

	// Opciones del menu lateral que se muestran.
	public static final boolean TWITTER = true;
	public static final boolean PARADAS_CERCANAS = true;
	public static final boolean CONSULTA_PROXIMO_ARRIBO_SMS = true;
	public static final boolean NOTICIAS = true;
	public static final boolean PUNTOS_RECARGA = false;
	public static final boolean SUGERENCIAS = false;
	public static final boolean AYUDA = false;

	public static final String URL_COMPARTIR_APP = "https://play.google.com/store/apps/details?id=lorverio.cuandollega.smpunionplatense";
	public static final String URL_CLIMA_CIUDAD = "http://clima.example/rss/ciudad.xml";

	/** Tiempo minimo entre dos consultas de arribos, en milisegundos. */
	public static final long TIEMPO_ENTRE_CONSULTAS = 10000;

	private static Util instance;

	public static void init(Context context) {
		if (instance == null) {
			instance = new Util();
		}
	}

	public static Util getInstanceUtil() {
		return instance;
	}

	public static String LoadPreferences(String key, String valorPorDefecto, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(Main.sharedPrefkey, Context.MODE_PRIVATE);
		return preferences.getString(key, valorPorDefecto);
	}

	public static void SavePreferences(String key, String value, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(Main.sharedPrefkey, Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Milisegundos que faltan para poder consultar de nuevo: TIEMPO_ENTRE_CONSULTAS despues de la
	 * ultima consulta con resultados (FECHAHORAULTCONSULT), o 0 si ya paso.
	 */
	public static long tiempoRestanteParaConsultar(Context context) {
		long ultimaConsulta = Long.parseLong(LoadPreferences("FECHAHORAULTCONSULT", "0", context));
		long transcurrido = System.currentTimeMillis() - ultimaConsulta;
		if (transcurrido < 0 || transcurrido >= TIEMPO_ENTRE_CONSULTAS) {
			return 0;
		}
		return TIEMPO_ENTRE_CONSULTAS - transcurrido;
	}

	/**
	 * Texto de los arribos para las pantallas nuevas: un renglon en blanco y despues un renglon por
	 * colectivo, "linea bandera arribo", con el simbolo de adaptado antes del arribo.
	 */
	public static String textoArribos(List<ProximoArribo> arribos, Context context) {
		StringBuilder texto = new StringBuilder("\n");
		for (ProximoArribo p : arribos) {
			texto.append(p.getLinea() + " " + p.getBandera() + " ");
			if (p.getEsAdaptado().toUpperCase().equals("TRUE")) {
				texto.append(context.getString(R.string.simbolo_adaptable) + " ");
			}
			texto.append(p.getArribo() + "\n");
		}
		return texto.toString();
	}

	/**
	 * Fija la rotacion de la pantalla en la orientacion actual.
	 */
	public static void fijarPantalla(Activity activity) {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public static void liberarPantalla(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
