/*
 * Lists the streets of the line whose code and name arrive as the extras "CODIGOLINEA" and
 * "DESCRIPCIONLINEA". onCreate attaches an empty adapter and starts a background task. The task
 * fetches that line's streets for the saved "ciudad" into Main.arrayList_Calles, then either adds
 * them to the adapter or shows an error toast. Tapping a street copies the line and the street
 * into the Main.seleccion_* fields and opens ListaIntersecciones with a forward zoom.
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

import lorverio.cuandollega.smpunionplatense.clases.Calle;
import lorverio.cuandollega.smpunionplatense.clases.ListaActividad;
import lorverio.cuandollega.smpunionplatense.servidor.ServicioWebSoap;

import java.util.ArrayList;

/**
 * Muestra las calles de la línea elegida en ListaLineas y, al tocar una, abre ListaIntersecciones.
 */
public class ListaCalles extends ListaActividad {
	
	private Context mContext;
	private IconListViewAdapter m_adapter;
	private int codigoLinea;
	private String descripcionLinea = "";
	private Toolbar mToolbar;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_lineas);
		
		mContext = getApplicationContext();
		
		Bundle extras = getIntent().getExtras();
		codigoLinea = extras.getInt("CODIGOLINEA");
		descripcionLinea = extras.getString("DESCRIPCIONLINEA");
		
		// This must come after the extras are read, because the toolbar subtitle is
		// descripcionLinea.
		initToolbar();
		
		// The adapter starts empty so the list is attached at once; rows appear only when the task
		// adds the fetched streets.
		m_adapter = new IconListViewAdapter(this, R.layout.iconrowpro, new ArrayList<Calle>());
		setListAdapter(m_adapter);
		
		new TareaSegundoPlano().execute();
	}
	
	
	@Override
	protected void onListItemClick (ListView l, View v, int position, long id) {
		// Every row holds a Calle taken from the adapter, so the cast holds for any position.
		Calle _calle = (Calle) l.getItemAtPosition(position);
		
		// These statics pass the selection to ListaIntersecciones. They are set before
		// startActivity so its toolbar and query see this line and street.
		Main.seleccion_codigoLinea = codigoLinea;
		Main.seleccion_descripcionLinea = descripcionLinea;
		Main.seleccion_codigoCalle = _calle.get_codigo();
		Main.seleccion_descripcionCalle = _calle.get_descripcion();
		
		startActivity(new Intent(this, ListaIntersecciones.class));
		overridePendingTransition( R.anim.zoom_forward_in, R.anim.zoom_forward_out );
	}
	
	
	/**
	 * ArrayAdapter personalizado
	 */
	public class IconListViewAdapter extends ArrayAdapter<Calle> {
		
		public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<Calle> items) {
			super(context, textViewResourceId, items);
		}
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// A view is inflated only when none is recycled; a reused row just gets its text
			// replaced.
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
			
			mToolbar.setTitle(getString(R.string.title_activity_lista_calles));
			mToolbar.setSubtitle(descripcionLinea);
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
	
	
	/**********************************  TAREAS EN SEGUNDO PLANO ********************************************/
	/**
	 *  Tarea en Segundo Plano para Obtener las calles de la línea
	 */
	public class TareaSegundoPlano extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ListaCalles.this);
			dialog.setIcon(R.drawable.ic_launcher);
			dialog.setMessage(getResources().getString(R.string.aguarde));
			dialog.setTitle(getResources().getString(R.string.app_name));
			
			// fijarPantalla here is paired with liberarPantalla in onPostExecute, so the two calls
			// bracket the whole query.
			fijarPantalla();
			dialog.show();
			
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
			// With no saved city the query is sent with "LA PLATA".
			String ciudad = prefs.getString("ciudad", "LA PLATA");
			
			// Sin respuesta del servidor la lista queda en null.
			Main.arrayList_Calles = ServicioWebSoap.SWRecuperarCallesPorLinea(codigoLinea, ciudad);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A null result and an empty list end in the same toast, and the list stays empty.
			if (Main.arrayList_Calles != null && Main.arrayList_Calles.size() > 0) {
				// addAll also refreshes the ListView, because an ArrayAdapter notifies on changes
				// by default.
				m_adapter.addAll(Main.arrayList_Calles);
			} else {
				Toast.makeText(mContext, getString(R.string.mensajenopodemosrecuperarlainformacion), Toast.LENGTH_LONG).show();
			}
			dialog.dismiss();
			liberarPantalla();
			super.onPostExecute(result);
		}
	}
}
