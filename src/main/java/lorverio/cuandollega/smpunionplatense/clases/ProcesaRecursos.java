/*
 * Parses a text reply into Main's static lists or into shared preferences, choosing the target by
 * a numeric type code. Codes 5, 6 and 7 replace the country, province or city list with code-name
 * pairs. Code 12 rebuilds the nearby-stops list, and code 8 stores two settings. Any parsing error
 * returns -1; a list replaced before the error keeps the records added so far.
 */
package lorverio.cuandollega.smpunionplatense.clases;

import android.content.Context;
import android.content.SharedPreferences;

import lorverio.cuandollega.smpunionplatense.Main;

import java.util.ArrayList;

/**
 * Procesa las respuestas del servidor de configuracion: "0|" seguido de registros separados por
 * "#", con campos separados por ";".
 */
public class ProcesaRecursos {

	/**
	 * Devuelve 0 cuando la respuesta se proceso, -1 si no.
	 */
	public static int procesarRecurso(String respuesta, int tipo, Context context) {
		if (respuesta == null || !respuesta.startsWith("0|")) {
			return -1;
		}
		try {
			// substring(2) drops the "0|" prefix; for example "0|1;A#2;B" gives the records "1;A"
			// and "2;B".
			String[] registros = respuesta.substring(2).split("#");
			switch (tipo) {
			case 5:
				Main.arrayList_Pais = new ArrayList<Pais>();
				for (String registro : registros) {
					String[] campos = registro.split(";");
					Main.arrayList_Pais.add(new Pais(Integer.parseInt(campos[0]), campos[1]));
				}
				break;
			case 6:
				Main.arrayList_Provincia = new ArrayList<Provincia>();
				for (String registro : registros) {
					String[] campos = registro.split(";");
					Main.arrayList_Provincia.add(new Provincia(Integer.parseInt(campos[0]), campos[1]));
				}
				break;
			case 7:
				Main.arrayList_Ciudad = new ArrayList<Ciudad>();
				for (String registro : registros) {
					String[] campos = registro.split(";");
					Main.arrayList_Ciudad.add(new Ciudad(Integer.parseInt(campos[0]), campos[1]));
				}
				break;
			case 8:
				// Only the first record is read. Its first two fields become "entidad" and
				// "ciudad", and commit writes them synchronously.
				String[] configuracion = registros[0].split(";");
				SharedPreferences.Editor editor = context.getSharedPreferences("datos", Context.MODE_PRIVATE).edit();
				editor.putString("entidad", configuracion[0]);
				editor.putString("ciudad", configuracion[1]);
				editor.commit();
				break;
			case 12:
				Main.arrayList_ParadasCercanas = new ArrayList<ParadaCercana>();
				for (String registro : registros) {
					String[] campos = registro.split(";");
					// A cross street starting with 'I' is joined with " E " rather than " Y ". For
					// example, "CALLE 7" and "IRIGOYEN" give "CALLE 7 E IRIGOYEN". An empty fourth
					// field throws and ends as -1.
					String union = campos[3].charAt(0) == 'I' ? " E " : " Y ";
					Main.arrayList_ParadasCercanas.add(new ParadaCercana(campos[0], campos[1], campos[2] + union + campos[3], campos[4]));
				}
				break;
			default:
				return -1;
			}
		} catch (Exception e) {
			// A missing field, a non-numeric code or a null context in case 8 all end here.
			return -1;
		}
		return 0;
	}
}
