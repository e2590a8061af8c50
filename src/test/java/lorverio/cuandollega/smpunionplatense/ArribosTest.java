/*
 * Robolectric tests that drive the screens from line selection to a stop's arrivals against a
 * simulated server, checking list rows, toasts, dialogs and Main's static selection state. Helpers
 * move between activities by taking the Intent the current screen started and building the next
 * activity from it, so each step must first have started the expected screen. Several tests set
 * Main's static fields directly instead of navigating, so the order of those assignments within a
 * test matters. Loss of network is simulated through the ConnectivityManager shadow, and server
 * failure through ServidorSimulado.
 */
package lorverio.cuandollega.smpunionplatense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lorverio.cuandollega.smpunionplatense.clases.Parada;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;
import simulado.ServidorSimulado;

/**
 * De una linea a los arribos de una parada (Lineas, Calles, Intersecciones, Paradas) y la
 * pantalla de arribos.
 */
@RunWith(RobolectricTestRunner.class)
public class ArribosTest {

	/**
	 * Application context used to read string resources and preferences and to reach the
	 * connectivity service.
	 */
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void iniciar() {
		// Runs before every test, including those that stop ServidorSimulado part way through.
		Prueba.iniciarServidor();
	}

	@Test
	public void deLaLineaALaParadaMuestraSusArribos() {
		Main main = Prueba.iniciarMain();
		// Clicking the line button must start ListaLineas; siguiente asserts that and builds the
		// screen.
		main.findViewById(R.id.main_linearLayaut_btn_linea).performClick();
		ListaLineas lineas = siguiente(main, ListaLineas.class);
		// Rows are compared in order, so any change in ordering makes this fail.
		assertEquals(Arrays.asList("214", "273", "OESTE"), filas(lineas));

		tocar(lineas, 0);
		ListaCalles calles = siguiente(lineas, ListaCalles.class);
		// Streets load asynchronously, so the test waits until the adapter has rows before reading
		// them.
		Prueba.esperar(() -> calles.getListAdapter().getCount() > 0);
		assertEquals(Arrays.asList("CALLE 7", "CALLE 12"), filas(calles));

		tocar(calles, 0);
		ListaIntersecciones intersecciones = siguiente(calles, ListaIntersecciones.class);
		Prueba.esperar(() -> intersecciones.getListAdapter().getCount() > 0);
		assertEquals(Arrays.asList("CALLE 50", "CALLE 51", "IRIGOYEN"), filas(intersecciones));

		tocar(intersecciones, 0);
		// Choosing an intersection stores the selection in Main's static fields and finishes the
		// screen; both are checked next.
		Prueba.esperar(() -> intersecciones.isFinishing());
		// Codes 1, 10 and 50 belong to the rows tapped at position 0 in each list.
		assertEquals(Arrays.asList(1, "214", 10, "CALLE 7", 50, "CALLE 50"), Arrays.asList(Main.seleccion_codigoLinea,
				Main.seleccion_descripcionLinea, Main.seleccion_codigoCalle, Main.seleccion_descripcionCalle,
				Main.seleccion_codigoInter, Main.seleccion_descripcionInterseccion));
		ListaParadas paradas = siguiente(intersecciones, ListaParadas.class);

		tocar(paradas, 0);
		// Tapping a stop starts InfoArriboParada only after an asynchronous lookup, hence the wait
		// on the next started activity.
		Prueba.esperar(() -> shadowOf(paradas).peekNextStartedActivity() != null);
		InfoArriboParada info = siguiente(paradas, InfoArriboParada.class);
		// The title is the stop id, a newline, then street and intersection joined with " Y ".
		assertEquals("4017\nCALLE 7 Y CALLE 50", texto(info, R.id.activity_info_parada_title));
		// The body has the same shape as Util.textoArribos: a blank first line, then one row per
		// bus, with the adapted symbol only on the bus flagged as adapted.
		assertEquals("\n214 A ♿ 5 min\n214 B 12 min\n", texto(info, R.id.activity_info_parada_text));

		// reloj reads the first fragment page, which shows the first arrival.
		assertEquals("214 A 5 min", reloj(info));
	}

