/*
 * Stop record whose constructors all end in the seven-argument one, which turns any null text into
 * an empty string. Shorter constructors fill the route with "" and the line code with 0.
 */
package lorverio.cuandollega.smpunionplatense.clases;

/**
 * Parada de colectivo. Los textos nunca quedan en null.
 */
public class Parada {
	private int _codigo;
	/**
	 * These initialisers are overwritten by the constructor, which always assigns every text
	 * field.
	 */
	private String _identificador = "";
	private String _descripcion = "";
	private String _nombreCalle = "";
	private String _interseccionCalle = "";
	private String _recorrido = "";
	private int _codigoLinea;

	public Parada(int codigo, String identificador, String descripcion) {
		// The parameters arrive with the identifier first but are passed on with the description
		// first, the order the full constructor expects.
		this(codigo, descripcion, identificador, "", "", "", 0);
	}

	public Parada(int codigo, String descripcion, String identificador, String calle, String interseccion) {
		this(codigo, descripcion, identificador, calle, interseccion, "", 0);
	}

	public Parada(int codigo, String descripcion, String identificador, String calle, String interseccion,
			String recorrido, int codigoLinea) {
		_codigo = codigo;
		// texto maps null to "", so for example a null interseccion is read back as "".
		_descripcion = texto(descripcion);
		_identificador = texto(identificador);
		_nombreCalle = texto(calle);
		_interseccionCalle = texto(interseccion);
		_recorrido = texto(recorrido);
		_codigoLinea = codigoLinea;
	}

	private static String texto(String valor) {
		return valor == null ? "" : valor;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_identificador() {
		return _identificador;
	}

	public String get_descripcion() {
		return _descripcion;
	}

	public String get_nombreCalle() {
		return _nombreCalle;
	}

	public String get_interseccionCalle() {
		return _interseccionCalle;
	}

	public int get_codigoLinea() {
		return _codigoLinea;
	}
}
