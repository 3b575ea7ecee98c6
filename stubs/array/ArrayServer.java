/*
 * Stand-in for the storage array's HTTPS API, so that the app can be run and tested on this machine.
 * It is not the array's software: it is written from the calls that the app makes. It listens on
 * 127.0.0.1 over HTTPS, with a self-signed certificate that the JDK's keytool makes when it starts,
 * checks Basic auth against the user and password in its state, and answers every call from that
 * state: a JSON file read at start (stubs/array/array.json unless another is given), kept in memory
 * and changed by the calls that save. A wrong user or password, and an unknown path, get 404; a body
 * it cannot read as one JSON value gets 400.
 *
 * Run: mvn -q test-compile exec:java -Dexec.args="PORT [STATE.json]"
 */
package array;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ArrayServer {

    private static final String API = "/zebi/api/";

    /** The array's state; the calls read and change it. */
    public final JSONObject state;
    private final HttpsServer server;

    public ArrayServer(int port, String stateFile) throws Exception {
        state = new JSONObject(new String(Files.readAllBytes(Paths.get(stateFile)), StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        server.createContext(API, this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A key pair and certificate for 127.0.0.1 and localhost, made by keytool into a throwaway store. */
    private static SSLContext selfSignedContext() throws Exception {
        Path store = Files.createTempFile("array", ".p12");
        Files.delete(store);
        char[] password = UUID.randomUUID().toString().toCharArray();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.toString(),
                "-storetype", "PKCS12", "-storepass", new String(password), "-alias", "array",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost").inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool could not make the certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password);
        }
        Files.delete(store);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(API.length());
        int status = 404;
        String answer = "";
        try {
            if (authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer = answer(path, bodyValue(exchange.getRequestBody()));
                status = answer == null ? 404 : 200;
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = e.getMessage();
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
        System.out.println(exchange.getRequestMethod() + " " + API + path + " -> " + status);
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            String given = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return given.equals(state.getString("user") + ":" + state.getString("password"));
        } catch (IllegalArgumentException | JSONException e) {
            return false;
        }
    }

    /** The request body's JSON value; null for an empty body. A body with more after its value is refused. */
    private static Object bodyValue(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        JSONTokener tokener = new JSONTokener(text);
        Object value = tokener.nextValue();
        if (tokener.more()) {
            throw new JSONException("more than one JSON value in the body");
        }
        return value;
    }

    /** The answer to one call, or null for a path the array does not serve. */
    private String answer(String path, Object body) throws JSONException {
        switch (path) {
            case "v2/listSystemProperties": {
                JSONArray names = ((JSONArray) body).getJSONArray(0);
                JSONObject properties = new JSONObject();
                for (int i = 0; i < names.length(); i++) {
                    properties.put(names.getString(i), state.getJSONObject("systemProperties").opt(names.getString(i)));
                }
                return properties.toString();
            }
            case "customerInfoService/getIntelliCareEnabled":
                return String.valueOf(state.getBoolean("intelliCareEnabled"));
            case "customerInfoService/setIntelliCareEnabled":
                state.put("intelliCareEnabled", ((JSONArray) body).getBoolean(0));
                System.out.println("stored intelliCareEnabled: " + state.get("intelliCareEnabled"));
                return "true";
            case "systemLogDisplayService/getCurrentMostImportantEventsHA": {
                JSONArray events = state.getJSONArray("events");
                JSONArray answer = new JSONArray();
                for (int i = 0; i < Math.min(((JSONArray) body).getInt(0), events.length()); i++) {
                    answer.put(events.get(i));
                }
                return answer.toString();
            }
            case "systemLogDisplayService/setAllEventsViewed": {
                JSONArray events = state.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    events.getJSONObject(i).put("eventViewed", true);
                }
                System.out.println("stored: all " + events.length() + " events viewed");
                return "true";
            }
            case "quickWizardConfigService/getSettingsData":
                return state.getJSONObject("settings").toString();
            case "quickWizardConfigService/saveSettingsData":
                return save("settings", ((JSONArray) body).getJSONObject(0));
            case "customerInfoService/saveCustomerInfo":
                return save("customerInfo", ((JSONArray) body).getJSONObject(0));
            default:
                return null;
        }
    }

    private String save(String key, JSONObject value) throws JSONException {
        state.put(key, value);
        System.out.println("stored " + key + ": " + value);
        return "true";
    }

    public static void main(String[] args) throws Exception {
        ArrayServer array = new ArrayServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/array/array.json");
        System.out.println("Stand-in array listening on https://127.0.0.1:" + array.port());
    }
}
