/*
 * Stop record read from JSON. It has no setters or constructor, so only reflection-based parsing
 * such as Gson fills its fields; every getter just reads one of them.
 */
package lorverio.cuandollega.smpunionplatense.clases;

public class ParadaJson {
	private int codigo;
	private String identificador;
	private String descripcion;
	private String callePrincipal;
	private String calleInterseccion;

	public int getCodigo() {
		return codigo;
	}

	public String getIdentificador() {
		return identificador;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getCallePrincipal() {
		return callePrincipal;
	}

	public String getCalleInterseccion() {
		return calleInterseccion;
	}
}
