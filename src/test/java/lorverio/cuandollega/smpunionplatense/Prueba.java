package lorverio.cuandollega.smpunionplatense;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import lorverio.cuandollega.smpunionplatense.clases.Util;
import simulado.ServidorSimulado;

/**
 * Ayudas de las pruebas: el servidor simulado, la espera de las tareas en segundo plano y el
 * arranque de Main como lo hace el lanzador.
 */
public class Prueba {

	public static void iniciarServidor() {
		ServidorSimulado.iniciar(Integer.getInteger("http.proxyPort"));
	}

	/**
	 * Deja correr el hilo principal hasta que se cumpla la condicion (45 s como maximo: un servidor
	 * ocupado hace esperar 30 s antes de reintentar).
	 */
	public static void esperar(BooleanSupplier condicion) {
		long limite = System.currentTimeMillis() + 45000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > limite) {
				throw new AssertionError("la condicion no se cumplio a tiempo");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Primer arranque: Main abre el splash, el splash vuelve a abrir Main, y se espera a que
	 * termine la descarga de lineas.
	 */
	public static Main iniciarMain() {
		Main primero = Robolectric.buildActivity(Main.class, lanzador()).setup().get();
		Intent splash = shadowOf(primero).getNextStartedActivity();
		SplashScreenActivity pantalla = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Main main = Robolectric.buildActivity(Main.class, shadowOf(pantalla).getNextStartedActivity()).setup().get();
		esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/**
	 * Toca Actualizar en la pantalla de arribos, sin la espera entre consultas, y espera el
	 * resultado.
	 */
	public static void actualizar(InfoArriboParada info) {
		Util.SavePreferences("FECHAHORAULTCONSULT", "0", info);
		info.findViewById(R.id.activity_info_parada_boton_actualizar).performClick();
		esperar(() -> info.findViewById(R.id.activity_info_parada_boton_actualizar).isEnabled());
	}

	public static Intent lanzador() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}
}
