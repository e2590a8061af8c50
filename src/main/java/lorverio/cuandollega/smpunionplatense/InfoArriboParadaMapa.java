/*
 * Shows a stop's title and arrivals text, received as the extras "textoParada" and "textoArribo",
 * above a map. onCreate builds marker options from the shared Main.ListadoS: the stop from the
 * first arrival's stop coordinates, then one marker per arrival from its own coordinates. It then
 * requests the map asynchronously, and onMapReady adds the markers and centres on the stop.
 * Main.ListadoS must be filled before this activity starts, because it is read only in onCreate.
 */
package lorverio.cuandollega.smpunionplatense;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import lorverio.cuandollega.smpunionplatense.clases.ProximoArribo;

import java.util.ArrayList;

/**
 * Muestra los proximos arribos de una parada y un mapa con la parada y los colectivos de
 * Main.ListadoS.
 */
public class InfoArriboParadaMapa extends FragmentActivity implements OnMapReadyCallback {

	private TextView infoArriboTitle, infoArriboText;
	private String title, arribo;
	private Toolbar mToolbar;

	/**
	 * Marcadores de la parada (el primero) y de cada colectivo. Se arman en onCreate y se agregan
	 * al mapa cuando esta listo.
	 */
	ArrayList<MarkerOptions> marcadores = new ArrayList<MarkerOptions>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_parada_mapa);
		initToolbar();

		// getExtras must not be null, because both texts come from the caller's extras.
		Bundle extras = getIntent().getExtras();
		title = extras.getString("textoParada");
		arribo = extras.getString("textoArribo");

		infoArriboTitle = (TextView) findViewById(R.id.activity_info_mapa_title);
		infoArriboText = (TextView) findViewById(R.id.activity_info_mapa_text);
		infoArriboTitle.setText(title);
		infoArriboText.setText(arribo);

		// La parada y cada colectivo, con las coordenadas que trajo la consulta
		try {
			// Coordinates arrive as strings. If one fails to parse, the catch ends the loop but
			// keeps the markers already added, so the map may show the stop and only some buses,
			// or nothing.
			if (Main.ListadoS != null && Main.ListadoS.size() > 0) {
				ProximoArribo primero = Main.ListadoS.get(0);
				marcadores.add(new MarkerOptions()
						.position(new LatLng(Double.parseDouble(primero.getLatParada()), Double.parseDouble(primero.getLongParada())))
						.title(title));
				for (ProximoArribo p : Main.ListadoS) {
					marcadores.add(new MarkerOptions()
							.position(new LatLng(Double.parseDouble(p.getLatitud()), Double.parseDouble(p.getLongitud())))
							.title(p.getLinea() + " " + p.getBandera())
							.snippet(p.getArribo()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		SupportMapFragment mapa = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_info_mapa_mapa);
		// The callback comes after onCreate has finished, so marcadores is already complete when
		// onMapReady reads it.
		mapa.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		for (MarkerOptions m : marcadores) {
			googleMap.addMarker(m);
		}
		// The camera goes to the first marker, the stop, at zoom level 14. With no markers the map
		// keeps its default view.
		if (marcadores.size() > 0) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marcadores.get(0).getPosition(), 14));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.proximos_arribos_1));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
