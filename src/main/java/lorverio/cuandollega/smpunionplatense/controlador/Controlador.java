/*
 * Sends name=value pairs as a form-encoded HTTP POST to a fixed address and returns the whole
 * reply body as UTF-8 text. The static method needs no instance, and it does not use the context
 * the constructor stores. Any exception, including a timeout or an HTTP error status raised by
 * getInputStream, yields null.
 */
package lorverio.cuandollega.smpunionplatense.controlador;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Comunicacion con el servidor de configuracion de la aplicacion.
 */
public class Controlador {

	private static final String URL_SERVIDOR = "http://configuracion.example/ServidorMovil/";
	/**
	 * Used for both connect and read, so one call can wait about 30 s in each phase.
	 */
	private static final int TIEMPO_ESPERA = 30000;

	private Context context;

	public Controlador(Context context) {
		this.context = context;
	}

	/**
	 * Envia los pares nombre=valor (en el mismo orden en los dos vectores) y devuelve el texto de
	 * la respuesta, o null si no hubo respuesta.
	 */
	public static String comunicacionConServidor(Vector<String> nombres, Vector<String> valores) {
		try {
			StringBuilder cuerpo = new StringBuilder();
			for (int i = 0; i < nombres.size(); i++) {
				// The separator goes only between pairs, giving a=1&b=2.
				if (i > 0) {
					cuerpo.append('&');
				}
				// valores must be at least as long as nombres; otherwise get throws and the method
				// returns null.
				cuerpo.append(URLEncoder.encode(nombres.get(i), "UTF-8")).append('=')
						.append(URLEncoder.encode(valores.get(i), "UTF-8"));
			}
			HttpURLConnection conexion = (HttpURLConnection) new URL(URL_SERVIDOR).openConnection();
			conexion.setConnectTimeout(TIEMPO_ESPERA);
			conexion.setReadTimeout(TIEMPO_ESPERA);
			// Enabling output turns the request into a POST, whose body is the encoded pairs
			// written next.
			conexion.setDoOutput(true);
			conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream salida = conexion.getOutputStream();
			salida.write(cuerpo.toString().getBytes("UTF-8"));
			salida.close();
			InputStream entrada = conexion.getInputStream();
			ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int leidos;
			// Reads in 4096-byte chunks until end of stream, so replies of any length are
			// collected whole.
			while ((leidos = entrada.read(buffer)) != -1) {
				respuesta.write(buffer, 0, leidos);
			}
			entrada.close();
			return respuesta.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
