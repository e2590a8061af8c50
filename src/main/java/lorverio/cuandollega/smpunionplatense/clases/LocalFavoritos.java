/*
 * Mutable row holder for the stop and favourite lists, with three text fields that stay null until
 * their setters are called.
 */
package lorverio.cuandollega.smpunionplatense.clases;

/**
 * Fila de las listas de paradas y favoritas.
 */
public class LocalFavoritos {
	private String localLinea;
	private String localDescripcion;
	private String localNombre;

	public String getLocalLinea() {
		return localLinea;
	}

	public void setLocalLinea(String localLinea) {
		this.localLinea = localLinea;
	}

	public String getLocalDescripcion() {
		return localDescripcion;
	}

	public void setLocalDescripcion(String localDescripcion) {
		this.localDescripcion = localDescripcion;
	}

	public String getLocalNombre() {
		return localNombre;
	}

	public void setLocalNombre(String localNombre) {
		this.localNombre = localNombre;
	}
}
