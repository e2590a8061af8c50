/*
 * Code-name pair for a province, filled by ProcesaRecursos for type 6 and only read afterwards.
 */
package lorverio.cuandollega.smpunionplatense.clases;

public class Provincia {
	private int _codigo;
	private String _nombreProvincia;

	public Provincia(int codigo, String nombreProvincia) {
		_codigo = codigo;
		_nombreProvincia = nombreProvincia;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_nombreProvincia() {
		return _nombreProvincia;
	}
}
