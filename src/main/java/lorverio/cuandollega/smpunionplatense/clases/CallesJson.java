/*
 * Street code and description kept as text, with getters only.
 */
package lorverio.cuandollega.smpunionplatense.clases;

public class CallesJson {
	private String codigo;
	private String descripcion;

	public String getCodigo() {
		return codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}
}
