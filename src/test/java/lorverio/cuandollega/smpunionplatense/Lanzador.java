/*
 * Starts Main under Robolectric with native graphics and prints what the main screen shows: the
 * toolbar title, the text of four buttons, the visible menu items, the marquee and the stored
 * lines. It then draws the window's decor view into an ARGB bitmap and writes it out as a PNG. It
 * makes no assertions.
 */
package lorverio.cuandollega.smpunionplatense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import lorverio.cuandollega.smpunionplatense.clases.Linea;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;

/**
 * Arranca la aplicacion bajo Robolectric con el servidor simulado, como la abre el lanzador, e
 * imprime lo que muestra la pantalla principal; guarda una imagen en target/pantalla-principal.png.
 * No corre con las pruebas: mvn -q test -Dtest=Lanzador
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

	@Test
	public void lanzar() throws Exception {
		Prueba.iniciarServidor();
		Main main = Prueba.iniciarMain();

		System.out.println("Titulo: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
		for (int id : new int[] { R.id.main_linearLayaut_btn_linea, R.id.main_linearLayaut_btn_parada,
				R.id.main_linearLayaut_btn_favoritas, R.id.main_linearLayaut_btn_paradasCercanas }) {
			// Each button is assumed to be a LinearLayout whose first child is a TextView; any
			// other layout fails the cast.
			System.out.println("Boton: " + ((TextView) ((LinearLayout) main.findViewById(id)).getChildAt(0)).getText());
		}
		NavigationView menu = main.findViewById(R.id.navigation_view);
		for (int i = 0; i < menu.getMenu().size(); i++) {
			MenuItem item = menu.getMenu().getItem(i);
			// Hidden menu items are skipped.
			if (item.isVisible()) {
				System.out.println("Menu: " + item.getTitle());
			}
		}
		System.out.println("Marquesina: " + ((TextView) main.findViewById(R.id.txtMarkesina)).getText());
		for (Linea linea : DatabaseManager.getInstance().recuperarTodasLineas()) {
			System.out.println("Linea guardada: " + linea.get_codigo() + " " + linea.get_descripcion());
		}

		View pantalla = main.getWindow().getDecorView();
		// The size comes from the laid-out decor view; createBitmap throws if either side is 0.
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		// The relative path is resolved against the working directory, and FileOutputStream throws
		// if "target" does not exist; try-with-resources closes the stream.
		try (FileOutputStream salida = new FileOutputStream("target/pantalla-principal.png")) {
			// PNG is lossless, so the quality value 100 does not affect the output.
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Imagen: target/pantalla-principal.png");
	}
}
