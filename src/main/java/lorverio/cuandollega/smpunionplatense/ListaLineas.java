/*
 * Shows the bus lines stored in the local database as a list and, on a tap, opens the street list
 * for that line. cargarListaDB reads and sorts the lines through DatabaseManager, publishes them
 * in Main.arrayList_Lineas and refills the adapter. It runs on create, restart and resume. A tap
 * shows a toast when there is no internet connection and does nothing when Main.arrayList_Lineas
 * is empty. Otherwise the line's code and description go to ListaCalles as intent extras and this
 * screen finishes.
 */
package lorverio.cuandollega.smpunionplatense;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import lorverio.cuandollega.smpunionplatense.clases.Linea;
import lorverio.cuandollega.smpunionplatense.clases.ListaActividad;
import lorverio.cuandollega.smpunionplatense.clases.Ordenar;
import lorverio.cuandollega.smpunionplatense.clases.Parada;
import lorverio.cuandollega.smpunionplatense.clases.Util;
import lorverio.cuandollega.smpunionplatense.controlador.ControladorLineas;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;
import lorverio.cuandollega.smpunionplatense.servicios.EstadoTelefono;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ListaLineas extends ListaActividad  implements Comparator<Linea> {
	
	private ListView lista;
	private Context mContext;
	private ArrayList<Linea> m_locals = null;  // se usa en la lista
	private String descripcionLinea = "";
	/**
	 * Static, so the last tapped line's code can still be read from other classes after this
	 * activity finishes.
	 */
	public static int codigoLinea;
	private Intent intent;
	private String TAG = "| historico |";
	private String appName;
	private IconListViewAdapter m_adapter;
	private String[] listaLineas = null;
  	private DatabaseManager manager;
  	private ArrayList<Linea> listaLineasBD = null;
  	private List<Parada> listaParadasBD;
	private ControladorLineas ctrlLineas;
	private Toolbar mToolbar;
	private Util utilman;
	private String txt;
	private Drawable img_point;
	
	private int MAXTIME = 900;
	private int tiempoThread;		
	private ProgressDialog progressDialog_insert;
	private Handler hParadas, h_insert;
	private Thread tParadas, t_insert;

	private int index_insert = 0;
	private int max_indexInsert = 0;
	 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_lineas);        
        
        initToolbar();
        
	    mContext = getApplicationContext();
	    ctrlLineas = new ControladorLineas(mContext);
	    
        
	    DatabaseManager.init(mContext);		// Necesario para poder usar mas adelante el manager.
	    // Util follows the same order as the database manager: init here, then the instance is
	    // fetched on the next line.
	    Util.init(mContext);
	    utilman = Util.getInstanceUtil();
	    manager = DatabaseManager.getInstance();
	    
		Main.isPantallaLinea = true;
	    appName = mContext.getResources().getString(R.string.app_name);
	    txt = mContext.getResources().getString(R.string.aguarde);
	    
	    m_locals = new ArrayList<Linea>();
	    // The adapter starts over an empty list; rows appear only once cargarListaDB adds them.
	    m_adapter = new IconListViewAdapter(this, R.layout.iconrowpro, m_locals);
	    this.setListAdapter(m_adapter);
	    
	    lista = (ListView) findViewById(android.R.id.list);
	    lista.requestFocus();
	    
    	// Android calls onResume right after onCreate, so a second load follows this one. The
    	// clear at the start of cargarListaDB keeps the rows from doubling.
    	cargarListaDB();    
        
    }

    
    @Override 
    protected void onResume() { 
		super.onResume();
		cargarListaDB();    
	}
    
    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
    protected void onRestart() {  
        super.onRestart();
        cargarListaDB();
    }
    

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		   switch (item.getItemId()) {
	            case android.R.id.home:
	                NavUtils.navigateUpFromSameTask(this);
	                return true;
	        }
	        return super.onOptionsItemSelected(item);
		
    }
    
   
    @Override
    protected void onListItemClick (ListView l, View v, int position, long id) { 
    	 // Checked first, so without a connection the list is not read and the screen stays open.
    	 if (!EstadoTelefono.checkInternetConnection(mContext)){
    		
			Toast.makeText(mContext, getString(R.string.mensajenoexisteconexion), Toast.LENGTH_SHORT).show();
			
    	 } else if (Main.arrayList_Lineas.size()>0) { 
			// The row returned is the copy built in cargarListaDB, which carries only the code and
			// the description.
			Linea _linea = (Linea)l.getItemAtPosition(position);
	    	codigoLinea = _linea.get_codigo();
	    	descripcionLinea = _linea.get_descripcion();
	    	intent = new Intent(); 
	        intent.putExtra("CODIGOLINEA", codigoLinea);
	    	intent.putExtra("DESCRIPCIONLINEA", descripcionLinea);	    	
			
	    intent.setClass(this, ListaCalles.class);			
		startActivity(intent);
		
		overridePendingTransition( R.anim.zoom_forward_in, R.anim.zoom_forward_out );
		
		// The current screen is closed once the street list has been started.
		finish();
			
    	} 
    }
    

  /**
   * ArrayAdapter personalizado
   */
  public class IconListViewAdapter extends ArrayAdapter<Linea> {
		
	  private ArrayList<Linea> items;
		

      public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<Linea> itemsaux) {
              super(context, textViewResourceId, itemsaux);
              items = itemsaux; 
      } 
      
     
      
	  @Override 
      public View getView(int position, View convertView, ViewGroup parent) {
              View v = convertView;

              // A row is inflated only when no recycled view is offered; a reused row just gets
              // new text.
              if (v == null) {
            	  LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	  
                  v = vi.inflate(R.layout.iconrowpro, null);
              }

              Linea o = items.get(position);

              if (o != null) {
                      TextView t1 = (TextView) v.findViewById(R.id.iconrowpro_txt_title);

                      t1.setText(o.get_descripcion());                                            
                      
              }

              return v; 
      }
   }  
    
  
  /**
   * carga Lista de lineas de la BD
   */
  private void cargarListaDB(){
		
		// Each load starts from fresh lists and a cleared adapter, so the repeated calls from the
		// lifecycle methods never duplicate rows.
		m_locals = new ArrayList<Linea>();
	    m_adapter.clear();		
		
		int codigoLinea ;
		String descripcion ;
		Main.arrayList_Lineas = new ArrayList<Linea>();
		
		try {
			// If reading or sorting throws, listaLineasBD stays this empty list.
			// Main.arrayList_Lineas then becomes empty, and taps are ignored instead of failing.
			listaLineasBD = new ArrayList<Linea>();
			listaLineasBD = Ordenar.ordenarLineas(manager.recuperarTodasLineas()) ;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Main.arrayList_Lineas = listaLineasBD;
		
		try {
			
			if (Main.arrayList_Lineas != null && Main.arrayList_Lineas.size() > 0){
				for (Linea _local: Main.arrayList_Lineas){
					
					descripcion = _local.get_descripcion();				
					codigoLinea = _local.get_codigo();
					// Each row is a new Linea holding only the code and the description, with an
					// empty third value.
					Linea lineaNueva = new Linea(codigoLinea, descripcion, "");
					
					m_locals.add(lineaNueva);
					 
				}
			}

		} catch (Exception e) {
	  	}
				
		
		if (m_locals != null && m_locals.size() > 0){
			for (int indice = 0; indice < m_locals.size(); indice++) {
				m_adapter.add(m_locals.get(indice));
			}
		}		
		
		m_adapter.notifyDataSetChanged();
		
		
  }
  
	
	/* Ciclo de vida */
	@Override
	public void onBackPressed(){
		
		super.onBackPressed();
		
		// Runs after super.onBackPressed, so the closing screen uses the zoom-back animation.
		overridePendingTransition( R.anim.zoom_back_in, R.anim.zoom_back_out );
		 
	}

	@Override
	public int compare(Linea lhs, Linea rhs) {
		
		// Orders lines by description with String.compareTo, which is case-sensitive: "Z" sorts
		// before "a". A null description on the left side throws.
		return lhs.get_descripcion().compareTo(rhs.get_descripcion());
	}
    
	
	/**
	 *  Iniciar Toolbar
	 */
	private void initToolbar() {
		
		mToolbar = (Toolbar) findViewById(R.id.miToolbar);
		try {
			
			mToolbar.setTitle(getString(R.string.title_activity_lista_lineas));
			mToolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
			mToolbar.setNavigationIcon(R.drawable.ic_action_bar);
			// The navigation icon goes through onBackPressed, so it gets the same animation as the
			// back key.
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
					
				}
			});
			
		} catch (Exception ex) {
			// If the layout has no miToolbar, the null toolbar throws above and the exception is
			// only printed.
			ex.printStackTrace();
		}
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so this screen adds no menu entries of its own.
		return true;
	}
	
}
