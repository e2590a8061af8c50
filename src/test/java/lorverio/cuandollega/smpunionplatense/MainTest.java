/*
 * Checks how Main starts with the simulated server: the first launch through the splash, the
 * once-a-day line download and its failure paths, and how often the splash comes back. It also
 * checks two helpers from clases, the ordering of lines and the wait between queries. State is
 * kept in the preference files MisPreferencias (FechaSplash, Fecha) and datos and in the
 * DatabaseManager singleton. Tests seed these before building Main to choose which start-up branch
 * runs.
 */
package lorverio.cuandollega.smpunionplatense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorverio.cuandollega.smpunionplatense.clases.Linea;
import lorverio.cuandollega.smpunionplatense.clases.Ordenar;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import simulado.ServidorSimulado;

/**
 * El arranque, la pantalla principal y la descarga diaria de lineas.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * The Robolectric application context; the preference reads and writes below go through it, so
	 * they see what Main stored.
	 */
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void iniciar() {
		Prueba.iniciarServidor();
	}

	@Test
	public void primerArranqueMuestraSplashYArmaLaPantalla() {
		Main main = Prueba.iniciarMain();

		assertEquals("Cuándo Llega", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
		assertEquals("Cargando Noticias..", ((TextView) main.findViewById(R.id.txtMarkesina)).getText().toString());
		Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
		assertTrue(menu.findItem(R.id.main_linearLayout_twiter).isVisible());
		assertTrue(menu.findItem(R.id.main_linearLayaut_sms).isVisible());
		assertFalse(menu.findItem(R.id.main_linearLayaut_puntos_recargas).isVisible());
		assertFalse(menu.findItem(R.id.main_linearLayaut_ayuda).isVisible());
		// LIMPIEZADB reads back as false after the first start; the default true passed here would
		// only come back if Main had never written the key.
		assertEquals("false", Util.LoadPreferences("LIMPIEZADB", "true", context));

		// El atajo de la consulta por voz se pide una sola vez.
		List<Intent> atajos = new ArrayList<Intent>();
		// Collects every INSTALL_SHORTCUT broadcast sent during start-up. Exactly one proves the
		// shortcut is asked for once, even though iniciarMain builds Main twice.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				atajos.add(i);
			}
		}
		assertEquals(1, atajos.size());
		// The inner intent of the shortcut must target ConsultaPorVoz, and ISBUSQVOZ set to true
		// marks the request as done.
		Intent atajo = atajos.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ConsultaPorVoz.class.getName(), atajo.getComponent().getClassName());
		assertEquals("true", Util.LoadPreferences("ISBUSQVOZ", "false", context));
	}

	@Test
	public void sinConexionLasPruebasDeConexionNoTrabanLaPantalla() {
		// A FechaSplash of now makes Main skip the splash, and a null active network makes the
		// connection checks fail, so their dialog stays up while they run.
		context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putLong("FechaSplash", System.currentTimeMillis()).commit();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Main.class, Prueba.lanzador()).setup();
		// Las seis pruebas, de un segundo cada una, corren aparte: el arranque termina antes.
		Dialog chequeo = ShadowDialog.getShownDialogs().get(0);
		// The dialog must still be showing right after setup, which proves setup returned before
		// the checks ended; esperar then lets them finish within its 45 s limit.
		assertTrue(chequeo.isShowing());
		Prueba.esperar(() -> !chequeo.isShowing());
	}

	@Test
	public void descargaLasLineasDeLaEmpresaUnaVezPorDia() {
		Prueba.iniciarMain();

		List<String> lineas = new ArrayList<String>();
		for (Linea l : DatabaseManager.getInstance().recuperarTodasLineas()) {
			lineas.add(l.get_descripcion());
		}
		// Only the set of descriptions is checked here, so it is sorted first; the order Ordenar
		// gives has its own test.
		lineas.sort(null);
		assertEquals(Arrays.asList("214", "273", "OESTE"), lineas);
		// A Fecha above 0 marks the download of the day as done.
		assertTrue(context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getLong("Fecha", 0) > 0);
	}

	@Test
	public void sinServidorAvisaYNoGuardaLaFecha() {
		// With the server stopped before start-up the download fails, and Fecha keeps its default
		// 0 so the next start tries again.
		ServidorSimulado.detener();
		Prueba.iniciarMain();

		assertEquals(context.getString(R.string.reintente_mas_tarde), ShadowToast.getTextOfLatestToast());
		assertEquals(0, context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getLong("Fecha", 0));
	}

	@Test
	public void empresaDesconocidaMuestraElMensajeDelServidor() {
		// Un arranque posterior, al dia siguiente, con una empresa sin lineas.
		Prueba.iniciarMain();
		// 25 hours back is more than a day, so this start downloads again; with now at 100000000
		// ms, Fecha becomes 10000000.
		long ayer = System.currentTimeMillis() - 25 * 3600000L;
		context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putLong("Fecha", ayer).commit();
		// Entity 999 has no lines on the simulated server, and the reply text carrying that number
		// is what the toast must show.
		context.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putString("entidad", "999").commit();
		// Drops the toasts from the first start, so the wait below ends only on a toast from this
		// start.
		ShadowToast.reset();
		Robolectric.buildActivity(Main.class, Prueba.lanzador()).setup();
		Prueba.esperar(() -> ShadowToast.getLatestToast() != null);

		assertTrue(ShadowToast.getTextOfLatestToast().contains("999"));
		// Fecha stays at yesterday and the lines from the first start are gone, so a failed answer
		// does not count as the download of the day.
		assertEquals(ayer, context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getLong("Fecha", 0));
		assertTrue(DatabaseManager.getInstance().recuperarTodasLineas().isEmpty());
	}

	@Test
	public void elSplashSeMuestraComoMuchoCadaDiezMinutos() {
		long ahora = System.currentTimeMillis();
		// Nine minutes since the last splash is under the ten-minute limit, so no activity is
		// started and Main stays open.
		context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putLong("FechaSplash", ahora - 9 * 60000).commit();
		Main main = Robolectric.buildActivity(Main.class, Prueba.lanzador()).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());

		// Eleven minutes is over the limit, so Main starts SplashScreenActivity and finishes
		// itself.
		context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putLong("FechaSplash", ahora - 11 * 60000).commit();
		main = Robolectric.buildActivity(Main.class, Prueba.lanzador()).setup().get();
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void ordenaPrimeroLasLineasNumericasPorValor() {
		ArrayList<Linea> lineas = new ArrayList<Linea>();
		// 2147483648 is Integer.MAX_VALUE plus one. "2" coming before "10" shows the comparison is
		// numeric, since as text "10" would come first.
		for (String d : new String[] { "OESTE", "273", "2147483648", "10", "A", "2" }) {
			lineas.add(new Linea(0, d, ""));
		}
		List<String> orden = new ArrayList<String>();
		for (Linea l : Ordenar.ordenarLineas(lineas)) {
			orden.add(l.get_descripcion());
		}
		// Un numero fuera del rango de int se ordena como texto.
		assertEquals(Arrays.asList("2", "10", "273", "2147483648", "A", "OESTE"), orden);
	}

	@Test
	public void esperaElTiempoMinimoEntreConsultas() {
		// With no FECHAHORAULTCONSULT stored, no wait remains.
		assertEquals(0, Util.tiempoRestanteParaConsultar(context));

		// Four seconds after the last query the wait left is about TIEMPO_ENTRE_CONSULTAS minus
		// 4000 ms; the lower bound of 5000 also needs the constant to be above 9000 ms.
		Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis() - 4000), context);
		long restante = Util.tiempoRestanteParaConsultar(context);
		assertTrue(restante > 5000 && restante <= Util.TIEMPO_ENTRE_CONSULTAS - 4000);

		// A last query exactly TIEMPO_ENTRE_CONSULTAS ago leaves 0 to wait at that boundary, not a
		// negative value.
		Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis() - Util.TIEMPO_ENTRE_CONSULTAS), context);
		assertEquals(0, Util.tiempoRestanteParaConsultar(context));
	}
}
