/*
 * Servidor sustituto (stand-in) de los servicios que llama la app, para correrla y probarla en esta
 * maquina. No es el servicio de GEL ni la pasarela reales:
 * - GEL, inicio de sesion (POST /api/Login/authenticate): sustituto simple, responde un token nuevo
 *   como cadena JSON.
 * - GEL, POST /api/Contribuyente/GuardarContribuyente: rechaza (401) un token que falte o que no haya
 *   dado; crea o actualiza el contribuyente, por NumeroDocumento, con el JSON que recibe.
 * - Pasarela de pago, POST /api/Pasarela/CrearTransaccion: sustituto simple, responde {"URL": ...},
 *   la direccion de una pagina propia de la transaccion (GET /pago/N) hecha con la referencia y el
 *   valor recibidos. Rechaza (400) un valor que no sea mayor que cero. Nunca marca nada como pagado.
 * La app llega aqui por el proxy del JVM (http.proxyHost=127.0.0.1, http.proxyPort=el puerto de este
 * servidor), sin cambiar sus direcciones. Imprime una linea por cada peticion.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServidorGel {
    private static ServidorGel servidor;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    public final Map<String, JsonObject> contribuyentes = new ConcurrentHashMap<>();
    public final List<JsonObject> transacciones = new CopyOnWriteArrayList<>();
    public final List<String> peticiones = new CopyOnWriteArrayList<>();

    /** Inicia el servidor en el puerto de http.proxyPort, una sola vez. */
    public static synchronized ServidorGel iniciar() throws IOException {
        if (servidor == null) {
            servidor = new ServidorGel(Integer.parseInt(System.getProperty("http.proxyPort", "18992")));
        }
        return servidor;
    }

    private ServidorGel(int puerto) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext("/", this::atender);
        http.start();
        System.out.println("ServidorGel escuchando en 127.0.0.1:" + puerto);
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int codigo;
        String respuesta;
        if (ruta.equals("/api/Login/authenticate")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            codigo = 200;
            respuesta = "\"" + token + "\"";
        } else if (ruta.equals("/api/Contribuyente/GuardarContribuyente")) {
            String autorizacion = intercambio.getRequestHeaders().getFirst("Authorization");
            if (autorizacion == null || !tokens.contains(autorizacion.replaceFirst("^Bearer ", ""))) {
                codigo = 401;
                respuesta = "{\"Mensaje\":\"Token no valido\"}";
            } else {
                JsonObject ciudadano = JsonParser.parseString(cuerpo).getAsJsonObject();
                String numero = ciudadano.get("NumeroDocumento").getAsString();
                boolean existia = contribuyentes.put(numero, ciudadano) != null;
                codigo = 200;
                respuesta = "{\"Resultado\":\"" + (existia ? "Actualizado" : "Creado") + "\",\"NumeroDocumento\":\"" + numero + "\"}";
            }
        } else if (ruta.equals("/api/Pasarela/CrearTransaccion")) {
            JsonObject transaccion = JsonParser.parseString(cuerpo).getAsJsonObject();
            if (!(transaccion.get("valor").getAsDouble() > 0)) {
                codigo = 400;
                respuesta = "{\"Mensaje\":\"Valor no valido\"}";
            } else {
                transacciones.add(transaccion);
                codigo = 200;
                respuesta = "{\"URL\":\"http://" + intercambio.getRequestHeaders().getFirst("Host") + "/pago/" + transacciones.size() + "\"}";
            }
        } else if (ruta.startsWith("/pago/")) {
            JsonObject transaccion = transacciones.get(Integer.parseInt(ruta.substring(6)) - 1);
            codigo = 200;
            respuesta = "<html><body><h1>Pago pendiente</h1><p>Referencia " + transaccion.get("referencia").getAsString()
                    + "</p><p>Valor " + transaccion.get("valor").getAsString() + "</p></body></html>";
        } else {
            codigo = 404;
            respuesta = "";
        }
        peticiones.add(ruta);
        System.out.println("ServidorGel: " + intercambio.getRequestMethod() + " " + ruta + " -> " + codigo);
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }
}
