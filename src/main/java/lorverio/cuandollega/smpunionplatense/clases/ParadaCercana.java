/*
 * Immutable record of one nearby stop: identifier, description, the street-and-intersection text
 * already joined into one string, and the line. Values are set once in the constructor and only
 * read afterwards.
 */
package lorverio.cuandollega.smpunionplatense.clases;

public class ParadaCercana {
	private String _identificador;
	private String _descripcion;
	private String _calleInterseccion;
	private String _linea;

	public ParadaCercana(String identificador, String descripcion, String calleInterseccion, String linea) {
		_identificador = identificador;
		_descripcion = descripcion;
		// Arrives pre-joined. ProcesaRecursos builds it as street, then " Y " or " E ", then the
		// cross street.
		_calleInterseccion = calleInterseccion;
		_linea = linea;
	}

	public String get_identificador() {
		return _identificador;
	}

	public String get_descripcion() {
		return _descripcion;
	}

	public String get_calleInterseccion() {
		return _calleInterseccion;
	}

	public String get_linea() {
		return _linea;
	}
}
