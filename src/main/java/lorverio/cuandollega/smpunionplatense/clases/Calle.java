/*
 * Street record built through its constructor; the from and to values are stored, but only the
 * code and the description can be read back.
 */
package lorverio.cuandollega.smpunionplatense.clases;

public class Calle {
	private int _codigo;
	private String _descripcion;
	private String _desde;
	private String _hasta;

	public Calle(int codigo, String descripcion, String desde, String hasta) {
		_codigo = codigo;
		_descripcion = descripcion;
		_desde = desde;
		_hasta = hasta;
	}

	public int get_codigo() {
		return _codigo;
	}

	public String get_descripcion() {
		return _descripcion;
	}
}
