/*
 * Tests ConsultaPorVoz, opened through the shortcut that Main installs. iniciar starts Main, takes
 * the inner intent of its INSTALL_SHORTCUT broadcast and registers a fake speech recognizer. decir
 * opens the screen from that shortcut and checks that it asked for recognition. It then answers
 * with one phrase and waits for the activity to finish. Each test then inspects the started
 * activity or the last toast.
 */
package lorverio.cuandollega.smpunionplatense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import simulado.ServidorSimulado;

/**
 * La consulta por voz que abre el acceso directo pedido por Main.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultaPorVozTest {

	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stays null if Main sent no INSTALL_SHORTCUT broadcast.
	 */
	private Intent atajo;

	@Before
	public void iniciar() {
		Prueba.iniciarServidor();
		Prueba.iniciarMain();
		// Keeps the last matching broadcast when there are several.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				atajo = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			}
		}
		// Un reconocedor de voz que atiende el pedido.
		ResolveInfo reconocedor = new ResolveInfo();
		reconocedor.activityInfo = new ActivityInfo();
		reconocedor.activityInfo.packageName = "reconocedor.example";
		reconocedor.activityInfo.name = "Reconocedor";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), reconocedor);
		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, so the recognizer registered above is what lets the request
		// through; removing it later exercises the no-recognizer path.
		shadowOf(app).checkActivities(true);
	}

	/** Abre la consulta con el acceso directo y responde al reconocedor con la frase. */
	private ConsultaPorVoz decir(String frase) {
		ConsultaPorVoz voz = Robolectric.buildActivity(ConsultaPorVoz.class, atajo).setup().get();
		Intent pedido = shadowOf(voz).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, pedido.getAction());
		// The recognizer's result is a list with a single candidate phrase.
		Intent respuesta = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(frase)));
		shadowOf(voz).receiveResult(pedido, Activity.RESULT_OK, respuesta);
		// The activity handles the result in the background, so the test waits until it finishes.
		Prueba.esperar(() -> voz.isFinishing());
		return voz;
	}

	@Test
	public void abreLosArribosDeLaParadaYLosDice() {
		Intent info = shadowOf(decir("Línea 214 parada 4017")).getNextStartedActivity();

		assertEquals(InfoArriboParada.class.getName(), info.getComponent().getClassName());
		// The "proceso" extra is expected to be 4 for a voice query.
		assertEquals(4, info.getIntExtra("proceso", 0));
		assertEquals("4017", info.getStringExtra("textoParada"));
		// Two arrivals at stop 4017; the first is marked with ♿ on screen.
		assertEquals("\n214 A ♿ 5 min\n214 B 12 min\n", info.getStringExtra("textoArribo"));
		// The spoken version drops the symbol, lists each line with its minutes and ends each
		// entry with a period.
		String msjVoz = "Parada 4017: línea 214 A, 5 min. línea 214 B, 12 min.";
		assertEquals(msjVoz, info.getStringExtra("msjVoz"));
		// The voice query also leaves the chosen line code and stop in Main's static fields.
		assertEquals(1, Main.seleccion_codigoLinea);
		assertEquals("4017", Main.paradatmp.get_identificador());

		InfoArriboParada pantalla = Robolectric.buildActivity(InfoArriboParada.class, info).setup().get();
		// El motor de voz queda listo.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The shadow engine never initialises by itself, so onInit is called by hand; the screen
		// then speaks msjVoz in lower case.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(msjVoz.toLowerCase(), tts.getLastSpokenText());
		assertEquals(View.VISIBLE, pantalla.findViewById(R.id.activity_info_parada_bboton_sonido).getVisibility());
		assertEquals(info.getStringExtra("textoArribo"), ((TextView) pantalla.findViewById(R.id.activity_info_parada_text)).getText().toString());
	}

	@Test
	public void avisaLoQueNoPuedeConsultar() {
		// Sin parada, o con una linea que no esta guardada, no se consulta.
		Main.ListadoS = null;
		decir("línea 214");
		assertEquals(app.getString(R.string.busq_voz_no_entendida), ShadowToast.getTextOfLatestToast());
		decir("línea 999 parada 4017");
		assertEquals(app.getString(R.string.busq_voz_linea_no_guardada, "999"), ShadowToast.getTextOfLatestToast());
		assertNull(Main.ListadoS);

		// Los estados del servidor.
		String[][] casos = { { "línea 214 parada 9999", "paradainexistente" }, { "línea 214 parada 4025", "mensajeparadaerronea" },
				{ "línea 273 parada 4020", "mensajesindatosdisponibles" } };
		for (String[] caso : casos) {
			// None of these answers starts an activity.
			assertNull(shadowOf(decir(caso[0])).getNextStartedActivity());
			int id = app.getResources().getIdentifier(caso[1], "string", app.getPackageName());
			assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
		}
		ServidorSimulado.detener();
		decir("línea 214 parada 4017");
		assertEquals(app.getString(R.string.mensajenoexisteconexion), ShadowToast.getTextOfLatestToast());

		// Sin reconocedor de voz.
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), "reconocedor.example");
		// Without a recognizer the screen shows a toast and finishes straight away, without asking
		// for speech.
		ConsultaPorVoz voz = Robolectric.buildActivity(ConsultaPorVoz.class, atajo).setup().get();
		assertEquals(app.getString(R.string.busq_voz_sin_reconocedor), ShadowToast.getTextOfLatestToast());
		assertTrue(voz.isFinishing());
	}
}
