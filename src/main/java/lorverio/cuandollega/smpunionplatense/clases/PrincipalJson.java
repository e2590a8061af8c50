/*
 * Top-level reply with a status code and message plus arrays of lines, streets, stops, arrivals
 * and points. Any array absent from the JSON stays null, so callers check before iterating.
 */
package lorverio.cuandollega.smpunionplatense.clases;

/**
 * Respuesta JSON del servicio de paradas, leída con Gson.
 */
public class PrincipalJson {
	private int codigoEstado;
	private String mensajeEstado;
	private JsonLineas[] lineas;
	private CallesJson[] calles;
	/**
	 * Gson maps each field by its own name, so the JSON key must be "parada", singular, for this
	 * array to be filled.
	 */
	private ParadaJson[] parada;
	private ArribosJson[] arribos;
	private PuntosJson[] puntos;

	public int getCodigoEstado() {
		return codigoEstado;
	}

	public String getMensajeEstado() {
		return mensajeEstado;
	}

	public JsonLineas[] getLineas() {
		return lineas;
	}

	public CallesJson[] getCalles() {
		return calles;
	}

	public ParadaJson[] getParada() {
		return parada;
	}

	public ArribosJson[] getArribos() {
		return arribos;
	}

	public PuntosJson[] getPuntos() {
		return puntos;
	}
}
