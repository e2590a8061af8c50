/*
 * Drives the route list screen against the simulated server. Main is started through Prueba, and
 * the intent from its button is replayed into a real ListaLineaRecorridos. Each list click is then
 * followed by polling the main looper until the dialogs settle. Three outcomes are checked in
 * order: points shown, an empty answer and a stopped server, so the server may be stopped only
 * after the first two clicks.
 */
package lorverio.cuandollega.smpunionplatense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import lorverio.cuandollega.smpunionplatense.clases.Linea;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import simulado.ServidorSimulado;

/**
 * Los recorridos de las lineas, desde el boton Recorridos de Main.
 */
@RunWith(RobolectricTestRunner.class)
public class ListaLineaRecorridosTest {

	@Before
	public void iniciar() {
		// Each test starts with the simulated server listening on the port taken from the
		// http.proxyPort system property.
		Prueba.iniciarServidor();
	}

	@Test
	public void muestraLosPuntosDelRecorridoDeLaLineaElegida() {
		Main main = Prueba.iniciarMain();
		// Added after the download, this line has no points on the server and is expected at
		// position 3, the item clicked further down.
		DatabaseManager.getInstance().agregarLinea(new Linea(99, "SIN RECORRIDO", ""));
		main.findViewById(R.id.main_linearLayaut_btn_parada).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ListaLineaRecorridos pantalla = Robolectric.buildActivity(ListaLineaRecorridos.class, intent).setup().get();
		ListView lista = pantalla.getListView();
		assertEquals(Arrays.asList("214", "273", "OESTE"),
				Arrays.asList(lista.getItemAtPosition(0), lista.getItemAtPosition(1), lista.getItemAtPosition(2)));

		shadowOf(lista).performItemClick(0);
		// A progress dialog is up while the route loads; waiting until the latest dialog is no
		// longer one keeps the message check from reading the spinner.
		Prueba.esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog recorrido = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Terminal Norte (-34.9, -57.93)\n7 y 50 (-34.9205, -57.9536)\n"
				+ "12 y 50 (-34.9245, -57.959)\nTerminal Sur (-34.94, -57.98)\n",
				shadowOf(recorrido).getMessage().toString());

		// Una linea sin puntos, y sin respuesta del servidor
		shadowOf(lista).performItemClick(3);
		Prueba.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mensajedatosvacios), ShadowToast.getTextOfLatestToast());

		// Stopping the server turns the next click into a connection failure, which gives a
		// different toast from the empty answer above.
		ServidorSimulado.detener();
		shadowOf(lista).performItemClick(1);
		Prueba.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mensajenopodemosrecuperarlainformacion),
				ShadowToast.getTextOfLatestToast());
	}
}
