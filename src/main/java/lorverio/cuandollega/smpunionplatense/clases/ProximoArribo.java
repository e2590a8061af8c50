/*
 * Value holder for one arrival row: line, bandera, arrival text and vehicle coordinates, plus
 * optional stop coordinates and an adapted flag. The five-argument constructor leaves the three
 * optional fields as empty strings. The eight-argument one delegates to it and then overwrites
 * them.
 */
package lorverio.cuandollega.smpunionplatense.clases;

/**
 * Próximo arribo de un colectivo a una parada. En el primer elemento de una respuesta, una
 * línea "-1", "-3", "-4", "-5" o "-9" indica el estado de la consulta.
 */
public class ProximoArribo {
	private String linea;
	private String bandera;
	private String arribo;
	private String latitud;
	private String longitud;
	/**
	 * Initialised to "" so objects built with the short constructor never return null here.
	 */
	private String latParada = "";
	private String longParada = "";
	private String esAdaptado = "";

	public ProximoArribo(String linea, String bandera, String arribo, String latitud, String longitud) {
		this.linea = linea;
		this.bandera = bandera;
		this.arribo = arribo;
		this.latitud = latitud;
		this.longitud = longitud;
	}

	public ProximoArribo(String linea, String bandera, String arribo, String latitud, String longitud,
			String latParada, String longParada, String esAdaptado) {
		this(linea, bandera, arribo, latitud, longitud);
		this.latParada = latParada;
		this.longParada = longParada;
		// A null value becomes "", which lets Util.textoArribos call toUpperCase on it without a
		// null check.
		this.esAdaptado = esAdaptado == null ? "" : esAdaptado;
	}

	public String getLinea() {
		return linea;
	}

	public String getBandera() {
		return bandera;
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
