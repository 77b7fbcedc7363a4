package stub.backend;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in backend: one router by path whatever the host (every host name in the app is a
 * placeholder of one service). Each area class registers its paths here; handlers run one at a
 * time against the shared State, and each request is logged on one line. Stored files (uploads) are
 * served back as they are under the path prefixes given to addFiles.
 */
public class Router implements HttpHandler {

    /** One endpoint: reads the request, updates the State, returns the JSON reply. */
    public interface Handler {
        Map<String, Object> handle(Request r);
    }

    /** Stored files served back by path (uploads): the file under that path, or null. */
    public interface Files {
        Request.Upload get(String path);
    }

    /** A reply under this one key is written as the bare value (a top-level JSON array). */
    public static final String BARE = "";

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Files> files = new HashMap<>();

    public void add(String path, Handler h) {
        routes.put(path, h);
    }

    /** Paths starting with prefix are answered with the bytes of a stored file (404 when none). */
    public void addFiles(String prefix, Files f) {
        files.put(prefix, f);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        for (Map.Entry<String, Files> f : files.entrySet()) {
            if (ex.getRequestURI().getPath().startsWith(f.getKey())) {
                file(ex, f.getValue().get(ex.getRequestURI().getPath()));
                return;
            }
        }
        int http = 200;
        String reply;
        String line;
        try {
            Request r = new Request(ex);
            line = r.method + " " + r.host + r.path + " " + r.body.replace('\n', ' ').replace('\r', ' ');
            String p = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
            Handler h = routes.get(p);
            Map<String, Object> m;
            if (h == null) {
                http = 404;
                m = Reply.error(404, "no such path: " + p);
            } else {
                synchronized (State.get()) {
                    m = h.handle(r);
                }
            }
            reply = Json.write(m.size() == 1 && m.containsKey(BARE) ? m.get(BARE) : m);
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            line = ex.getRequestMethod() + " " + ex.getRequestURI();
            http = 500;
            reply = Json.write(Reply.error(500, "stub error: " + e));
        }
        System.out.println("backend: " + line + " -> " + http + " " + reply);
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(http, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void file(HttpExchange ex, Request.Upload f) throws IOException {
        byte[] out = f == null ? new byte[0] : f.data;
        String type = f == null ? null : java.net.URLConnection.guessContentTypeFromName(f.filename);
        System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (f == null ? 404 : 200) + " " + out.length + " bytes");
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(f == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
