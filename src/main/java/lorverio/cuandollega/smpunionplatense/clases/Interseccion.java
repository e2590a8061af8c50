/*
 * Intersection record; the street value is stored, but only the code and the description have
 * getters.
 */
package lorverio.cuandollega.smpunionplatense.clases;

public class Interseccion {
	private int _codigo;
	private String _descripcion;
	private String _calle;

	public Interseccion(int codigo, String descripcion, String calle) {
		_codigo = codigo;
		_descripcion = descripcion;
		_calle = calle;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_descripcion() {
		return _descripcion;
	}
}
