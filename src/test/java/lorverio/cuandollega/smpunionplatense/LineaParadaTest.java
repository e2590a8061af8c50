/*
 * Tests LineaParada, opened from a launcher intent. abrir waits for the line spinner to get its
 * adapter. consultar selects a line by its text, types a stop code, clicks consult, waits for the
 * progress dialog to close and returns the last toast. The tests cover a query that succeeds after
 * one busy answer, input checks, server error answers, an empty line table and, with map choice 1,
 * the arrival map and its markers.
 */
package lorverio.cuandollega.smpunionplatense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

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

import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import simulado.ServidorSimulado;

/**
 * La consulta por linea y codigo de parada (LineaParada, desde su lanzador) y el mapa de arribos.
 */
@RunWith(RobolectricTestRunner.class)
public class LineaParadaTest {

	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void iniciar() {
		Prueba.iniciarServidor();
		Prueba.iniciarMain();
		// Cleared after Main starts, as it is again after eliminarLineas in the second test.
		Main.arrayList_Lineas = null;
	}

	private String arribos() {
		// Built from the simbolo_adaptable resource rather than a literal, so it matches whatever
		// the resource holds.
		return "\n214 A " + context.getString(R.string.simbolo_adaptable) + " 5 min\n214 B 12 min\n";
	}

	private LineaParada abrir() {
		// The launcher intent is redirected to LineaParada.
		Intent lanzador = Prueba.lanzador().setClass(context, LineaParada.class);
		LineaParada pantalla = Robolectric.buildActivity(LineaParada.class, lanzador).setup().get();
		Spinner lineas = pantalla.findViewById(R.id.spinner_linea_parada);
		// The spinner's adapter is filled asynchronously; without this wait it would be null.
		Prueba.esperar(() -> lineas.getAdapter() != null);
		return pantalla;
	}

	/** Elige la linea, escribe el codigo y consulta; devuelve el ultimo aviso. */
	private String consultar(LineaParada pantalla, String linea, String parada) {
		// Reset before every query.
		Util.SavePreferences("FECHAHORAULTCONSULT", "0", context);
		Spinner lineas = pantalla.findViewById(R.id.spinner_linea_parada);
		for (int i = 0; i < lineas.getCount(); i++) {
			// No break: the last match wins, and if no item matches the selection is left as it
			// was.
			if (lineas.getItemAtPosition(i).equals(linea)) {
				lineas.setSelection(i);
			}
		}
		((EditText) pantalla.findViewById(R.id.editTextParada)).setText(parada);
		pantalla.findViewById(R.id.btnConsultar).performClick();
		Prueba.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void consultaLosArribosDeUnaLineaYParada() {
		Main.seleccion_codigoLinea = 3;
		LineaParada pantalla = abrir();
		Spinner lineas = pantalla.findViewById(R.id.spinner_linea_parada);
		assertEquals(Arrays.asList("214", "273", "OESTE"),
				Arrays.asList(lineas.getItemAtPosition(0), lineas.getItemAtPosition(1), lineas.getItemAtPosition(2)));

		// Con el servidor ocupado una vez, reintenta a los 30 s y termina con los arribos.
		ServidorSimulado.ocupado = 1;
		// The spaces are removed, so " 40 17 " is queried as "4017".
		consultar(pantalla, "214", " 40 17 ");
		Intent info = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(InfoArriboParada.class.getName(), info.getComponent().getClassName());
		assertEquals("4017", info.getStringExtra("textoParada"));
		assertEquals(arribos(), info.getStringExtra("textoArribo"));

		// Actualizar en InfoArriboParada consulta la misma linea
		InfoArriboParada arribos = Robolectric.buildActivity(InfoArriboParada.class, info).setup().get();
		Util.SavePreferences("FECHAHORAULTCONSULT", "0", context);
		// Cleared so the wait below ends only when the refresh stores a new result.
		Main.ListadoS = null;
		arribos.findViewById(R.id.activity_info_parada_boton_actualizar).performClick();
		Prueba.esperar(() -> Main.ListadoS != null);
		assertEquals("214", Main.ListadoS.get(0).getLinea());
	}

	@Test
	public void validaElCodigoYAvisaLasRespuestasDelServidor() {
		LineaParada pantalla = abrir();
		// An empty code gets the ingresarParada message.
		assertEquals(context.getString(R.string.ingresarParada), consultar(pantalla, "214", ""));
		assertEquals(context.getString(R.string.el_texto_supera_los_50_caracteres_),
				consultar(pantalla, "214", "12345678901234567890123456789012345678901234567890"));
		assertEquals(context.getString(R.string.paradainexistente), consultar(pantalla, "214", "9999"));
		assertEquals(context.getString(R.string.mensajeparadaerronea), consultar(pantalla, "OESTE", "4017"));
		assertEquals(context.getString(R.string.mensajedatosvacios), consultar(pantalla, "273", "4020"));
		// None of these queries started an activity.
		assertNull(shadowOf(pantalla).getNextStartedActivity());

		// Sin lineas guardadas no hay linea elegida.
		DatabaseManager.getInstance().eliminarLineas();
		Main.arrayList_Lineas = null;
		// With no lines stored, no line can be selected, so even a valid code gets the
		// ingresarParada message.
		assertEquals(context.getString(R.string.ingresarParada), consultar(abrir(), "214", "4017"));
	}

	@Test
	public void conMapaElegidoMuestraLosArribosYLasPosiciones() {
		// Map choice 1 sends the query result to InfoArriboParadaMapa.
		context.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putInt("mapa", 1).commit();
		LineaParada pantalla = abrir();
		consultar(pantalla, "214", "4017");
		Intent intent = shadowOf(pantalla).getNextStartedActivity();
		assertEquals(InfoArriboParadaMapa.class.getName(), intent.getComponent().getClassName());

		InfoArriboParadaMapa mapa = Robolectric.buildActivity(InfoArriboParadaMapa.class, intent).setup().get();
		assertEquals("4017", ((TextView) mapa.findViewById(R.id.activity_info_mapa_title)).getText().toString());
		assertEquals(arribos(), ((TextView) mapa.findViewById(R.id.activity_info_mapa_text)).getText().toString());
		// La parada y luego cada colectivo, como los marca el mapa cuando esta listo
		List<String> posiciones = new ArrayList<String>();
		// marcadores holds the stop first and then each bus, in the order the map marks them.
		for (MarkerOptions m : mapa.marcadores) {
			posiciones.add(m.getPosition().latitude + " " + m.getPosition().longitude);
		}
		// One stop and two buses, as latitude and longitude in that order.
		assertEquals(Arrays.asList("-34.9205 -57.9536", "-34.916 -57.949", "-34.91 -57.942"), posiciones);
	}
}
