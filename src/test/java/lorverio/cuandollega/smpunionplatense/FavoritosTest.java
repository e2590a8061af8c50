package lorverio.cuandollega.smpunionplatense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lorverio.cuandollega.smpunionplatense.clases.Favoritos;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;
import simulado.ServidorSimulado;

/**
 * Las favoritas: guardarlas desde los arribos, su acceso directo y la lista de favoritas.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

	/**
	 * Each arrival line starts with a newline, and the text ends with one; the first arrival
	 * carries the ♿ mark.
	 */
	private static final String ARRIBOS_4017 = "\n214 A ♿ 5 min\n214 B 12 min\n";

	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void iniciar() {
		Prueba.iniciarServidor();
	}

	@Test
	public void guardaLaFavoritaYOfreceElAccesoDirecto() {
		Intent intentArribos = abrirArribos4017();
		InfoArriboParada arribos = Robolectric.buildActivity(InfoArriboParada.class, intentArribos).setup().get();
		arribos.findViewById(R.id.activity_info_boton_favoritos).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		guardar(dialogo, "CASA");

		// A successful save closes the naming dialog.
		assertFalse(dialogo.isShowing());
		assertEquals("CASA", DatabaseManager.getInstance().recuperarTodosFavoritos().get(0).get_nombre());
		// Saving sends a SELECCIONPARADA broadcast whose extra of the same name is "CLOSE".
		assertEquals("CLOSE", ultimoBroadcast("SELECCIONPARADA").getStringExtra("SELECCIONPARADA"));
		AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.crear_acceso_directo), shadowOf(pregunta).getMessage());

		Intent acceso = aceptarAtajo(pregunta);
		// Accepting the shortcut also finishes the arrival screen.
		assertTrue(arribos.isFinishing());
		assertEquals(AccesoDirecto.class.getName(), acceso.getComponent().getClassName());
		assertEquals("CASA", acceso.getStringExtra("nombreFav"));
		assertEquals("4017", acceso.getStringExtra("id"));
		assertEquals("214", acceso.getStringExtra("linea"));
		// The shortcut carries the same user id stored under "KEY_USERID".
		assertEquals(Util.LoadPreferences("KEY_USERID", "", context), acceso.getStringExtra("userId"));
		assertEquals(1, acceso.getIntExtra("codigoLineaGrupo", -1));
		assertEquals("CALLE 7", acceso.getStringExtra("calle"));
		assertEquals("CALLE 50", acceso.getStringExtra("interseccion"));

		// El nombre se compara sin espacios ni minusculas; nombre usado o vacio: el dialogo sigue.
		arribos = Robolectric.buildActivity(InfoArriboParada.class, intentArribos).setup().get();
		arribos.findViewById(R.id.activity_info_boton_favoritos).performClick();
		dialogo = ShadowDialog.getLatestDialog();
		// "casa " matches "CASA" once trimmed and compared without case, so the name counts as
		// used and the dialog stays open.
		guardar(dialogo, "casa ");
		assertEquals(context.getString(R.string.mismo_nombre_esta_en_fav), ShadowToast.getTextOfLatestToast());
		assertTrue(dialogo.isShowing());
		// Blank after trimming: the dialog asks for a name.
		guardar(dialogo, " ");
		assertEquals(context.getString(R.string.ingresar_nombre_favorita), ShadowToast.getTextOfLatestToast());
		assertTrue(dialogo.isShowing());
		// La misma parada y linea con otro nombre ya esta guardada: el dialogo se cierra.
		guardar(dialogo, "TRABAJO");
		assertEquals(context.getString(R.string.la_parada_ya_esta_en_fav), ShadowToast.getTextOfLatestToast());
		assertFalse(dialogo.isShowing());
		assertEquals(1, DatabaseManager.getInstance().recuperarTodosFavoritos().size());
	}

	@Test
	public void elAccesoDirectoMuestraActualizaYComparteLosArribos() {
		InfoArriboParada arribos = Robolectric.buildActivity(InfoArriboParada.class, abrirArribos4017()).setup().get();
		arribos.findViewById(R.id.activity_info_boton_favoritos).performClick();
		guardar(ShadowDialog.getLatestDialog(), "CASA");
		Intent acceso = aceptarAtajo(ShadowAlertDialog.getLatestAlertDialog());

		Util.SavePreferences("FECHAHORAULTCONSULT", "0", context);
		AccesoDirecto pantalla = Robolectric.buildActivity(AccesoDirecto.class, acceso).setup().get();
		TextView texto = pantalla.findViewById(R.id.tv_arribo);
		// The arrivals load in the background; the text view becomes visible when they arrive.
		Prueba.esperar(() -> texto.getVisibility() == View.VISIBLE);
		assertEquals("CASA", ((TextView) pantalla.findViewById(R.id.tv_nombre)).getText().toString());
		assertEquals("4017", ((TextView) pantalla.findViewById(R.id.tv_id)).getText().toString());
		// The stop label joins street and intersection with " Y ".
		assertEquals("CALLE 7 Y CALLE 50", ((TextView) pantalla.findViewById(R.id.tv_parada)).getText().toString());
		assertEquals(ARRIBOS_4017, texto.getText().toString());

		// Emptied so the wait below proves that a new answer was written.
		texto.setText("");
		Util.SavePreferences("FECHAHORAULTCONSULT", "0", context);
		pantalla.findViewById(R.id.btn_actualizar).performClick();
		Prueba.esperar(() -> texto.getText().toString().equals(ARRIBOS_4017));

		pantalla.findViewById(R.id.boton_compartir).performClick();
		// Sharing starts a chooser; the actual send intent is inside its EXTRA_INTENT.
		Intent elegir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent envio = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("4017\nCALLE 7 Y CALLE 50\n" + ARRIBOS_4017, envio.getStringExtra(Intent.EXTRA_TEXT));

		// Sin servidor, la actualizacion avisa que no hay conexion.
		ServidorSimulado.detener();
		Util.SavePreferences("FECHAHORAULTCONSULT", "0", context);
		pantalla.findViewById(R.id.btn_actualizar).performClick();
		Prueba.esperar(() -> context.getString(R.string.mensajenoexisteconexion).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void elAccesoDirectoSinArribosMuestraElTextoDelServidor() {
		Intent acceso = new Intent(context, AccesoDirecto.class).putExtra("nombreFav", "plaza").putExtra("id", "4020")
				.putExtra("linea", "273").putExtra("codigoLineaGrupo", 2);
		AccesoDirecto pantalla = Robolectric.buildActivity(AccesoDirecto.class, acceso).setup().get();
		Prueba.esperar(() -> "Sin datos".equals(ShadowToast.getTextOfLatestToast()));
		// The favourite's name is shown in upper case.
		assertEquals("PLAZA", ((TextView) pantalla.findViewById(R.id.tv_nombre)).getText().toString());
		// With no street or intersection, the stop label falls back to the proximos_arribos
		// string.
		assertEquals(context.getString(R.string.proximos_arribos), ((TextView) pantalla.findViewById(R.id.tv_parada)).getText().toString());

		// Al salir mientras espera para consultar, la consulta y su aviso terminan con la pantalla.
		Util.SavePreferences("FECHAHORAULTCONSULT", String.valueOf(System.currentTimeMillis()), context);
		ActivityController<AccesoDirecto> otra = Robolectric.buildActivity(AccesoDirecto.class, acceso).setup();
		Dialog aguarde = ShadowDialog.getLatestDialog();
		// Destroying the screen while it waits must also close that dialog.
		otra.pause().stop().destroy();
		assertFalse(aguarde.isShowing());
	}

	@Test
	public void laListaDeFavoritasConsultaLeeYAbreLosArribos() {
		Main main = Prueba.iniciarMain();
		DatabaseManager.getInstance().agregarFavoritos(new Favoritos(0, 1, 0, 0, "", "214", "4017", "", "", "", "CALLE 7", "CALLE 50", "CASA"));
		ListaFavoritos lista = abrirFavoritas(main);
		View fila = lista.getListAdapter().getView(0, null, lista.getListView());
		assertEquals("CASA", ((TextView) fila.findViewById(R.id.iconrowparadas_txt_title)).getText().toString());
		assertEquals("214", ((TextView) fila.findViewById(R.id.iconrowparadas_txt_descripcion)).getText().toString());
		assertEquals("4017", ((TextView) fila.findViewById(R.id.iconrowparadas_txt_desc)).getText().toString());

		// Set to another line so the assertions show that the click replaces it with the
		// favourite's line.
		Main.seleccion_codigoLinea = 2;
		Main.seleccion_descripcionLinea = "273";
		Util.SavePreferences("FECHAHORAULTCONSULT", "0", context);
		lista.getListView().performItemClick(fila, 0, 0);
		// The click starts a background query; peek leaves the intent queued, so the get below
		// still returns it.
		Prueba.esperar(() -> shadowOf(lista).peekNextStartedActivity() != null);
		Intent intent = shadowOf(lista).getNextStartedActivity();
		assertEquals(InfoArriboParada.class.getName(), intent.getComponent().getClassName());
		// The favourite's line code, 1, travels in VIENE_FAVORITO_CODIGOLINEA.
		assertEquals(1, intent.getIntExtra("VIENE_FAVORITO_CODIGOLINEA", -1));
		assertEquals("4017\nCALLE 7 Y CALLE 50", intent.getStringExtra("textoParada"));
		assertEquals(ARRIBOS_4017, intent.getStringExtra("textoArribo"));
		assertEquals("214", Main.seleccion_descripcionLinea);
		assertEquals("4017", Main.paradatmp.get_identificador());

		// The list reads the arrivals aloud once the engine reports success; onInit is triggered
		// by hand.
		ShadowTextToSpeech voz = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		voz.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(ARRIBOS_4017.toLowerCase(), voz.getLastSpokenText());

		// Al compartir, InfoArriboParada calla la lectura.
		InfoArriboParada arribos = Robolectric.buildActivity(InfoArriboParada.class, intent).setup().get();
		assertEquals(ARRIBOS_4017, ((TextView) arribos.findViewById(R.id.activity_info_parada_text)).getText().toString());
		arribos.findViewById(R.id.activity_info_boton_compartir).performClick();
		// The reader captured from the list is stopped by the share click on the arrival screen.
		assertTrue(voz.isStopped());
	}

	@Test
	public void sinFavoritasLaListaLoDice() {
		ListaFavoritos lista = abrirFavoritas(Prueba.iniciarMain());
		// With no favourites the adapter holds a single notice row.
		assertEquals(1, lista.getListAdapter().getCount());
		View fila = lista.getListAdapter().getView(0, null, lista.getListView());
		assertEquals(context.getString(R.string.no_existe_ninguna_favorita),
				((TextView) fila.findViewById(R.id.iconrowparadas_txt_title)).getText().toString());

		// Tocar el aviso no consulta nada, y silenciar sin lectura no falla.
		lista.getListView().performItemClick(fila, 0, 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Must not throw when nothing has been read aloud.
		ListaFavoritos.silenciar();
	}

	@Test
	public void verificaNombreYParadaDeLaFavorita() {
		DatabaseManager.init(context);
		DatabaseManager db = DatabaseManager.getInstance();
		db.agregarFavoritos(new Favoritos(0, 1, 0, 0, "", "214", "4017", "", "", "", "CALLE 7", "CALLE 50", "CASA"));

		// Returns 1 whenever the name is already used, even if line and stop also match; the next
		// call returns 1 for the name alone.
		assertEquals(1, db.VerificarExistenciaFavorito(1, "4017", "CASA"));
		assertEquals(1, db.VerificarExistenciaFavorito(2, "4020", "CASA"));
		// Returns 2 when line and stop match under another name.
		assertEquals(2, db.VerificarExistenciaFavorito(1, "4017", "TRABAJO"));
		// La misma parada en otra linea es otra favorita.
		assertEquals(0, db.VerificarExistenciaFavorito(2, "4017", "TRABAJO"));
	}

	/** Como ListaIntersecciones: linea 214, CALLE 7 y CALLE 50; en ListaParadas se toca la 4017; el intent de sus arribos. */
	private Intent abrirArribos4017() {
		Prueba.iniciarMain();
		Main.seleccion_codigoLinea = 1;
		Main.seleccion_descripcionLinea = "214";
		Main.seleccion_descripcionCalle = "CALLE 7";
		Main.seleccion_descripcionInterseccion = "CALLE 50";
		// The first stop this call returns must be 4017, which the click below selects.
		Main.arrayList_ParadasTmp = ServicioWebSoap.SWRecuperarParadasPorLineaCalleEInterseccion(1, 10, 50);
		assertEquals("4017", Main.arrayList_ParadasTmp.get(0).get_identificador());
		ListaParadas paradas = Robolectric.buildActivity(ListaParadas.class).setup().get();
		// The list handles the click by position, so a null view is enough.
		paradas.getListView().performItemClick(null, 0, 0);
		// The click starts a background query; peek leaves the intent queued for the get below.
		Prueba.esperar(() -> shadowOf(paradas).peekNextStartedActivity() != null);
		return shadowOf(paradas).getNextStartedActivity();
	}

	private ListaFavoritos abrirFavoritas(Main main) {
		main.findViewById(R.id.main_linearLayaut_btn_favoritas).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ListaFavoritos.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ListaFavoritos.class, intent).setup().get();
	}

	private void guardar(Dialog dialogo, String nombre) {
		((EditText) dialogo.findViewById(R.id.editText1)).setText(nombre);
		dialogo.findViewById(R.id.buttonAgregar).performClick();
	}

	/** "Si" a la pregunta del acceso directo; devuelve el intent que abre el atajo. */
	private Intent aceptarAtajo(AlertDialog pregunta) {
		pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the button handler, which sends the shortcut broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		Intent atajo = ultimoBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
		// Checks the name "CASA", so this helper fits only favourites saved under that name.
		assertEquals("CASA", atajo.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		return atajo.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	}

	private Intent ultimoBroadcast(String accion) {
		List<Intent> enviados = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Searches from the newest broadcast back, so a repeated action returns its latest intent.
		for (int i = enviados.size() - 1; i >= 0; i--) {
			if (accion.equals(enviados.get(i).getAction())) {
				return enviados.get(i);
			}
		}
		// Fails the calling test with the action name when no such broadcast was sent.
		throw new AssertionError("sin broadcast " + accion);
	}
}
