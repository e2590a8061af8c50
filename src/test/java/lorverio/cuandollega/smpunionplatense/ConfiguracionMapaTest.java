/*
 * Tests the choice between the arrival list and the arrival map, reached from Main's navigation
 * menu. The list button starts out checked. Clicking the map button stores 1 under "mapa" in
 * "datos", and a fresh instance of the screen built from the same intent starts with the map
 * button checked.
 */
package lorverio.cuandollega.smpunionplatense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * La eleccion entre la lista y el mapa de arribos, desde el menu de Main.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionMapaTest {

	@Before
	public void iniciar() {
		Prueba.iniciarServidor();
	}

	@Test
	public void guardaElMapaYLoMuestraElegido() {
		Main main = Prueba.iniciarMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
				.performIdentifierAction(R.id.main_linearLayaut_configuracion, 0);
		// getNextStartedActivity also removes the intent from the shadow's queue.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ConfiguracionMapa.class.getName(), intent.getComponent().getClassName());

		ConfiguracionMapa pantalla = Robolectric.buildActivity(ConfiguracionMapa.class, intent).setup().get();
		RadioGroup opciones = pantalla.findViewById(R.id.configuracion_rg_mapa);
		assertEquals(R.id.configuracion_rb_lista, opciones.getCheckedRadioButtonId());
		pantalla.findViewById(R.id.configuracion_rb_mapa).performClick();
		Context context = RuntimeEnvironment.getApplication();
		// getInt's default is 0, so reading 1 proves the click wrote the preference.
		assertEquals(1, context.getSharedPreferences("datos", Context.MODE_PRIVATE).getInt("mapa", 0));

		// A new activity from the same intent must read the stored choice back.
		pantalla = Robolectric.buildActivity(ConfiguracionMapa.class, intent).setup().get();
		opciones = pantalla.findViewById(R.id.configuracion_rg_mapa);
		assertEquals(R.id.configuracion_rb_mapa, opciones.getCheckedRadioButtonId());
	}
}
