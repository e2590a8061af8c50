/*
 * Shows a two-option radio group that stays in step with the stored display choice. onCreate reads
 * "mapa", checks the matching button and only then installs the listener, so setting the initial
 * state writes nothing. Each later change is written back at once. Any stored value other than 0
 * shows the map option.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

/**
 * Elige como se muestran los proximos arribos: en una lista o en un mapa. Se guarda como int
 * "mapa" en las preferencias "datos" (0 lista, 1 mapa), que leen LineaParada y ListaParadas.
 */
public class ConfiguracionMapa extends Activity {

	private RadioGroup rg_mapa;
	private SharedPreferences preferencias;
	private Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracion_mapa);

		initToolbar();

		preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
		rg_mapa = (RadioGroup) findViewById(R.id.configuracion_rg_mapa);

		// muestra la opcion guardada
		if (preferencias.getInt("mapa", 0) == 0) {
			rg_mapa.check(R.id.configuracion_rb_lista);
		} else {
			rg_mapa.check(R.id.configuracion_rb_mapa);
		}

		// guarda la opcion elegida
		rg_mapa.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences.Editor editor = preferencias.edit();
				// Any checked id other than the map button stores 0, so the list option is also
				// the fallback.
				editor.putInt("mapa", checkedId == R.id.configuracion_rb_mapa ? 1 : 0);
				// commit writes synchronously, so the value is already stored when this screen
				// closes and another one reads it.
				editor.commit();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back, from the key or from the toolbar icon, plays the reverse zoom animation used by
		// the other screens.
		overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			mToolbar.setTitle(getString(R.string.menu_configuracion));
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
