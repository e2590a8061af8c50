/*
 * Wraps the transit stop web service at one fixed ASP.NET .asmx endpoint, with one static method
 * per remote operation: lines, streets, intersections, stops, nearby stops, upcoming arrivals and
 * route points. Each method follows the same path. It fills a SoapObject with the operation's
 * arguments and a fixed user and key, sends it in a SOAP 1.1 envelope with a 30 second timeout,
 * reads back one string of JSON, parses it with Gson into PrincipalJson, and copies one of its
 * arrays into app model objects. Any failure along that path makes the method return null. The
 * arrival methods instead encode service status messages as sentinel entries in the list. The
 * constructor only stores the Android Context in static state and initialises DatabaseManager.
 */
package lorverio.cuandollega.smpunionplatense.servidor;

import android.content.Context;

import com.google.gson.Gson;

import lorverio.cuandollega.smpunionplatense.clases.ArribosJson;
import lorverio.cuandollega.smpunionplatense.clases.Calle;
import lorverio.cuandollega.smpunionplatense.clases.CallesJson;
import lorverio.cuandollega.smpunionplatense.clases.Interseccion;
import lorverio.cuandollega.smpunionplatense.clases.JsonLineas;
import lorverio.cuandollega.smpunionplatense.clases.Linea;
import lorverio.cuandollega.smpunionplatense.clases.ObjetoRecorrido;
import lorverio.cuandollega.smpunionplatense.clases.Parada;
import lorverio.cuandollega.smpunionplatense.clases.ParadaJson;
import lorverio.cuandollega.smpunionplatense.clases.PrincipalJson;
import lorverio.cuandollega.smpunionplatense.clases.ProximoArribo;
import lorverio.cuandollega.smpunionplatense.clases.PuntosJson;
import lorverio.cuandollega.smpunionplatense.controlador.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Every service call is static and builds a fresh request, envelope, transport and Gson on each
 * use, so calls share no connection or parser state.
 */
public class ServicioWebSoap {
    /**
     * Used both as the namespace of each request element and as the prefix of each SOAPAction, so
     * it must match the namespace the service declares for both to resolve.
     */
    private static final String Namespace = "http://transporte.example/";
    private static final String Url = "http://servicio.example/ModuloParadas/SWParadas.asmx";
    /**
     * Static, so every instance shares it, and the most recently constructed instance's Context
     * wins.
     */
    private static Context context;
    private static String TAG = "SOAP";
    private static DatabaseManager manager;

    /**
     * Constructing an instance records the Context and initialises DatabaseManager with it; the
     * SOAP methods themselves do not read either.
     */
    public ServicioWebSoap(Context ctx) {
        ServicioWebSoap.setContext(ctx);
        DatabaseManager.init(ctx);
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context mContext) {
        ServicioWebSoap.context = mContext;
    }

    /**
     * Returns the lines of the given company code as Linea objects built from each entry's numeric
     * code and description, with an empty third field. It returns an empty list when the service
     * sends an empty array and null on any failure, so callers must tell the two apart.
     */
    public static List<Linea> SWRecuperarLineas(String empresa) {

        List<Linea> miLista = new ArrayList<>();

        // Se crea un objeto acorde a las propiedades necesarias para la llamada
        SoapObject request = new SoapObject(Namespace, "RecuperarLineasPorCodigoEmpresa");
        request.addProperty("usuario", "USUARIO_WEB");
        request.addProperty("clave", "YOUR_SW_PASSWORD");
        request.addProperty("codigoEmpresa", empresa);

        // Creación del sobre SOAP
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Switches ksoap2 to the serialization conventions .NET web services expect, which the
        // .asmx endpoint relies on to read the named parameters.
        sobre.dotNet = true;
        sobre.setOutputSoapObject(request);

        // Creación del objeto que se conecta con el servicio SOAP
        HttpTransportSE transporte = new HttpTransportSE(Url, 30000);

        // Network errors, timeouts, a response that is not a SoapPrimitive, malformed JSON and a
        // missing array all surface as exceptions caught below.
        try {
            // Llamada al servicio por SOAP con el sobre SOAP ya preparado
            transporte.call(Namespace + "RecuperarLineasPorCodigoEmpresa", sobre);

            // Obtener la respuesta del sobre
            SoapPrimitive response = (SoapPrimitive) sobre.getResponse();
            // The operation returns a single string value, and its text is the JSON document that
            // is parsed next.
            String fromJson = response.toString();

            Gson gson = new Gson();
            // Gson leaves fields absent from the JSON as null, so an absent lineas array makes the
            // loop's length check throw, which ends in the null return.
            PrincipalJson principalJson = gson.fromJson(fromJson, PrincipalJson.class);

            JsonLineas[] lineas = principalJson.getLineas();


            for (int i = 0; i < lineas.length; i++) {
                // The code arrives as text and must parse as an int; for example "214" becomes
                // 214, while one non-numeric code aborts the whole call and returns null rather
                // than a partial list.
                miLista.add(new Linea(Integer.parseInt(lineas[i].getCodigoLineaParada()),
                        lineas[i].getDescripcion(), ""));
            }


            return miLista;
        } catch (Exception e) {
            // The exception is discarded, so callers only see null and cannot tell a timeout from
            // a parse failure.
            return null;
        }
    }

