/*
 * Tests how Main places the app in the user's city and how it stores the weather. A Robolectric
 * shadow replaces Geocoder, so every reverse lookup returns the list the test puts in a static
 * field. iniciar empties that list before each test. ubicarEn grants location access, sets a fixed
 * GPS fix, delays AsyncTask work until after onCreate and sets a single address. arrancar builds
 * Main and waits for its progress dialog to close. The assertions then read the "datos"
 * preferences, the "NUEVO" flag and the database.
 */
package lorverio.cuandollega.smpunionplatense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lorverio.cuandollega.smpunionplatense.clases.Favoritos;
import lorverio.cuandollega.smpunionplatense.clases.Linea;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import simulado.ServidorSimulado;

/**
 * La ubicacion de la aplicacion en la ciudad del usuario y el clima de la ciudad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CiudadYClimaTest.GeocoderDePrueba.class)
public class CiudadYClimaTest {

	/** Main crea su propio Geocoder: este devuelve la direccion que fija la prueba. */
	@Implements(Geocoder.class)
	public static class GeocoderDePrueba {
		/**
		 * Static because Robolectric creates the shadow instances itself, so the test can only
		 * reach them through class state; it is shared across tests, which is why iniciar resets
		 * it.
		 */
		static List<Address> direcciones = new ArrayList<Address>();

		/**
		 * Ignores the coordinates and the maximum and returns the same list object; an empty list
		 * stands for "no address found".
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
			return direcciones;
		}
	}

	/**
	 * The tests read preferences and the database through the application context.
	 */
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void iniciar() {
		Prueba.iniciarServidor();
		// A test that never calls ubicarEn therefore sees no address at all.
		GeocoderDePrueba.direcciones = new ArrayList<Address>();
	}

	/**
	 * Main lanza MyAsyncTask y despues, en el mismo onCreate, pone MODO = UBICANDO_APLICACION si
	 * conoce la direccion: aqui doInBackground corre siempre despues de onCreate.
	 */
	private void ubicarEn(String pais, String localidad, String... lineas) {
		// Both location permissions are granted so the app's runtime permission checks pass under
		// Robolectric.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager ubicacion = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		ubicacion.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location aqui = new Location(LocationManager.GPS_PROVIDER);
		// The shadow Geocoder ignores these values; they only need to exist as a last known GPS
		// location.
		aqui.setLatitude(-34.87);
		aqui.setLongitude(-57.88);
		ubicacion.setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
		// Each task is first posted to the main looper and only then started on a new thread, so
		// doInBackground cannot begin until the main-thread code that is running, here onCreate,
		// has returned.
		ShadowPausedAsyncTask.overrideExecutor(tarea -> new Handler(Looper.getMainLooper()).post(() -> new Thread(tarea).start()));

		Address direccion = new Address(new Locale("es", "AR"));
		direccion.setCountryName(pais);
		direccion.setLocality(localidad);
		// Address lines are indexed from 0, and their count matters: with fewer than four lines
		// the city is the locality, with four it is the second line.
		for (int i = 0; i < lineas.length; i++) {
			direccion.setAddressLine(i, lineas[i]);
		}
		// A one-element immutable list is what the shadow returns from now on.
		GeocoderDePrueba.direcciones = List.of(direccion);
	}

	private Main arrancar() {
		// setup() drives the activity through create, start and resume before the wait.
		Main main = Robolectric.buildActivity(Main.class, Prueba.lanzador()).setup().get();
		Prueba.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	@Test
	public void ubicaLaAplicacionEnLaCiudadDeLaDireccionYDescargaSusLineas() {
		// Set before the database is filled; the assertions below expect the line and the
		// favourite added here to be gone after a successful location.
		Util.SavePreferences("LIMPIEZADB", "false", context);
		DatabaseManager.init(context);
		DatabaseManager.getInstance().agregarLinea(new Linea(1, "214", ""));
		DatabaseManager.getInstance().agregarFavoritos(new Favoritos(0, 1, 0, 5, "", "214", "4017", "", "", "", "CALLE 7", "CALLE 50", "CASA"));
		// Con menos de cuatro lineas la provincia es la segunda y la ciudad la localidad.
		ubicarEn("Argentina", "Berisso", "Montevideo 800", "Buenos Aires");
		// With the address "Montevideo 800", "Buenos Aires", the province is "Buenos Aires" and
		// the city is "Berisso".
		Main main = Prueba.iniciarMain();

		assertTrue(main.isUbicExitosa);
		SharedPreferences datos = context.getSharedPreferences("datos", Context.MODE_PRIVATE);
		// The city is stored in upper case ("Berisso" becomes "BERISSO"), next to the entity value
		// the server returned.
		assertEquals("450", datos.getString("entidad", ""));
		assertEquals("BERISSO", datos.getString("ciudad", ""));
		// The default passed to LoadPreferences is "false", so only a value Main wrote can make
		// this "true".
		assertEquals("true", Util.LoadPreferences("NUEVO", "false", context));
		assertTrue(DatabaseManager.getInstance().recuperarTodasLineas().isEmpty());
		assertTrue(DatabaseManager.getInstance().recuperarTodosFavoritos().isEmpty());

		// El proximo arranque sin direccion descarga las lineas de la empresa de Berisso.
		GeocoderDePrueba.direcciones = new ArrayList<Address>();
		// Cleared together with the address list before the second start, which is expected to
		// download lines.
		context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().remove("Fecha").commit();
		arrancar();
		List<Linea> lineas = DatabaseManager.getInstance().recuperarTodasLineas();
		// The stored "214" was deleted earlier, so the single line now present is the one
		// downloaded for Berisso.
		assertEquals(1, lineas.size());
		assertEquals("202", lineas.get(0).get_descripcion());
	}

	@Test
	public void sinCoincidenciaOSinServidorNoCambiaNada() {
		// Written once before the four starts below.
		context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit().putLong("FechaSplash", System.currentTimeMillis()).commit();
		// Wrong country: no match is expected.
		ubicarEn("Chile", "Valparaiso", "Calle 1", "Valparaiso");
		assertFalse(arrancar().isUbicExitosa);
		// Argentina, but a city with no match.
		ubicarEn("Argentina", "Mendoza", "Calle 1", "Mendoza");
		assertFalse(arrancar().isUbicExitosa);
		// Con cuatro lineas la ciudad es la segunda linea, no la localidad.
		ubicarEn("Argentina", "Berisso", "Calle 1", "Ensenada", "Buenos Aires", "Argentina");
		assertFalse(arrancar().isUbicExitosa);
		// Berisso would match, but with the server stopped the lookup cannot succeed.
		ServidorSimulado.detener();
		ubicarEn("Argentina", "Berisso", "Montevideo 800", "Buenos Aires");
		assertFalse(arrancar().isUbicExitosa);

		// Ningun arranque descargo lineas (ni aviso que no pudo): todos fueron a ubicar la aplicacion.
		assertTrue(DatabaseManager.getInstance().recuperarTodasLineas().isEmpty());
		assertNull(ShadowToast.getTextOfLatestToast());
		// No start wrote anything into "datos".
		assertTrue(context.getSharedPreferences("datos", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals("false", Util.LoadPreferences("NUEVO", "false", context));
	}

	@Test
	public void guardaElClimaDeLaCiudadYLaHoraDeLaConsulta() {
		Main main = Prueba.iniciarMain();

		// Returns true only while the simulated server answers; the same call returns false once
		// it is stopped below.
		assertTrue(main.recuperaryGuardarClima());
		// MAXIMA, MINIMA y CLIMA de MisPreferencias
		assertArrayEquals(new String[] { "24ºC", "13ºC", "Nublado" }, main.recuperarDatosSharepreferences());

		main.guardarShareUltimaHoraRecuperada();
		// The default is 0, so a positive value proves the time was written.
		long hora = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getLong("ULTIMAHORACONSULTA", 0);
		assertTrue(hora > 0);
		// A new Main instance loads the stored time into ultimahoraconsulta when it starts.
		assertEquals(hora, Robolectric.buildActivity(Main.class, Prueba.lanzador()).setup().get().ultimahoraconsulta);

		// The loading message shows the no-data panel and hides the weather layout.
		main.mostrarMensajeCargando();
		assertEquals(View.VISIBLE, main.findViewById(R.id.climasindatos).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.climalayout).getVisibility());
		assertEquals("Bienvenido    Clima, cargando datos . . .", ((TextView) main.findViewById(R.id.txtMarkeclimasindatos)).getText().toString());

		ServidorSimulado.detener();
		assertFalse(main.recuperaryGuardarClima());
	}
}
