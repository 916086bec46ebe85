// Stand-in for the remote platform servers: a local HTTP server answering the app's API calls from data files.
package localplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformServer {
    public static final class Request {
        public final String method, path, body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<Request>();

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static PlatformServer start() throws IOException {
        PlatformServer s = new PlatformServer();
        s.server.start();
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    public synchronized List<Request> requests() { return new ArrayList<Request>(requests); }

    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(new Request(ex.getRequestMethod(), path, body));
        }
        byte[] out;
        String type = "application/json; charset=utf-8";
        int images = path.indexOf("/images/");
        try {
            if (images >= 0) {
                // Any path containing /images/ gets a bundled PNG named by what follows that
                // segment, whatever the host path before it.
                out = resource("images/" + path.substring(images + 8));
                type = "image/png";
            } else {
                String reply = reply(path.substring(path.lastIndexOf('/') + 1), body);
                out = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    /** The reply text for an endpoint, or null when there is none. */
    private String reply(String endpoint, String body) throws Exception {
        switch (endpoint) {
            case "apps": {
                JSONObject posted = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                String flavor = posted.optString("flavor");
                JSONObject file = new JSONObject(text("apps.json"));
                JSONArray all = file.getJSONArray("data"), data = new JSONArray();
                int count = posted.optInt("count", all.length());
                for (int i = 0; i < all.length() && data.length() < count; i++) {
                    JSONObject app = all.getJSONObject(i);
                    JSONArray flavors = app.optJSONArray("flavors");
                    boolean keep = flavors == null;
                    for (int j = 0; !keep && j < flavors.length(); j++) keep = flavor.equals(flavors.optString(j));
                    if (keep) data.put(app);
                }
                return file.put("data", data).toString();
            }
            // These endpoints ignore the posted body: each call returns the same bundled data
            // file, with only {base} filled in.
            case "serve_ads":
            case "widget_info":
            case "log":
                return text(endpoint + ".json");
            default:
                return null;
        }
    }

    /** A data file's text with {base} replaced by this server's base URL. */
    private String text(String name) throws IOException {
        return new String(resource(name), StandardCharsets.UTF_8).replace("{base}", baseUrl());
    }

    /** A data file's bytes, or null when it is missing. */
    private byte[] resource(String name) throws IOException {
        try (InputStream in = PlatformServer.class.getResourceAsStream("data/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