    /**
     * Fetches the main streets served by a line as Calle objects holding the street code and
     * description, with the two remaining fields left empty.
     */
    public static List<Calle> SWRecuperarCallesPorLinea(int linea, String localidad) {

        // Lista de objetos a devolver al usuario
        List<Calle> miLista = new ArrayList<>();

        // Se crea un objeto acorde a las propiedades necesarias para la llamada
        SoapObject request = new SoapObject(Namespace, "RecuperarCallesPrincipalPorLinea");
        // Sent as an int property, unlike the company code in SWRecuperarLineas, which is sent as
        // text.
        request.addProperty("codigoLineaParada", linea);
        request.addProperty("usuario", "USUARIO_WEB");
        request.addProperty("clave", "YOUR_SW_PASSWORD");

        // Creación del sobre SOAP
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sobre.dotNet = true;
        sobre.setOutputSoapObject(request);

        // Creación del objeto que se conecta con el servicio SOAP
        HttpTransportSE transporte = new HttpTransportSE(Url, 30000);

        try {
            // Llamada al servicio por SOAP con el sobre SOAP ya preparado
            transporte.call(Namespace + "RecuperarCallesPrincipalPorLinea", sobre);

            // Obtener la respuesta del sobre
            SoapPrimitive response = (SoapPrimitive) sobre.getResponse();
            String fromJson = response.toString();

            Gson gson = new Gson();
            PrincipalJson principalJson = gson.fromJson(fromJson, PrincipalJson.class);

            CallesJson[] calles = principalJson.getCalles();

            for (int i = 0; i < calles.length; i++) {
                // Same rule as for lines: each street code must parse as an int or the method
                // returns null.
                miLista.add(new Calle(Integer.parseInt(calles[i].getCodigo()),
                        calles[i].getDescripcion(), "", ""));
            }

            return miLista;

        } catch (Exception e) {

            return null;

        }
    }

    /**
     * Fetches the cross streets of a given line and street. The service answers with the same
     * calles array used for streets, so the same CallesJson type is read here.
     */
    public static List<Interseccion>
    SWRecuperarInterseccionPorLineaYCalle(int linea, int calle, String localidad) {

        // Lista de objetos a devolver al usuario
        List<Interseccion> miLista = new ArrayList<>();

        // Se crea un objeto acorde a las propiedades necesarias para la llamada
        SoapObject request = new SoapObject(Namespace, "RecuperarInterseccionPorLineaYCalle");
        request.addProperty("codigoLineaParada", linea);
        request.addProperty("codigoCalle", calle);
        request.addProperty("usuario", "USUARIO_WEB");
        request.addProperty("clave", "YOUR_SW_PASSWORD");

        // Creación del sobre SOAP
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sobre.dotNet = true;
        sobre.setOutputSoapObject(request);

        // Creación del objeto que se conecta con el servicio SOAP
        HttpTransportSE transporte = new HttpTransportSE(Url, 30000);

        try {
            // Llamada al servicio por SOAP con el sobre SOAP ya preparado
            transporte.call(Namespace + "RecuperarInterseccionPorLineaYCalle", sobre);

            // Obtener la respuesta del sobre
            SoapPrimitive response = (SoapPrimitive) sobre.getResponse();
            String fromJson = response.toString();

            Gson gson = new Gson();
            PrincipalJson principalJson = gson.fromJson(fromJson, PrincipalJson.class);

            CallesJson[] calles = principalJson.getCalles();

            for (int i = 0; i < calles.length; i++) {
                // Each intersection keeps the parsed code and description, with an empty third
                // field; a non-numeric code makes the method return null.
                miLista.add(new Interseccion(Integer.parseInt(calles[i].getCodigo()),
                        calles[i].getDescripcion(), ""));
            }

            return miLista;

        } catch (Exception e) {

            return null;

        }
    }

