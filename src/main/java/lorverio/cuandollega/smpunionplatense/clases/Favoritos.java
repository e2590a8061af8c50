/*
 * Immutable record of a favourite stop, filled only by its 13-argument constructor. Every field is
 * stored, but only seven have getters: line code, stop code, line description, identifier, street,
 * intersection and name. The others cannot be read back through this class.
 */
package lorverio.cuandollega.smpunionplatense.clases;

/**
 * Parada guardada como favorita, con el nombre que le dio el usuario.
 */
public class Favoritos {
	private int _codigo;
	private int _codigoLinea;
	private int _codigoCalle;
	private int _codigoParada;
	private String _descripcionCalle;
	private String _descripcionLinea;
	private String _identificador;
	private String _descripcionParada;
	private String _latitud;
	private String _longitud;
	private String _calle;
	private String _interseccion;
	private String _nombre;

	/**
	 * Arguments are stored in the order given; the two street texts come after latitud and
	 * longitud.
	 */
	public Favoritos(int codigo, int codigoLinea, int codigoCalle, int codigoParada, String descripcionCalle,
			String descripcionLinea, String identificador, String descripcionParada, String latitud,
			String longitud, String calle, String interseccion, String nombre) {
		_codigo = codigo;
		_codigoLinea = codigoLinea;
		_codigoCalle = codigoCalle;
		_codigoParada = codigoParada;
		_descripcionCalle = descripcionCalle;
		_descripcionLinea = descripcionLinea;
		_identificador = identificador;
		_descripcionParada = descripcionParada;
		_latitud = latitud;
		_longitud = longitud;
		_calle = calle;
		_interseccion = interseccion;
		_nombre = nombre;
	}

	public int get_codigoLinea() {
		return _codigoLinea;
	}

	public int get_codigoParada() {
		return _codigoParada;
	}

	public String get_descripcionLinea() {
		return _descripcionLinea;
	}

	public String get_identificador() {
		return _identificador;
	}

	public String get_calle() {
		return _calle;
	}

	public String get_interseccion() {
		return _interseccion;
	}

	public String get_nombre() {
		return _nombre;
	}
}
