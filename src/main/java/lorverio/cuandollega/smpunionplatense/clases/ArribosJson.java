/*
 * Holds one arrival as text: the line, the route variant, the arrival, the vehicle coordinates,
 * the stop coordinates and a flag. Coordinates and the flag are strings, not numbers or booleans.
 * The class has only getters and assigns no field itself, so every value stays null until
 * something writes the private fields directly.
 */
package lorverio.cuandollega.smpunionplatense.clases;

public class ArribosJson {
	private String descripcionLinea;
	private String descripcionBandera;
	private String arribo;
	private String latitud;
	private String longitud;
	private String latParada;
	private String longParada;
	private String esAdaptado;

	public String getDescripcionLinea() {
		return descripcionLinea;
	}

	public String getDescripcionBandera() {
		return descripcionBandera;
	}

	public String getArribo() {
		return arribo;
	}

	public String getLatitud() {
		return latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public String getLatParada() {
		return latParada;
	}

	public String getLongParada() {
		return longParada;
	}

	public String getEsAdaptado() {
		return esAdaptado;
	}
}
