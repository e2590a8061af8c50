/*
 * Fires each item of Main's navigation drawer through the menu and reads the intent Main starts.
 * Where the content must be checked, it builds the target activity from that intent. Every test
 * begins from a full Main start-up with the simulated server, and iniciar sets the main and menu
 * fields fresh each time. The last test sends the broadcast Main listens for and checks the toasts
 * it shows.
 */
package lorverio.cuandollega.smpunionplatense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lorverio.cuandollega.smpunionplatense.clases.Util;

/**
 * Los items del menu lateral de Main y su receptor de mensajes.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuLateralTest {

	private Application app = RuntimeEnvironment.getApplication();
	private Main main;
	private Menu menu;

	@Before
	public void iniciar() {
		Prueba.iniciarServidor();
		main = Prueba.iniciarMain();
		menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
	}

	/**
	 * Fires a drawer item and pops the next activity Main started, or null if it started none;
	 * popping keeps a later call from seeing this intent again.
	 */
	private Intent tocar(int id) {
		menu.performIdentifierAction(id, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void cadaItemAbreLoSuyo() {
		Acercade acercade = Robolectric.buildActivity(Acercade.class, tocar(R.id.main_linearLayaut_acercade)).setup().get();
		assertEquals("2.2", ((TextView) acercade.findViewById(R.id.acercade_codigoversion)).getText().toString());
		acercade.findViewById(R.id.acercade_urlsitioweb).performClick();
		assertEquals("http://cuandollega.example/", shadowOf(acercade).getNextStartedActivity().getDataString());

		// Compartir abre el selector desde el contexto de la aplicacion.
		menu.performIdentifierAction(R.id.main_linearLayaut_compartir, 0);
		// The share chooser is started from the application rather than from Main, so it is read
		// from the application's shadow.
		Intent selector = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent compartir = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Util.URL_COMPARTIR_APP, compartir.getStringExtra(Intent.EXTRA_TEXT));

		Intent sms = tocar(R.id.main_linearLayaut_sms);
		assertEquals("sms:5550001111", sms.getDataString());
		assertEquals("TUP - L108 p2001", sms.getStringExtra("sms_body"));

		// With the messaging app not installed, the item falls back to its web address and shows a
		// toast saying the app is missing.
		assertEquals("https://api.whatsapp.com/send?phone=+15550002222&text=Consulta:", tocar(R.id.main_drawer_consultas).getDataString());
		assertEquals("WhatsApp no está instalado", ShadowToast.getTextOfLatestToast());

		int[] items = { R.id.main_linearLayout_twiter, R.id.main_linearLayout_twiter2 };
		int[] direcciones = { R.string.link1, R.string.link2 };
		// Both items open TwitterWeb, and each must load the URL held in its own string resource.
		for (int i = 0; i < 2; i++) {
			TwitterWeb twitter = Robolectric.buildActivity(TwitterWeb.class, tocar(items[i])).setup().get();
			WebView web = (WebView) twitter.findViewById(R.id.twitter_webview);
			assertEquals(app.getString(direcciones[i]), shadowOf(web).getLastLoadedUrl());
		}
		FormularioGoogleWeb formulario = Robolectric.buildActivity(FormularioGoogleWeb.class, tocar(R.id.main_drawer_formulario_google)).setup().get();
		WebView web = (WebView) formulario.findViewById(R.id.formulario_webview);
		assertEquals(app.getString(R.string.url_formulario), shadowOf(web).getLastLoadedUrl());

		assertEquals(ConfiguracionMapa.class.getName(), tocar(R.id.main_linearLayaut_configuracion).getComponent().getClassName());
		// Puntos de recarga y ayuda: ver MainTest.
		assertFalse(menu.findItem(R.id.main_linearLayaut_btn_denuncias).isVisible());
	}

	@Test
	public void smsSinAplicacionAvisaYConsultasAbreWhatsAppInstalado() {
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		// Registering the package makes the consultas item use the app's own scheme instead of the
		// web fallback checked in the other test.
		shadowOf(app.getPackageManager()).installPackage(whatsapp);
		assertEquals("whatsapp://send?phone=+15550002222&text=Consulta:", tocar(R.id.main_drawer_consultas).getDataString());

		// checkActivities makes startActivity throw when no activity matches; the SMS item must
		// catch that and show the no_anda message.
		shadowOf(app).checkActivities(true);
		menu.performIdentifierAction(R.id.main_linearLayaut_sms, 0);
		assertEquals(app.getString(R.string.no_anda), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void elReceptorMuestraElMensajeRecibido() {
		// The broadcast is delivered on the main looper, so the looper must be idled before the
		// toast exists.
		app.sendBroadcast(new Intent(Main.ACTION_NAME).putExtra("COMUNICACION", "Servicio demorado"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Servicio demorado", ShadowToast.getTextOfLatestToast());

		int mostrados = ShadowToast.shownToastCount();
		// Without the COMUNICACION extra the receiver shows nothing, so the toast count stays the
		// same.
		app.sendBroadcast(new Intent(Main.ACTION_NAME));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mostrados, ShadowToast.shownToastCount());
	}
}
