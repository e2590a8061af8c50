/*
 * Tests the nearby-stops feature. Main's button checks permission and location, asks the simulated
 * server for stops near the last known position and opens ListaParadasCercanas; a row click then
 * fetches arrivals and opens InfoArriboParada. Location is faked through the LocationManager
 * shadow held in a field, with location and GPS enabled before each test. Stops pass between
 * screens in the static Main.arrayList_ParadasCercanas, which one test fills directly to skip the
 * search. Work finishes off the main thread, so steps are followed by Prueba.esperar.
 */
package lorverio.cuandollega.smpunionplatense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lorverio.cuandollega.smpunionplatense.clases.ParadaCercana;
import simulado.ServidorSimulado;

/**
 * Las paradas cercanas a la ubicacion del telefono y sus arribos.
 */
@RunWith(RobolectricTestRunner.class)
public class ParadasCercanasTest {

	private Context context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of the system location service; tests change it to pick the branch Main takes.
	 */
	private ShadowLocationManager ubicacion = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));

	@Before
	public void iniciar() {
		Prueba.iniciarServidor();
		// Location and GPS start on, so only the tests that turn them off see another branch.
		ubicacion.setLocationEnabled(true);
		ubicacion.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private void darPermisos() {
		// Grants both fine and coarse location; without them the button asks for permission
		// instead of searching.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private Intent tocarCercanas(Main main) {
		// Clearing old toasts makes the wait end on the result of this click, which is either a
		// started activity or a new toast.
		ShadowToast.reset();
		main.findViewById(R.id.main_linearLayaut_btn_paradasCercanas).performClick();
		Prueba.esperar(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		// Gives null when the click ended only in a toast, as in the case with no known position.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void tocarCercanasListaLasParadasMasCercanasYSusArribos() {
		darPermisos();
		Location junto4018 = new Location(LocationManager.GPS_PROVIDER);
		junto4018.setLatitude(-34.9213);
		junto4018.setLongitude(-57.9547);
		// An accuracy of 20 m must show up as the subtitle of the list screen.
		junto4018.setAccuracy(20);
		// This fix lies near stop 4018, which the rows below list first.
		ubicacion.setLastKnownLocation(LocationManager.GPS_PROVIDER, junto4018);
		Main main = Prueba.iniciarMain();

		Intent lista = tocarCercanas(main);
		assertEquals(ListaParadasCercanas.class.getName(), lista.getComponent().getClassName());
		ListaParadasCercanas cercanas = Robolectric.buildActivity(ListaParadasCercanas.class, lista).setup().get();
		assertEquals("Precisión de la ubicación: 20 m", ((Toolbar) cercanas.findViewById(R.id.miToolbar)).getSubtitle());
		ListView lv = cercanas.findViewById(android.R.id.list);
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are built straight from the adapter, each as description then title, to check
			// the order of all four stops.
			View fila = lv.getAdapter().getView(i, null, lv);
			filas.add(((TextView) fila.findViewById(R.id.iconrowparadas_txt_desc)).getText() + " "
					+ ((TextView) fila.findViewById(R.id.iconrowparadas_txt_title)).getText());
		}
		assertEquals(List.of("4018 CALLE 7 Y CALLE 51", "4017 CALLE 7 Y CALLE 50", "4019 CALLE 7 E IRIGOYEN", "4020 CALLE 12 Y CALLE 50"), filas);

		// Position 1 is stop 4017; the click fetches its arrivals before the arrivals screen is
		// started.
		lv.performItemClick(null, 1, 0);
		Prueba.esperar(() -> shadowOf(cercanas).peekNextStartedActivity() != null);
		Intent info = shadowOf(cercanas).getNextStartedActivity();
		assertEquals(InfoArriboParada.class.getName(), info.getComponent().getClassName());
		assertTrue(info.getBooleanExtra("viene_parada_cercana", false));
		assertEquals("4017\nCALLE 7 Y CALLE 50", info.getStringExtra("textoParada"));
		// The arrivals of both lines come in one text, one per line and led by a newline;
		// Actualizar below must bring back the same text.
		assertEquals("\n214 A ♿ 5 min\n273 A 8 min\n214 B 12 min\n", info.getStringExtra("textoArribo"));
		// Main.paradatmp keeps the stop chosen in the list.
		assertEquals("4017", Main.paradatmp.get_identificador());

		// Sin favorita (es de una sola linea); Actualizar vuelve a traer las dos lineas.
		InfoArriboParada arribos = Robolectric.buildActivity(InfoArriboParada.class, info).setup().get();
		assertEquals(View.GONE, arribos.findViewById(R.id.activity_info_boton_favoritos).getVisibility());
		// actualizar clears FECHAHORAULTCONSULT so the minimum wait does not block the refresh,
		// then waits until the button is enabled again.
		Prueba.actualizar(arribos);
		assertEquals("\n214 A ♿ 5 min\n273 A 8 min\n214 B 12 min\n", ((TextView) arribos.findViewById(R.id.activity_info_parada_text)).getText().toString());
	}

	@Test
	public void pidePermisoYUbicacionAntesDeBuscar() {
		Main main = Prueba.iniciarMain();

		// Sin permiso se pide, y si se niega se avisa.
		main.findViewById(R.id.main_linearLayaut_btn_paradasCercanas).performClick();
		// Without the permissions the click requests them instead of searching; code 123 ties the
		// request to onRequestPermissionsResult.
		ShadowActivity.PermissionsRequest pedido = shadowOf(main).getLastRequestedPermission();
		assertEquals(123, pedido.requestCode);
		assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), List.of(pedido.requestedPermissions));
		// The test delivers the denial itself, calling the callback with the same code and
		// permissions.
		main.onRequestPermissionsResult(123, pedido.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertEquals(context.getString(R.string.permiso_ubicacion), ShadowToast.getTextOfLatestToast());
		// Drops what was started so far, so tocarCercanas reads only what the next click starts.
		shadowOf(main).clearNextStartedActivities();

		// Con la ubicacion apagada se abre su configuracion.
		darPermisos();
		// With location off, the click opens the location settings screen and asks for GPS to be
		// turned on.
		ubicacion.setLocationEnabled(false);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tocarCercanas(main).getAction());
		assertEquals(context.getString(R.string.activar_gps), ShadowToast.getTextOfLatestToast());

		// Sin posicion conocida no se busca.
		ubicacion.setLocationEnabled(true);
		// Location on but no last known fix gives no activity and the ubicacion_no_devuelve toast.
		assertNull(tocarCercanas(main));
		assertEquals(context.getString(R.string.ubicacion_no_devuelve), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laParadaSinArribosOInexistenteOSinServidorAvisaYNoAbreNada() {
		// Fills the static list directly, so ListaParadasCercanas is built without a search, with
		// 9999 at position 0 and 5001 at position 1.
		Main.arrayList_ParadasCercanas = new ArrayList<ParadaCercana>();
		Main.arrayList_ParadasCercanas.add(new ParadaCercana("9999", "NO EXISTE", "CALLE 7 Y CALLE 50", ""));
		Main.arrayList_ParadasCercanas.add(new ParadaCercana("5001", "MONTEVIDEO Y 8", "MONTEVIDEO Y CALLE 8", "202"));
		// A precision of 1500 and GPS off must both appear in the subtitle below.
		Intent intent = new Intent(context, ListaParadasCercanas.class).putExtra("precision", 1500f).putExtra("isGPSEnable", false);
		ListaParadasCercanas cercanas = Robolectric.buildActivity(ListaParadasCercanas.class, intent).setup().get();
		assertEquals("Precisión de la ubicación: 1500 m (GPS apagado)", ((Toolbar) cercanas.findViewById(R.id.miToolbar)).getSubtitle());
		ListView lv = cercanas.findViewById(android.R.id.list);

		// 5001 es de otra empresa: la consulta de la empresa 449 no le da arribos.
		for (int aviso : new int[] { R.string.paradainexistente, R.string.mensajedatosvacios, R.string.mensajenoexisteconexion }) {
			// The server is stopped only in the last round, after the two answers that come from
			// it.
			if (aviso == R.string.mensajenoexisteconexion) {
				ServidorSimulado.detener();
			}
			ShadowToast.reset();
			// Round one clicks 9999, the unknown stop; rounds two and three click 5001, first
			// getting an empty answer and then no server.
			lv.performItemClick(null, aviso == R.string.paradainexistente ? 0 : 1, 0);
			Prueba.esperar(() -> ShadowToast.getLatestToast() != null);
			assertEquals(context.getString(aviso), ShadowToast.getTextOfLatestToast());
		}
		// None of the three rounds may open the arrivals screen.
		assertNull(shadowOf(cercanas).getNextStartedActivity());
	}

	@Test
	public void obtieneLasParadasCercanasDelServidorDeConfiguracion() {
		Main main = Prueba.iniciarMain();

		// 0 means the server answered and the list was filled, here with 4 stops near that point.
		assertEquals(0, main.obtenerParadasCercanas("-34.9205", "-57.9536"));
		assertEquals(4, Main.arrayList_ParadasCercanas.size());
		// Each stop carries its id, description, cross street and its lines joined by commas, here
		// 214 and OESTE.
		ParadaCercana p = Main.arrayList_ParadasCercanas.get(2);
		assertEquals("4019 7 E IRIGOYEN | CALLE 7 E IRIGOYEN | 214,OESTE",
				p.get_identificador() + " " + p.get_descripcion() + " | " + p.get_calleInterseccion() + " | " + p.get_linea());

		// Lejos de toda parada el servidor no responde "0|"; sin servidor tampoco.
		assertEquals(-1, main.obtenerParadasCercanas("0", "0"));
		ServidorSimulado.detener();
		// With no server the call also gives -1, and the list is left empty rather than keeping
		// the stops from the earlier call.
		assertEquals(-1, main.obtenerParadasCercanas("-34.9205", "-57.9536"));
		assertTrue(Main.arrayList_ParadasCercanas.isEmpty());
	}
}
