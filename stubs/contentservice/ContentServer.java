// Stand-in for the app's content service (a server that can't be had here): serves the content from
// the JSON data file beside it at GET /content, and counts each POST /vote with value true into that
// item's likes, so that the next /content shows it.
// Run: mvn -q compile exec:java -Dexec.args="PORT [DATA_FILE]"
package contentservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the JSON data file once into memory and serves it over HTTP on localhost: GET /content
 * returns the whole object, while POST /vote decodes a URL-encoded form, finds the collections
 * item with the matching id, adds one to its likes when value is true, and answers with id and
 * likes, or 404. Both handlers are synchronized, and counts never reach the file.
 */
public class ContentServer {
    public static final String DATA_FILE = "stubs/contentservice/content.json";

    private final HttpServer server;
    private final JSONObject content;

    public ContentServer(int port, String dataFile) throws Exception {
        content = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/content", this::content);
        server.createContext("/vote", this::vote);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void content(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        answer(exchange, 200, content.toString());
    }

    private synchronized void vote(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        try {
            JSONArray items = content.getJSONArray("collections");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (String.valueOf(item.getLong("id")).equals(form.get("id"))) {
                    if ("true".equalsIgnoreCase(form.get("value"))) {
                        item.put("likes", item.getInt("likes") + 1);
                    }
                    answer(exchange, 200, new JSONObject().put("id", item.getLong("id"))
                            .put("likes", item.getInt("likes")).toString());
                    return;
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        answer(exchange, 404, "");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        ContentServer server = new ContentServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("Content service on http://localhost:" + server.getPort());
    }
}
