/*
 * Local SQLite store with two tables: lines keyed by their code, and favourite stops with an
 * auto-increment id. One static instance is built by init from the application context and
 * returned by getInstance, which gives null until init has run. Each method opens the readable or
 * writable database on demand, runs one statement, and closes any cursor it opened. onUpgrade is
 * empty, so version 1 is the only schema it handles.
 */
package lorverio.cuandollega.smpunionplatense.controlador;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lorverio.cuandollega.smpunionplatense.clases.Favoritos;
import lorverio.cuandollega.smpunionplatense.clases.Linea;

import java.util.ArrayList;

/**
 * Base de datos local: las lineas de la empresa y las paradas favoritas.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String NOMBRE_BD = "cuandollega.db";
	private static final int VERSION_BD = 1;

	private static DatabaseManager instance;
	private final Context context;

	private DatabaseManager(Context context) {
		super(context, NOMBRE_BD, null, VERSION_BD);
		this.context = context;
	}

	public static synchronized void init(Context context) {
		// Compares against the application context, so calls from different activities reuse one
		// instance. Only a different application context replaces it.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DatabaseManager(context.getApplicationContext());
		}
	}

	public static DatabaseManager getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An INTEGER PRIMARY KEY makes codigo the rowid, so inserting an existing code is a
		// conflict.
		db.execSQL("CREATE TABLE lineas (codigo INTEGER PRIMARY KEY, descripcion TEXT)");
		db.execSQL("CREATE TABLE favoritos (id INTEGER PRIMARY KEY AUTOINCREMENT, codigoLinea INTEGER, "
				+ "codigoParada INTEGER, descripcionLinea TEXT, identificador TEXT, calle TEXT, "
				+ "interseccion TEXT, nombre TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
	}

	public ArrayList<Linea> recuperarTodasLineas() {
		ArrayList<Linea> lineas = new ArrayList<Linea>();
		Cursor c = getReadableDatabase().rawQuery("SELECT codigo, descripcion FROM lineas", null);
		while (c.moveToNext()) {
			// The third Linea argument is always empty because the table stores only code and
			// description.
			lineas.add(new Linea(c.getInt(0), c.getString(1), ""));
		}
		c.close();
		return lineas;
	}

	public void agregarLinea(Linea linea) {
		ContentValues valores = new ContentValues();
		valores.put("codigo", linea.get_codigo());
		valores.put("descripcion", linea.get_descripcion());
		// CONFLICT_REPLACE makes re-adding a known code overwrite its description instead of
		// failing.
		getWritableDatabase().insertWithOnConflict("lineas", null, valores, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void eliminarLineas() {
		getWritableDatabase().delete("lineas", null, null);
	}

	public void eliminarLineaPorId(int codigo) {
		getWritableDatabase().delete("lineas", "codigo = ?", new String[] { String.valueOf(codigo) });
	}

	/**
	 * Codigo de la linea guardada con esa descripcion, o -1 si no hay ninguna.
	 */
	public int recuperarCodLineaPorDescripcion(String descripcion) {
		// String.valueOf turns a null description into the text "null", so the query never
		// receives a null argument.
		Cursor c = getReadableDatabase().rawQuery("SELECT codigo FROM lineas WHERE descripcion = ?",
				new String[] { String.valueOf(descripcion) });
		// With several matching rows, the first one returned is used; with none, the result is -1.
		int codigo = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return codigo;
	}

	public void agregarFavoritos(Favoritos favorito) {
		ContentValues valores = new ContentValues();
		valores.put("codigoLinea", favorito.get_codigoLinea());
		valores.put("codigoParada", favorito.get_codigoParada());
		valores.put("descripcionLinea", favorito.get_descripcionLinea());
		valores.put("identificador", favorito.get_identificador());
		valores.put("calle", favorito.get_calle());
		valores.put("interseccion", favorito.get_interseccion());
		valores.put("nombre", favorito.get_nombre());
		// Plain insert with no uniqueness constraint on the table; duplicate names or stops are
		// caught only by calling VerificarExistenciaFavorito beforehand.
		getWritableDatabase().insert("favoritos", null, valores);
	}

	public void eliminarFavoritos() {
		getWritableDatabase().delete("favoritos", null, null);
	}

	public ArrayList<Favoritos> recuperarTodosFavoritos() {
		ArrayList<Favoritos> favoritos = new ArrayList<Favoritos>();
		// Ordered by nombre, so favourites come back sorted by their saved name.
		Cursor c = getReadableDatabase().rawQuery("SELECT codigoLinea, codigoParada, descripcionLinea, "
				+ "identificador, calle, interseccion, nombre FROM favoritos ORDER BY nombre", null);
		while (c.moveToNext()) {
			// Only the seven stored columns are read from the row; the other constructor arguments
			// are zeros or empty strings because the table does not keep them.
			favoritos.add(new Favoritos(0, c.getInt(0), 0, c.getInt(1), "", c.getString(2), c.getString(3), "", "", "",
					c.getString(4), c.getString(5), c.getString(6)));
		}
		c.close();
		return favoritos;
	}

	/**
	 * 0 si la favorita es nueva, 1 si ya hay una con ese nombre, 2 si esa parada de esa linea ya
	 * esta guardada.
	 */
	public int VerificarExistenciaFavorito(int codigoLinea, String identificador, String nombre) {
		SQLiteDatabase db = getReadableDatabase();
		// The name check runs first, so a favourite clashing on both name and stop yields 1, not
		// 2.
		Cursor c = db.rawQuery("SELECT 1 FROM favoritos WHERE nombre = ?", new String[] { nombre });
		boolean nombreUsado = c.moveToFirst();
		c.close();
		if (nombreUsado) {
			return 1;
		}
		// codigoLinea is bound as text; the column's INTEGER affinity converts it back to a number
		// for the comparison.
		c = db.rawQuery("SELECT 1 FROM favoritos WHERE codigoLinea = ? AND identificador = ?",
				new String[] { String.valueOf(codigoLinea), identificador });
		boolean paradaGuardada = c.moveToFirst();
		c.close();
		return paradaGuardada ? 2 : 0;
	}
}