	@Test
	public void interseccionSinParadasVuelveALaMismaLineaYCalle() {
		// Starts directly at ListaCalles with line code 1 and description 214, skipping Main.
		ListaCalles calles = Robolectric.buildActivity(ListaCalles.class, new Intent()
				.putExtra("CODIGOLINEA", 1).putExtra("DESCRIPCIONLINEA", "214")).setup().get();
		Prueba.esperar(() -> calles.getListAdapter().getCount() > 0);
		tocar(calles, 1);
		ListaIntersecciones intersecciones = siguiente(calles, ListaIntersecciones.class);
		Prueba.esperar(() -> intersecciones.getListAdapter().getCount() > 0);
		// Position 1 under CALLE 12 is DIAGONAL 73, the intersection with no stops in the
		// simulated data.
		tocar(intersecciones, 1);
		Prueba.esperar(() -> intersecciones.isFinishing());
		ListaParadas paradas = siguiente(intersecciones, ListaParadas.class);

		assertEquals("No existen paradas", ShadowToast.getTextOfLatestToast());
		// With no stops, ListaParadas finishes itself and starts ListaIntersecciones again, marked
		// with backPressed.
		assertTrue(paradas.isFinishing());
		Intent vuelta = shadowOf(paradas).peekNextStartedActivity();
		assertEquals("backListaParada", vuelta.getStringExtra("backPressed"));
		ListaIntersecciones otra = siguiente(paradas, ListaIntersecciones.class);
		Prueba.esperar(() -> otra.getListAdapter().getCount() > 0);
		assertEquals(Arrays.asList("CALLE 50", "DIAGONAL 73"), filas(otra));
		assertEquals("214 - CALLE 12", ((Toolbar) otra.findViewById(R.id.miToolbar)).getSubtitle());
	}

