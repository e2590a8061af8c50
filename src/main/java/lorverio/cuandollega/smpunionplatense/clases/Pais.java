/*
 * Immutable pair of a country code and a country name, set once in the constructor.
 */
package lorverio.cuandollega.smpunionplatense.clases;

public class Pais {
	private int _codigo;
	private String _nombrePais;

	public Pais(int codigo, String nombrePais) {
		_codigo = codigo;
		_nombrePais = nombrePais;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_nombrePais() {
		return _nombrePais;
	}
}