    /**
     * Fetches the stops at one line, street and intersection combination, passing all three codes;
     * the stop code, identifier and description are copied without any parsing.
     */
    public static List<Parada> SWRecuperarParadasPorLineaCalleEInterseccion(int codLinea,
                                                                            int codCalle, int codInt) {
        List<Parada> miLista = new ArrayList<>();

        SoapObject request = new SoapObject(Namespace, "RecuperarParadasPorLineaCalleEInterseccion");
        request.addProperty("codigoLinea", codLinea);
        request.addProperty("codigoCalle", codCalle);
        request.addProperty("codigoInterseccion", codInt);
        request.addProperty("usuario", "USUARIO_WEB");
        request.addProperty("clave", "YOUR_SW_PASSWORD");

        // Creación del sobre SOAP
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sobre.dotNet = true;
        sobre.setOutputSoapObject(request);

        // Creación del objeto que se conecta con el servicio SOAP
        HttpTransportSE transporte = new HttpTransportSE(Url, 30000);

        // This method has no numeric parsing, so only transport, cast or JSON problems, or a
        // missing parada array, lead to the null return.
        try {
            transporte.call(Namespace + "RecuperarParadasPorLineaCalleEInterseccion", sobre);

            SoapPrimitive response = (SoapPrimitive) sobre.getResponse();
            String fromJson = response.toString();

            Gson gson = new Gson();
            PrincipalJson principalJson = gson.fromJson(fromJson, PrincipalJson.class);

            ParadaJson[] paradas = principalJson.getParada();

            for (int i = 0; i < paradas.length; i++) {
                miLista.add(new Parada(paradas[i].getCodigo(),
                        paradas[i].getIdentificador(),
                        paradas[i].getDescripcion()));
            }

            return miLista;

        } catch (Exception e) {
            return null;
        }

    }

    //Proximos arribos según parada para una línea
    public static List<ProximoArribo> SWRecuperarProximosArribos(String idParada, int codLineaParada,
                                                                 String localidad) {
        // Builds a list of ProximoArribo for one stop and line. It holds either one sentinel entry
        // whose first field is a negative code, or one entry per arrival the service reports. Null
        // is returned when the call or parsing fails.
        List<ProximoArribo> miLista = new ArrayList<>();

        SoapObject request = new SoapObject(Namespace, "RecuperarProximosArribos");
        request.addProperty("identificadorParada", idParada);
        request.addProperty("codigoLineaParada", codLineaParada);
        // The application code and locality are fixed values sent with every arrival request.
        request.addProperty("codigoAplicacion", 24);
        request.addProperty("localidad", "LA PLATA");
        request.addProperty("usuario", "USUARIO_WEB");
        request.addProperty("clave", "YOUR_SW_PASSWORD");

        // Creación del sobre SOAP
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sobre.dotNet = true;
        sobre.setOutputSoapObject(request);

        // Creación del objeto que se conecta con el servicio SOAP
        HttpTransportSE transporte = new HttpTransportSE(Url, 30000);

        try {
            transporte.call(Namespace + "RecuperarProximosArribos", sobre);

            SoapPrimitive response = (SoapPrimitive) sobre.getResponse();
            String fromJson = response.toString();

            Gson gson = new Gson();
            PrincipalJson principalJson = gson.fromJson(fromJson, PrincipalJson.class);

            ArribosJson[] arribos = principalJson.getArribos();

            // A response without mensajeEstado makes the first contains call throw, which ends in
            // the null return rather than a sentinel.
            String mensaje = principalJson.getMensajeEstado();

            // Checks run in this order and the first match wins. For example, a message of "Sin
            // datos para la parada" yields a single "-9" entry even if arrivals are present, and
            // the -5 status code is only examined when none of the three message checks matched.
            if (mensaje.contains("Sin datos"))
            {
                // Unlike the other sentinels, this one carries the service's own message in its
                // third field so it can be shown to the user.
                miLista.add(new ProximoArribo("-9", "", mensaje, "", ""));

            }
            else if (mensaje.equals("Parada inexistente"))
            {
                // Needs an exact match, while the other two message checks accept the phrase
                // anywhere in the text.
                miLista.add(new ProximoArribo("-4", "", "", "", ""));
            }
            else if (mensaje.contains("La parada no corresponde"))
            {
                miLista.add(new ProximoArribo("-3", "", "", "", ""));
            }
            else if (principalJson.getCodigoEstado() == -5)
            {
                // The only branch decided by the numeric status code instead of the message text.
                miLista.add(new ProximoArribo("-5", "", "", "", ""));
            }
            else if (arribos.length > 0)
            {
                for (int i = 0; i < arribos.length; i++)
                {
                    // Real arrivals use the eight-argument constructor, which adds the bus and
                    // stop coordinates and the adapted flag to the line, destination and arrival
                    // text.
                    miLista.add(new ProximoArribo(arribos[i].getDescripcionLinea(),
                        arribos[i].getDescripcionBandera(), arribos[i].getArribo(),
                        arribos[i].getLatitud(), arribos[i].getLongitud(),
                        arribos[i].getLatParada(), arribos[i].getLongParada(), arribos[i].getEsAdaptado()));
                }

            }
            else
            {
                // Reached when the message matched nothing, the status is not -5 and the arrivals
                // array is empty, so an empty result is reported the same way as "Sin datos".
                miLista.add(new ProximoArribo("-9", "", "", "", ""));
            }

            return miLista;

        } catch (Exception e) {
            miLista.add(new ProximoArribo("-1", "", "", "", ""));
            return null;
        }
    }