	@Test
	public void listasSinDatosOSinServidorAvisan() {
		String aviso = context.getString(R.string.mensajenopodemosrecuperarlainformacion);
		// Line code 99 returns no streets, so the generic could-not-retrieve toast appears and the
		// list stays empty.
		ListaCalles calles = Robolectric.buildActivity(ListaCalles.class, new Intent()
				.putExtra("CODIGOLINEA", 99).putExtra("DESCRIPCIONLINEA", "99")).setup().get();
		// ShadowToast keeps only the latest toast, so the wait polls its text until the
		// asynchronous load posts the notice.
		Prueba.esperar(() -> aviso.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, calles.getListAdapter().getCount());

		// La linea 214 no pasa por AVENIDA 1.
		ShadowToast.reset();
		Main.seleccion_codigoLinea = 1;
		Main.seleccion_codigoCalle = 12;
		// Built without extras, so it reads line and street from Main's static fields set just
		// above.
		ListaIntersecciones ninguna = Robolectric.buildActivity(ListaIntersecciones.class).setup().get();
		Prueba.esperar(() -> aviso.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ninguna.getListAdapter().getCount());

		// Sin servidor al buscar las paradas, ListaParadas muestra el aviso y vuelve.
		Main.seleccion_codigoCalle = 10;
		ListaIntersecciones intersecciones = Robolectric.buildActivity(ListaIntersecciones.class).setup().get();
		Prueba.esperar(() -> intersecciones.getListAdapter().getCount() > 0);
		// The server is stopped only after the intersections have loaded, so just the stop lookup
		// fails.
		ServidorSimulado.detener();
		tocar(intersecciones, 0);
		Prueba.esperar(() -> intersecciones.isFinishing());
		ListaParadas paradas = siguiente(intersecciones, ListaParadas.class);
		assertEquals(aviso, ShadowToast.getTextOfLatestToast());
		// On failure, ListaParadas returns to ListaIntersecciones rather than to Main.
		assertEquals(ListaIntersecciones.class.getName(),
				shadowOf(paradas).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void actualizarMuestraLosArribosOElEstado() {
		// The controller is kept so the same screen can be recreated later in this test.
		ActivityController<InfoArriboParada> pantalla = Robolectric.buildActivity(InfoArriboParada.class, consultar("4017", 1, "CALLE 50")).setup();
		InfoArriboParada info = pantalla.get();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be put back after the offline check.
		NetworkInfo red = cm.getActiveNetworkInfo();
		// A null active network simulates no connection; the body then shows the no-connection
		// message instead of arrivals.
		shadowOf(cm).setActiveNetworkInfo(null);
		Prueba.actualizar(info);
		assertEquals(context.getString(R.string.mensajenoexisteconexion), texto(info, R.id.activity_info_parada_text));

		// Con el servidor ocupado una vez, reintenta a los 30 s y termina con los arribos.
		shadowOf(cm).setActiveNetworkInfo(red);
		ServidorSimulado.ocupado = 1;
		Prueba.actualizar(info);
		assertEquals("\n214 A ♿ 5 min\n214 B 12 min\n", texto(info, R.id.activity_info_parada_text));

		// La pagina del primer arribo se vuelve a crear con la pantalla.
		info = pantalla.recreate().get();
		assertEquals("214 A 5 min", reloj(info));

		// La linea 273 no tiene colectivos hacia la parada 4020.
		Main.paradatmp = new Parada(0, "12 Y 50", "4020", "CALLE 12", "CALLE 50", "", 2);
		Main.seleccion_codigoLinea = 2;
		Prueba.actualizar(info);
		assertEquals(context.getString(R.string.mensajesindatosdisponibles), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void compartirSilenciarYPedirValoracion() {
		// A stored count of 49 means the first opening below shows no prompt while the second one
		// does, as the assertions at each step check.
		context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putInt("cuentaParaValorar", 49).commit();
		Intent intent = consultar("4017", 1, "CALLE 50");
		InfoArriboParada info = Robolectric.buildActivity(InfoArriboParada.class, intent).setup().get();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		info.findViewById(R.id.activity_info_boton_compartir).performClick();
		// Sharing starts a chooser, and the text to share travels inside its EXTRA_INTENT.
		Intent enviado = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Shared text is the title, a newline, then the same arrival body the screen shows.
		assertEquals("4017\nCALLE 7 Y CALLE 50\n\n214 A ♿ 5 min\n214 B 12 min\n", enviado.getStringExtra(Intent.EXTRA_TEXT));

		ImageButton sonido = info.findViewById(R.id.activity_info_parada_bboton_sonido);
		sonido.performClick();
		// One click switches the sound button to the off icon, checked through the drawable's
		// resource id.
		assertEquals(R.drawable.sonido_off_60, shadowOf(sonido.getDrawable()).getCreatedFromResId());

		// La apertura numero 50 con arribos pide la valoracion.
		Robolectric.buildActivity(InfoArriboParada.class, intent).setup();
		AlertDialog valoracion = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(valoracion.isShowing());
		assertEquals(context.getString(R.string.titulo_valoracion), shadowOf(valoracion).getMessage());
	}

	@Test
	public void estadosDeLaRespuestaDeArribos() {
		assertEquals("-9", ServicioWebSoap.SWRecuperarProximosArribos("4020", 2, "LA PLATA").get(0).getLinea());
		assertEquals("-4", ServicioWebSoap.SWRecuperarProximosArribos("9999", 1, "LA PLATA").get(0).getLinea());
		assertEquals("-3", ServicioWebSoap.SWRecuperarProximosArribos("4025", 1, "LA PLATA").get(0).getLinea());

		// Desde la lista de paradas, "Sin datos" avisa y no abre los arribos.
		Main.seleccion_descripcionCalle = "CALLE 12";
		Main.seleccion_descripcionInterseccion = "CALLE 50";
		Main.seleccion_codigoLinea = 2;
		// A prepared one-stop list replaces navigation, so ListaParadas opens directly on stop
		// 4020.
		Main.arrayList_ParadasTmp = new ArrayList<Parada>(Arrays.asList(new Parada(8, "4020", "12 Y 50")));
		ListaParadas paradas = Robolectric.buildActivity(ListaParadas.class).setup().get();
		tocar(paradas, 0);
		Prueba.esperar(() -> context.getString(R.string.mensajedatosvacios).equals(ShadowToast.getTextOfLatestToast()));
		// A null next activity shows that the no-data reply does not open InfoArriboParada.
		assertNull(shadowOf(paradas).getNextStartedActivity());
	}

	@Test
	public void elTituloUneCalleEInterseccionConEOY() {
		Intent intent = consultar("4019", 1, "IRIGOYEN");
		// Because IRIGOYEN starts with I, the join word is E, the same rule ProcesaRecursos
		// applies.
		assertEquals("4019\nCALLE 7 E IRIGOYEN", intent.getStringExtra("textoParada"));
	}

	/**
	 * Toca la parada en ListaParadas, con la linea, CALLE 7 y la interseccion elegidas, y devuelve
	 * el pedido con que abre InfoArriboParada.
	 */
	private Intent consultar(String parada, int codigoLinea, String interseccion) {
		// Only the fields ListaParadas reads are set; the street is fixed at CALLE 7 and the line
		// description at 214 whatever code is passed.
		Main.seleccion_codigoLinea = codigoLinea;
		Main.seleccion_descripcionLinea = "214";
		Main.seleccion_descripcionCalle = "CALLE 7";
		Main.seleccion_descripcionInterseccion = interseccion;
		Main.arrayList_ParadasTmp = new ArrayList<Parada>(Arrays.asList(new Parada(1, parada, "")));
		ListaParadas paradas = Robolectric.buildActivity(ListaParadas.class).setup().get();
		tocar(paradas, 0);
		// The tap triggers an asynchronous lookup, so the wait uses peek, and
		// getNextStartedActivity then removes the intent from the queue.
		Prueba.esperar(() -> shadowOf(paradas).peekNextStartedActivity() != null);
		return shadowOf(paradas).getNextStartedActivity();
	}

	private static String reloj(InfoArriboParada info) {
		// Runs pending main-looper tasks so the fragment pages exist before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first fragment is read, and it holds the first arrival.
		View pagina = info.getSupportFragmentManager().getFragments().get(0).getView();
		return ((TextView) pagina.findViewById(R.id.reloj_linea)).getText() + " "
				+ ((TextView) pagina.findViewById(R.id.reloj_bandera)).getText() + " "
				+ ((TextView) pagina.findViewById(R.id.reloj_arribo)).getText();
	}

	private static <T extends Activity> T siguiente(Activity actual, Class<T> clase) {
		// Consumes the started intent, so calling siguiente twice for one start fails on a null
		// intent.
		Intent intent = shadowOf(actual).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, intent).setup().get();
	}

	private static void tocar(ListActivity pantalla, int posicion) {
		// A null view still reaches the list's item click listener with the given position.
		pantalla.getListView().performItemClick(null, posicion, 0);
	}

	private static List<String> filas(ListActivity pantalla) {
		List<String> filas = new ArrayList<String>();
		ListAdapter adaptador = pantalla.getListAdapter();
		for (int i = 0; i < adaptador.getCount(); i++) {
			// Each row is created through getView with no recycled view and cast to TextView, so
			// rows built from any other view type would fail here.
			filas.add(((TextView) adaptador.getView(i, null, pantalla.getListView())).getText().toString());
		}
		return filas;
	}

	private static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}
}
