/*
 * Immutable route point with a text description and numeric latitude and longitude, which
 * ListaLineaRecorridos prints in each row of its dialog.
 */
package lorverio.cuandollega.smpunionplatense.clases;

/**
 * Punto del recorrido de una línea.
 */
public class ObjetoRecorrido {
	private String descripcion;
	private double latitud;
	private double longitud;

	public ObjetoRecorrido(String descripcion, double latitud, double longitud) {
		this.descripcion = descripcion;
		this.latitud = latitud;
		this.longitud = longitud;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public double getLatitud() {
		return latitud;
	}

	public double getLongitud() {
		return longitud;
	}
}
