/*
 * Lists the intersections of the line and street held in Main.seleccion_*. A tap fetches the stops
 * at that corner and moves on to ListaParadas. Both background tasks get their dialog from
 * mostrarDialogo. TareaIntersecciones fills the adapter from Main.arrayList_Interseccion when the
 * activity is created. TareaParadas runs on a tap: it stores the stops in
 * Main.arrayList_ParadasTmp, starts ListaParadas and finishes this activity. The line and street
 * fields must already be set, since the toolbar and both queries read them.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import lorverio.cuandollega.smpunionplatense.clases.Interseccion;
import lorverio.cuandollega.smpunionplatense.clases.ListaActividad;
import lorverio.cuandollega.smpunionplatense.clases.Parada;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.util.ArrayList;

/**
 * Muestra las intersecciones de la línea y la calle elegidas (Main.seleccion_*), también cuando
 * ListaParadas la vuelve a abrir con "backPressed". Al tocar una, busca sus paradas en
 * Main.arrayList_ParadasTmp y abre ListaParadas.
 */
public class ListaIntersecciones extends ListaActividad {
	
	private Context mContext;
	private IconListViewAdapter m_adapter;
	private Toolbar mToolbar;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_lineas);
		
		// The subtitle comes from Main.seleccion_* rather than extras, so the toolbar can be set
		// up first.
		initToolbar();
		
		mContext = getApplicationContext();
		
		m_adapter = new IconListViewAdapter(this, R.layout.iconrowpro, new ArrayList<Interseccion>());
		setListAdapter(m_adapter);
		
		// The query runs each time the activity is created, including when ListaParadas reopens
		// it.
		new TareaIntersecciones().execute();
	}
	
	
	@Override
	protected void onListItemClick (ListView l, View v, int position, long id) {
		Interseccion _interseccion = (Interseccion) l.getItemAtPosition(position);
		
		// Only the intersection is added here; line and street keep their earlier values, and
		// TareaParadas reads all three.
		Main.seleccion_codigoInter = _interseccion.get_codigo();
		Main.seleccion_descripcionInterseccion = _interseccion.get_descripcion();
		
		// Each tap starts its own task, and the dialog stays over the list until the stops arrive.
		new TareaParadas().execute();
	}
	
	
	/**
	 * ArrayAdapter personalizado
	 */
	public class IconListViewAdapter extends ArrayAdapter<Interseccion> {
		
		public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<Interseccion> items) {
			super(context, textViewResourceId, items);
		}
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// A view is inflated only when none is recycled; reused rows just get new text.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.iconrowpro, null);
			}
			
			TextView t1 = (TextView) v.findViewById(R.id.iconrowpro_txt_title);
			t1.setText(getItem(position).get_descripcion());
			
			return v;
		}
	}
	
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition( R.anim.zoom_back_in, R.anim.zoom_back_out );
	}
	
	
	/**
	 *  Iniciar Toolbar
	 */
	private void initToolbar() {
		
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			
			mToolbar.setTitle(getString(R.string.title_activity_lista_intersecciones));
			mToolbar.setSubtitle(Main.seleccion_descripcionLinea + " - " + Main.seleccion_descripcionCalle);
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
	
	
	/**
	 * Each caller must dismiss the returned dialog and call liberarPantalla in its onPostExecute,
	 * to match the fijarPantalla call made here.
	 */
	private ProgressDialog mostrarDialogo() {
		ProgressDialog dialog = new ProgressDialog(ListaIntersecciones.this);
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setMessage(getResources().getString(R.string.aguarde));
		dialog.setTitle(getResources().getString(R.string.app_name));
		
		fijarPantalla();
		dialog.show();
		return dialog;
	}
	
	
	/**********************************  TAREAS EN SEGUNDO PLANO ********************************************/
	/**
	 *  Tarea en Segundo Plano para Obtener las intersecciones de la línea y la calle
	 */
	public class TareaIntersecciones extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = mostrarDialogo();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
			// With no saved city the query is sent with "LA PLATA".
			String ciudad = prefs.getString("ciudad", "LA PLATA");
			
			// Sin respuesta del servidor la lista queda en null.
			Main.arrayList_Interseccion = ServicioWebSoap.SWRecuperarInterseccionPorLineaYCalle(Main.seleccion_codigoLinea, Main.seleccion_codigoCalle, ciudad);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A null result and an empty list end in the same toast, and the list stays empty.
			if (Main.arrayList_Interseccion != null && Main.arrayList_Interseccion.size() > 0) {
				m_adapter.addAll(Main.arrayList_Interseccion);
			} else {
				Toast.makeText(mContext, getString(R.string.mensajenopodemosrecuperarlainformacion), Toast.LENGTH_LONG).show();
			}
			dialog.dismiss();
			liberarPantalla();
			super.onPostExecute(result);
		}
	}
	
	/**
	 *  Tarea en Segundo Plano para Obtener las paradas de la intersección tocada
	 */
	public class TareaParadas extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = mostrarDialogo();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Unlike the intersections query, this call passes no city.
			Main.arrayList_ParadasTmp = ServicioWebSoap.SWRecuperarParadasPorLineaCalleEInterseccion(Main.seleccion_codigoLinea, Main.seleccion_codigoCalle, Main.seleccion_codigoInter);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Sin respuesta del servidor se deja la fila de error (código -1) que ListaParadas
			// muestra antes de volver a esta pantalla. Una lista vacía la maneja ListaParadas.
			if (Main.arrayList_ParadasTmp == null) {
				Main.arrayList_ParadasTmp = new ArrayList<Parada>();
				Main.arrayList_ParadasTmp.add(new Parada(-1, getString(R.string.mensajenopodemosrecuperarlainformacion), ""));
			}
			// The dialog is dismissed before finish, so no dialog window is left on a finishing
			// activity.
			dialog.dismiss();
			liberarPantalla();
			
			// ListaParadas always opens, even with an empty or error list, and handles those cases
			// itself.
			startActivity(new Intent(ListaIntersecciones.this, ListaParadas.class));
			overridePendingTransition( R.anim.zoom_forward_in, R.anim.zoom_forward_out );
			
			// ListaParadas vuelve a abrir esta pantalla (con "backPressed"), así que no queda
			// en la pila.
			finish();
			super.onPostExecute(result);
		}
	}
}