    //Proximos arribos para las líneas de una parada según parada para una línea
    public static List<ProximoArribo> SWRecuperarProximosArribosDesdeParadasCercanas(String idParada,
                                                                 int codLineaParada, String localidad) {

        // Same flow and sentinel codes as SWRecuperarProximosArribos, but it asks for arrivals of
        // every line at the stop, filtered by a fixed company list instead of a line code.
        List<ProximoArribo> miLista = new ArrayList<>();

        SoapObject request = new SoapObject(Namespace,
                "RecuperarProximosArribosParaParadasCercanas");
        request.addProperty("identificadorParada", idParada);
        request.addProperty("listaCodigosEmpresas", "449");
        request.addProperty("codigoAplicacion", 24);
        request.addProperty("localidad", "LA PLATA");
        request.addProperty("usuario", "USUARIO_WEB");
        request.addProperty("clave", "YOUR_SW_PASSWORD");

        // Creación del sobre SOAP
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sobre.dotNet = true;
        sobre.setOutputSoapObject(request);

        // Creación del objeto que se conecta con el servicio SOAP
        HttpTransportSE transporte = new HttpTransportSE(Url, 30000);

        try {
            transporte.call(Namespace + "RecuperarProximosArribosParaParadasCercanas", sobre);

            SoapPrimitive response = (SoapPrimitive) sobre.getResponse();
            String fromJson = response.toString();

            Gson gson = new Gson();
            PrincipalJson principalJson = gson.fromJson(fromJson, PrincipalJson.class);

            ArribosJson[] arribos = principalJson.getArribos();

            String mensaje = principalJson.getMensajeEstado();

            if (mensaje.contains("Sin datos"))
            {
                // Here the "-9" entry has an empty third field, so the service message is not
                // passed on as it is in the single-line variant.
                miLista.add(new ProximoArribo("-9", "", "", "", ""));

            }
            else if (mensaje.equals("Parada inexistente"))
            {
                miLista.add(new ProximoArribo("-4", "", "", "", ""));
            }
            else if (mensaje.contains("La parada no corresponde"))
            {
                miLista.add(new ProximoArribo("-3", "", "", "", ""));
            }
            else if (principalJson.getCodigoEstado() == -5)
            {
                miLista.add(new ProximoArribo("-5", "", "", "", ""));
            }
            else if (arribos.length > 0)
            {
                for (int i = 0; i < arribos.length; i++)
                {
                    miLista.add(new ProximoArribo(arribos[i].getDescripcionLinea(),
                        arribos[i].getDescripcionBandera(), arribos[i].getArribo(),
                        arribos[i].getLatitud(), arribos[i].getLongitud(),
                        arribos[i].getLatParada(), arribos[i].getLongParada(), arribos[i].getEsAdaptado()));
                }

            }
            else
            {
                miLista.add(new ProximoArribo("-9", "", "", "", ""));
            }

            return miLista;

        } catch (Exception e) {
            // The sentinel added here is not returned, so callers receive null on failure, as in
            // the other methods.
            miLista.add(new ProximoArribo("-1", "", "", "", ""));
            return null;
        }

    }

