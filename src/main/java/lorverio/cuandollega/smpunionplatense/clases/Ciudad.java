/*
 * Immutable pair of a city code and a city name, set once in the constructor.
 */
package lorverio.cuandollega.smpunionplatense.clases;

public class Ciudad {
	private int _codigo;
	private String _nombreCiudad;

	public Ciudad(int codigo, String nombreCiudad) {
		_codigo = codigo;
		_nombreCiudad = nombreCiudad;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_nombreCiudad() {
		return _nombreCiudad;
	}
}
