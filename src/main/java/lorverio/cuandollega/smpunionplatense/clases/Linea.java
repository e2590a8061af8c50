/*
 * Immutable bus line; the group is stored but cannot be read, and Ordenar sorts lines by their
 * description.
 */
package lorverio.cuandollega.smpunionplatense.clases;

public class Linea {
	private int _codigo;
	private String _descripcion;
	private String _grupo;

	public Linea(int codigo, String descripcion, String grupo) {
		_codigo = codigo;
		_descripcion = descripcion;
		_grupo = grupo;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_descripcion() {
		return _descripcion;
	}
}