    /**
     * Looks up the stops nearest to a coordinate within a fixed province, country and company
     * list. Latitude and longitude are sent exactly as the strings given.
     */
    public static List<Parada> SWRecuperarParadasCercanas(String lat, String lon) {

        List<Parada> miLista = new ArrayList<>();

        SoapObject request = new SoapObject(Namespace,
                "RecuperarParadasMasCercanasPorLocalidadProvinciaPais");
        request.addProperty("latitud", lat);
        request.addProperty("longitud", lon);
        request.addProperty("listaCodigosEmpresa", "449");
        request.addProperty("descripcionProvincia", "BUENOS AIRES");
        request.addProperty("descripcionPais", "ARGENTINA");
        request.addProperty("usuario", "USUARIO_WEB");
        request.addProperty("clave", "YOUR_SW_PASSWORD");

        // Creación del sobre SOAP
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sobre.dotNet = true;
        sobre.setOutputSoapObject(request);

        // Creación del objeto que se conecta con el servicio SOAP
        HttpTransportSE transporte = new HttpTransportSE(Url, 30000);

        try {
            // Llamada al servicio por SOAP con el sobre SOAP ya preparado
            transporte.call(Namespace + "RecuperarParadasMasCercanasPorLocalidadProvinciaPais", sobre);

            // Obtener la respuesta del sobre
            SoapPrimitive response = (SoapPrimitive) sobre.getResponse();
            String fromJson = response.toString();

            Gson gson = new Gson();
            PrincipalJson principalJson = gson.fromJson(fromJson, PrincipalJson.class);

            ParadaJson[] paradas = principalJson.getParada();

            for (int i = 0; i < paradas.length; i++) {
                // Uses the five-field Parada constructor so that each nearby stop also keeps its
                // main street and cross street.
                miLista.add(new Parada(
                        paradas[i].getCodigo(),
                        paradas[i].getDescripcion(),
                        paradas[i].getIdentificador(),
                        paradas[i].getCallePrincipal(),
                        paradas[i].getCalleInterseccion()
                ));
            }

            return miLista;

        } catch (Exception e) {

            return null;

        }
    }

    /**
     * Fetches the points of a line's route for drawing on a map, each as a description plus
     * numeric latitude and longitude.
     */
    public static List<ObjetoRecorrido> SWRecuperarRecorridos(int codLinea) {

        List<ObjetoRecorrido> miLista = new ArrayList<>();

        SoapObject request = new SoapObject(Namespace,
                "RecuperarRecorridoParaMapaAbrevYAmpliPorEntidadYLinea");
        request.addProperty("codigoLineaParada", codLinea);
        request.addProperty("usuario", "USUARIO_WEB");
        request.addProperty("clave", "YOUR_SW_PASSWORD");

        // Creación del sobre SOAP
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        sobre.dotNet = true;
        sobre.setOutputSoapObject(request);

        // Creación del objeto que se conecta con el servicio SOAP
        HttpTransportSE transporte = new HttpTransportSE(Url, 30000);

        try {
            // Llamada al servicio por SOAP con el sobre SOAP ya preparado
            transporte.call(Namespace + "RecuperarRecorridoParaMapaAbrevYAmpliPorEntidadYLinea", sobre);

            // Obtener la respuesta del sobre
            SoapPrimitive response = (SoapPrimitive) sobre.getResponse();
            String fromJson = response.toString();

            Gson gson = new Gson();
            PrincipalJson principalJson = gson.fromJson(fromJson, PrincipalJson.class);

            PuntosJson[] puntos = principalJson.getPuntos();

            for (int i = 0; i < puntos.length; i++) {
                // Coordinates arrive as text and are parsed to double, so "-34.92" becomes -34.92.
                // Any point whose coordinates fail to parse makes the whole route come back as
                // null.
                miLista.add(new ObjetoRecorrido(puntos[i].getDescripcion(),
                        Double.parseDouble(puntos[i].getLatitud()),
                        Double.parseDouble(puntos[i].getLongitud())));
            }

            return miLista;

        } catch (Exception e) {

            return null;

        }
    }

    /**
     * Replaces the literal text "anyType{}", which ksoap2 produces for an empty element, with "Sin
     * datos" and returns any other value unchanged. A null argument throws NullPointerException.
     */
    private static String validarAnyType(String dato) {
        if (dato.equals("anyType{}"))
            dato = "Sin datos";

        return dato;

    }
}
