// Stand-in for the app's three remote servers (the transit SOAP service, the configuration
// server and the city's weather feed), for tests: one in-process HTTP server that the app
// reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>).
//
// Hosts served:
//   servicio.example      POST /ModuloParadas/SWParadas.asmx  SOAP 1.1, result = JSON text
//   configuracion.example POST /ServidorMovil/               form fields -> "0|a;b#c;d" or "1|msg"
//   clima.example         GET  /rss/ciudad.xml               RSS 2.0 in ISO-8859-1
//
// Data (stubs/servidor/datos.json, or the file named by -Dsimulado.datos), one JSON object:
//   paises          [{codigo, nombre}]
//   provincias      [{codigo, pais, nombre}]
//   ciudades        [{codigo, provincia, nombre, entidad}]      entidad = company code
//   lineas          [{codigo, descripcion, empresa}]
//   calles          [{codigo, nombre}]                          streets and intersections alike
//   intersecciones  [{linea, calle, intersecciones:[codigo]}]  per line and street, explicit
//   paradas         [{codigo, identificador, descripcion, calle, interseccion, lat, lon, lineas:[codigo]}]
//   arribos         [{parada (identificador), linea, coches:[{bandera, minutos, lat, lon, adaptado}]}]
//   recorridos      [{linea, puntos:[{descripcion, lat, lon}]}] in route order
//   clima           {ciudad, estado, maxima, minima}
package simulado;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class ServidorSimulado {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SERVICIO_NS = "http://transporte.example/";
    private static final double RADIO_CERCANAS_M = 2000;
    private static final int MAX_CERCANAS = 10;

    private static HttpServer servidor;
    private static ExecutorService hilos;
    private static Datos datos;
    /** Arrival queries still to be answered "busy, retry" (codigoEstado -5); a test sets it. */
    public static volatile int ocupado;

    private ServidorSimulado() {
    }

    /** Starts the server on 127.0.0.1:puerto; does nothing when it is already running. */
    public static synchronized void iniciar(int puerto) {
        if (servidor != null) {
            return;
        }
        try {
            String archivo = System.getProperty("simulado.datos", "stubs/servidor/datos.json");
            try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(archivo)), StandardCharsets.UTF_8)) {
                datos = new Gson().fromJson(r, Datos.class);
            }
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto), 0);
            s.createContext("/", ServidorSimulado::atender);
            hilos = Executors.newFixedThreadPool(4);
            s.setExecutor(hilos);
            s.start();
            servidor = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void detener() {
        if (servidor != null) {
            servidor.stop(0);
            hilos.shutdownNow();
            servidor = null;
            hilos = null;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private static void atender(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestURI().getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            String ruta = ex.getRequestURI().getPath();
            String metodo = ex.getRequestMethod();
            if (host.equals("servicio.example") && metodo.equals("POST")
                    && ruta.equals("/ModuloParadas/SWParadas.asmx")) {
                soap(ex);
            } else if (host.equals("configuracion.example") && metodo.equals("POST")
                    && (ruta.equals("/ServidorMovil/") || ruta.equals("/ServidorMovil"))) {
                texto(ex, 200, configuracion(leerFormulario(ex)));
            } else if (host.equals("clima.example") && metodo.equals("GET") && ruta.equals("/rss/ciudad.xml")) {
                responder(ex, 200, "text/xml; charset=ISO-8859-1", clima().getBytes(StandardCharsets.ISO_8859_1));
            } else {
                texto(ex, 404, "No encontrado: " + host + ruta);
            }
        } catch (RuntimeException e) {
            texto(ex, 500, "Error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void responder(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private static void texto(HttpExchange ex, int estado, String texto) throws IOException {
        responder(ex, estado, "text/plain; charset=utf-8", texto.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- a) SOAP service

    private static void soap(HttpExchange ex) throws IOException {
        String metodo;
        Map<String, String> p = new HashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler());
            Document doc = b.parse(new InputSource(new StringReader(cuerpo)));
            Element body = (Element) doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            Element llamada = body == null ? null : primerElemento(body);
            if (llamada != null) {
                for (Element e = primerElemento(llamada); e != null; e = siguienteElemento(e)) {
                    p.put(e.getLocalName(), e.getTextContent().trim());
                }
            }
            String accion = ex.getRequestHeaders().getFirst("SOAPAction");
            accion = accion == null ? "" : accion.replace("\"", "").trim();
            metodo = !accion.isEmpty() ? accion.substring(accion.lastIndexOf('/') + 1)
                    : llamada != null ? llamada.getLocalName() : "";
        } catch (Exception e) {
            falla(ex, "Pedido SOAP ilegible: " + e.getMessage());
            return;
        }

        JsonObject r;
        switch (metodo) {
            case "RecuperarLineasPorCodigoEmpresa": r = lineasPorEmpresa(p); break;
            case "RecuperarCallesPrincipalPorLinea": r = callesPorLinea(p); break;
            case "RecuperarInterseccionPorLineaYCalle": r = interseccionesPorLineaYCalle(p); break;
            case "RecuperarParadasPorLineaCalleEInterseccion": r = paradasPorLineaCalleEInterseccion(p); break;
            case "RecuperarProximosArribos": r = proximosArribos(p); break;
            case "RecuperarProximosArribosParaParadasCercanas": r = arribosParadasCercanas(p); break;
            case "RecuperarParadasMasCercanasPorLocalidadProvinciaPais": r = paradasMasCercanas(p); break;
            case "RecuperarRecorridoParaMapaAbrevYAmpliPorEntidadYLinea": r = recorrido(p); break;
            default:
                falla(ex, "Metodo desconocido: " + metodo);
                return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + "<" + metodo + "Response xmlns=\"" + SERVICIO_NS + "\">"
                + "<" + metodo + "Result>" + escapar(new Gson().toJson(r)) + "</" + metodo + "Result>"
                + "</" + metodo + "Response></soap:Body></soap:Envelope>";
        responder(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void falla(HttpExchange ex, String mensaje) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escapar(mensaje) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
        responder(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject estado(int codigo, String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("codigoEstado", codigo);
        r.addProperty("mensajeEstado", mensaje);
        return r;
    }

    private static JsonObject conLista(String campo, JsonArray lista) {
        JsonObject r = lista.size() > 0 ? estado(0, "OK") : estado(-9, "Sin datos");
        r.add(campo, lista);
        return r;
    }

    // 1
    private static JsonObject lineasPorEmpresa(Map<String, String> p) {
        int empresa = entero(p.get("codigoEmpresa"));
        JsonArray lista = new JsonArray();
        for (Linea l : datos.lineas) {
            if (l.empresa == empresa) {
                lista.add(jsonLinea(String.valueOf(l.codigo), l.descripcion));
            }
        }
        if (lista.size() > 0) {
            return conLista("lineas", lista);
        }
        String mensaje = "No existen líneas para la empresa " + p.get("codigoEmpresa");
        lista.add(jsonLinea("-1", mensaje));
        JsonObject r = estado(-1, mensaje);
        r.add("lineas", lista);
        return r;
    }

    private static JsonObject jsonLinea(String codigo, String descripcion) {
        JsonObject o = new JsonObject();
        o.addProperty("codigoLineaParada", codigo);
        o.addProperty("descripcion", descripcion);
        return o;
    }

    // 2
    private static JsonObject callesPorLinea(Map<String, String> p) {
        int linea = entero(p.get("codigoLineaParada"));
        TreeSet<Integer> codigos = new TreeSet<>();
        for (Parada pa : datos.paradas) {
            if (pa.lineas.contains(linea)) {
                codigos.add(pa.calle);
            }
        }
        JsonArray lista = new JsonArray();
        for (int c : codigos) {
            lista.add(jsonCalle(c));
        }
        return conLista("calles", lista);
    }

    // 3
    private static JsonObject interseccionesPorLineaYCalle(Map<String, String> p) {
        int linea = entero(p.get("codigoLineaParada"));
        int calle = entero(p.get("codigoCalle"));
        JsonArray lista = new JsonArray();
        for (Tramo t : datos.intersecciones) {
            if (t.linea == linea && t.calle == calle) {
                for (int c : t.intersecciones) {
                    lista.add(jsonCalle(c));
                }
            }
        }
        return conLista("calles", lista);
    }

    private static JsonObject jsonCalle(int codigo) {
        JsonObject o = new JsonObject();
        o.addProperty("codigo", String.valueOf(codigo));
        o.addProperty("descripcion", nombreCalle(codigo));
        return o;
    }

    // 4
    private static JsonObject paradasPorLineaCalleEInterseccion(Map<String, String> p) {
        int linea = entero(p.get("codigoLinea"));
        int calle = entero(p.get("codigoCalle"));
        int interseccion = entero(p.get("codigoInterseccion"));
        JsonArray lista = new JsonArray();
        for (Parada pa : datos.paradas) {
            if (pa.lineas.contains(linea) && pa.calle == calle && pa.interseccion == interseccion) {
                lista.add(jsonParada(pa));
            }
        }
        return conLista("parada", lista);
    }

    private static JsonObject jsonParada(Parada pa) {
        JsonObject o = new JsonObject();
        o.addProperty("codigo", pa.codigo);
        o.addProperty("identificador", pa.identificador);
        o.addProperty("descripcion", pa.descripcion);
        o.addProperty("callePrincipal", nombreCalle(pa.calle));
        o.addProperty("calleInterseccion", nombreCalle(pa.interseccion));
        return o;
    }

    // 5
    private static JsonObject proximosArribos(Map<String, String> p) {
        Parada parada = buscarParada(p.get("identificadorParada"));
        int linea = entero(p.get("codigoLineaParada"));
        JsonObject r;
        if (ocupado > 0) {
            ocupado--;
            r = estado(-5, "Servidor ocupado, reintente");
        } else if (parada == null) {
            r = estado(-4, "Parada inexistente");
        } else if (!parada.lineas.contains(linea)) {
            r = estado(-3, "La parada no corresponde a la línea");
        } else {
            return jsonArribos(parada, llegadas(parada, Set.of(linea)));
        }
        r.add("arribos", new JsonArray());
        return r;
    }

    // 6
    private static JsonObject arribosParadasCercanas(Map<String, String> p) {
        Parada parada = buscarParada(p.get("identificadorParada"));
        if (parada == null) {
            JsonObject r = estado(-4, "Parada inexistente");
            r.add("arribos", new JsonArray());
            return r;
        }
        Set<Integer> empresas = listaEnteros(p.get("listaCodigosEmpresas"));
        Set<Integer> lineas = new HashSet<>();
        for (int codigo : parada.lineas) {
            Linea l = buscarLinea(codigo);
            if (l != null && empresas.contains(l.empresa)) {
                lineas.add(codigo);
            }
        }
        return jsonArribos(parada, llegadas(parada, lineas));
    }

    private record Llegada(Linea linea, Coche coche) {
    }

    /** The buses of the given lines at the stop, soonest first. */
    private static List<Llegada> llegadas(Parada parada, Set<Integer> lineas) {
        List<Llegada> lista = new ArrayList<>();
        for (Coches c : datos.arribos) {
            if (c.parada.equals(parada.identificador) && lineas.contains(c.linea)) {
                for (Coche coche : c.coches) {
                    lista.add(new Llegada(buscarLinea(c.linea), coche));
                }
            }
        }
        lista.sort(Comparator.comparingInt(l -> l.coche().minutos));
        return lista;
    }

    private static JsonObject jsonArribos(Parada parada, List<Llegada> llegadas) {
        JsonArray lista = new JsonArray();
        for (Llegada l : llegadas) {
            JsonObject o = new JsonObject();
            o.addProperty("descripcionLinea", l.linea().descripcion);
            o.addProperty("descripcionBandera", l.coche().bandera);
            o.addProperty("arribo", l.coche().minutos + " min");
            o.addProperty("latitud", String.valueOf(l.coche().lat));
            o.addProperty("longitud", String.valueOf(l.coche().lon));
            o.addProperty("latParada", String.valueOf(parada.lat));
            o.addProperty("longParada", String.valueOf(parada.lon));
            o.addProperty("esAdaptado", l.coche().adaptado ? "True" : "False");
            lista.add(o);
        }
        return conLista("arribos", lista);
    }

    // 7
    private static JsonObject paradasMasCercanas(Map<String, String> p) {
        JsonArray lista = new JsonArray();
        for (Parada pa : cercanas(p.get("latitud"), p.get("longitud"), listaEnteros(p.get("listaCodigosEmpresa")))) {
            lista.add(jsonParada(pa));
        }
        return conLista("parada", lista);
    }

    // 8
    private static JsonObject recorrido(Map<String, String> p) {
        int linea = entero(p.get("codigoLineaParada"));
        JsonArray lista = new JsonArray();
        for (Recorrido r : datos.recorridos) {
            if (r.linea == linea) {
                for (Punto pu : r.puntos) {
                    JsonObject o = new JsonObject();
                    o.addProperty("descripcion", pu.descripcion);
                    o.addProperty("latitud", String.valueOf(pu.lat));
                    o.addProperty("longitud", String.valueOf(pu.lon));
                    lista.add(o);
                }
            }
        }
        return conLista("puntos", lista);
    }

    // ---------------------------------------------------------------- b) configuration server

    private static Map<String, String> leerFormulario(HttpExchange ex) throws IOException {
        Map<String, String> campos = new HashMap<>();
        String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String par : cuerpo.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int igual = par.indexOf('=');
            String nombre = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            campos.put(URLDecoder.decode(nombre, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return campos;
    }

    private static String configuracion(Map<String, String> c) {
        String funcion = c.getOrDefault("funcion", "");
        StringJoiner registros = new StringJoiner("#", "0|", "");
        switch (funcion) {
            case "Paises":
                for (Pais pa : datos.paises) {
                    registros.add(pa.codigo + ";" + pa.nombre.toUpperCase());
                }
                return registros.toString();
            case "Provincias": {
                int pais = entero(c.get("codigoPais"));
                if (datos.paises.stream().noneMatch(x -> x.codigo == pais)) {
                    return "1|Pais inexistente";
                }
                for (Provincia pr : datos.provincias) {
                    if (pr.pais == pais) {
                        registros.add(pr.codigo + ";" + pr.nombre.toUpperCase());
                    }
                }
                return registros.length() > 2 ? registros.toString() : "1|Sin provincias";
            }
            case "Ciudades": {
                int provincia = entero(c.get("codigoProvincia"));
                if (datos.provincias.stream().noneMatch(x -> x.codigo == provincia)) {
                    return "1|Provincia inexistente";
                }
                for (Ciudad ci : datos.ciudades) {
                    if (ci.provincia == provincia) {
                        registros.add(ci.codigo + ";" + ci.nombre.toUpperCase());
                    }
                }
                return registros.length() > 2 ? registros.toString() : "1|Sin ciudades";
            }
            case "ConfiguracionUsuario": {
                int ciudad = entero(c.get("codigoCiudad"));
                for (Ciudad ci : datos.ciudades) {
                    if (ci.codigo == ciudad) {
                        return "0|" + ci.entidad + ";" + ci.nombre.toUpperCase();
                    }
                }
                return "1|Ciudad inexistente";
            }
            case "paradasCercanas":
                for (Parada pa : cercanas(c.get("latitud"), c.get("longitud"), null)) {
                    StringJoiner lineas = new StringJoiner(",");
                    for (int codigo : pa.lineas) {
                        Linea l = buscarLinea(codigo);
                        if (l != null) {
                            lineas.add(l.descripcion);
                        }
                    }
                    registros.add(pa.identificador + ";" + pa.descripcion + ";" + nombreCalle(pa.calle) + ";"
                            + nombreCalle(pa.interseccion) + ";" + lineas);
                }
                return registros.length() > 2 ? registros.toString() : "1|Sin paradas cercanas";
            default:
                return "1|Funcion desconocida";
        }
    }

    // ---------------------------------------------------------------- c) weather feed

    /**
     * The third description line reads "Estado: X Maxima: 24ºC - Minima: 13ºC.--- ...", which the
     * app splits on spaces: weather datos[1], max datos[3], min datos[6] without ".---".
     */
    private static String clima() {
        Clima c = datos.clima;
        String grado = "\u00BA";
        return String.join("\n",
                "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>",
                "<rss version=\"2.0\">",
                "<channel>",
                "<title>Clima en " + c.ciudad + "</title>",
                "<link>http://clima.example/</link>",
                "<description>Pronostico del tiempo para " + c.ciudad + "</description>",
                "<item>",
                "<title>Estado actual</title>",
                "<description>Condiciones actuales en " + c.ciudad + "</description>",
                "</item>",
                "<item>",
                "<title>Pronostico de hoy</title>",
                "<description>Estado: " + c.estado + " Maxima: " + c.maxima + grado + "C - Minima: "
                        + c.minima + grado + "C.--- Actualizado hoy</description>",
                "</item>",
                "</channel>",
                "</rss>",
                "");
    }

    // ---------------------------------------------------------------- helpers

    /** Stops of the given companies (all when null) within the radius of the point, nearest first. */
    private static List<Parada> cercanas(String latitud, String longitud, Set<Integer> empresas) {
        List<Parada> lista = new ArrayList<>();
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(latitud.trim().replace(',', '.'));
            lon = Double.parseDouble(longitud.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return lista;
        }
        for (Parada pa : datos.paradas) {
            boolean deEmpresa = empresas == null;
            for (int codigo : pa.lineas) {
                Linea l = buscarLinea(codigo);
                if (!deEmpresa && l != null && empresas.contains(l.empresa)) {
                    deEmpresa = true;
                }
            }
            if (deEmpresa && distancia(lat, lon, pa.lat, pa.lon) <= RADIO_CERCANAS_M) {
                lista.add(pa);
            }
        }
        lista.sort(Comparator.comparingDouble(pa -> distancia(lat, lon, pa.lat, pa.lon)));
        return lista.size() > MAX_CERCANAS ? lista.subList(0, MAX_CERCANAS) : lista;
    }

    /** Great-circle distance in metres. */
    private static double distancia(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Parada buscarParada(String identificador) {
        for (Parada pa : datos.paradas) {
            if (pa.identificador.equals(identificador)) {
                return pa;
            }
        }
        return null;
    }

    private static Linea buscarLinea(int codigo) {
        for (Linea l : datos.lineas) {
            if (l.codigo == codigo) {
                return l;
            }
        }
        return null;
    }

    private static String nombreCalle(int codigo) {
        for (Calle c : datos.calles) {
            if (c.codigo == codigo) {
                return c.nombre;
            }
        }
        return "";
    }

    /** The number in the text, or Integer.MIN_VALUE (matches nothing) when it is not one. */
    private static int entero(String texto) {
        try {
            return Integer.parseInt(texto.trim());
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static Set<Integer> listaEnteros(String texto) {
        Set<Integer> numeros = new HashSet<>();
        if (texto != null) {
            for (String s : texto.split(",")) {
                numeros.add(entero(s));
            }
        }
        return numeros;
    }

    private static Element primerElemento(Node padre) {
        return siguiente(padre.getFirstChild());
    }

    private static Element siguienteElemento(Node nodo) {
        return siguiente(nodo.getNextSibling());
    }

    private static Element siguiente(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- data file shape

    private static final class Datos {
        List<Pais> paises;
        List<Provincia> provincias;
        List<Ciudad> ciudades;
        List<Linea> lineas;
        List<Calle> calles;
        List<Tramo> intersecciones;
        List<Parada> paradas;
        List<Coches> arribos;
        List<Recorrido> recorridos;
        Clima clima;
    }

    private static final class Pais {
        int codigo;
        String nombre;
    }

    private static final class Provincia {
        int codigo;
        int pais;
        String nombre;
    }

    private static final class Ciudad {
        int codigo;
        int provincia;
        String nombre;
        int entidad;
    }

    private static final class Linea {
        int codigo;
        String descripcion;
        int empresa;
    }

    private static final class Calle {
        int codigo;
        String nombre;
    }

    private static final class Tramo {
        int linea;
        int calle;
        List<Integer> intersecciones;
    }

    private static final class Parada {
        int codigo;
        String identificador;
        String descripcion;
        int calle;
        int interseccion;
        double lat;
        double lon;
        List<Integer> lineas;
    }

    private static final class Coches {
        String parada;
        int linea;
        List<Coche> coches;
    }

    private static final class Coche {
        String bandera;
        int minutos;
        double lat;
        double lon;
        boolean adaptado;
    }

    private static final class Recorrido {
        int linea;
        List<Punto> puntos;
    }

    private static final class Punto {
        String descripcion;
        double lat;
        double lon;
    }

    private static final class Clima {
        String ciudad;
        String estado;
        int maxima;
        int minima;
    }
}
