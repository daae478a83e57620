// Stands in for the CMS content server of the app (R.string.beacon_config / beacon_config_path),
// which cannot be had: a small local HTTP server (plain JDK com.sun.net.httpserver) that serves
// the files of its data folder (stubs/content/) for GET and POST, the config JSON per stage from
// config/stage<N>[_<variant>].json, and the extra endpoints listed in Endpoints.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Start in a test: {@code ContentServer s = ContentServer.startAt(ctx.getString(R.string.beacon_config));}
 * and {@code s.stop()} at the end. From a shell: {@code java -cp <classes> stubs.server.ContentServer [port] [dataDir]}.
 */
public final class ContentServer {

    /** Data folder: system property content.dir, else stubs/content below the working directory. */
    public static File defaultDataDir() {
        return new File(System.getProperty("content.dir", "stubs/content"));
    }

    private final HttpServer server;
    private final File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile String configVariant;
    private boolean stopped;

    private ContentServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts on the port of the given URL (e.g. the app's beacon_config) with the default data folder. */
    public static ContentServer startAt(String url) throws IOException {
        return start(URI.create(url).getPort(), defaultDataDir());
    }

    /** Starts on localhost:port. */
    public static ContentServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ContentServer cs = new ContentServer(http, dataDir);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                cs.serveFile(ex);
            }
        });
        http.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                cs.serveConfig(ex);
            }
        });
        for (String[] e : Endpoints.LIST) {
            cs.addHandler(e[0], Endpoints.create(e[1], dataDir));
        }
        http.start();
        return cs;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        File dir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        start(port, dir);
        System.out.println("Content server on http://localhost:" + port + "/ serving " + dir.getAbsolutePath());
    }

    /** Adds an endpoint (path prefix) in front of the file serving. */
    public void addHandler(String path, final HttpHandler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                log(ex);
                handler.handle(ex);
            }
        });
    }

    /**
     * With a variant set, /config serves config/stage&lt;N&gt;_&lt;variant&gt;.json (e.g. "update" for a
     * newer modDate); null goes back to config/stage&lt;N&gt;.json.
     */
    public void setConfigVariant(String variant) {
        this.configVariant = variant;
    }

    /** "METHOD /path?query" of every request so far. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public File dataDir() {
        return dataDir;
    }

    /** Stops the server; a second call does nothing. */
    public synchronized void stop() {
        if (!stopped) {
            stopped = true;
            server.stop(0);
        }
    }

    private void log(HttpExchange ex) {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
    }

    private void serveConfig(HttpExchange ex) throws IOException {
        if (!"/config".equals(ex.getRequestURI().getPath())) {
            serveFile(ex);
            return;
        }
        log(ex);
        String stage = "0";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String p : query.split("&")) {
                if (p.startsWith("stage=")) {
                    stage = p.substring(6);
                }
            }
        }
        String variant = configVariant;
        File f = new File(dataDir, "config/stage" + stage + (variant != null ? "_" + variant : "") + ".json");
        send(ex, f);
    }

    private void serveFile(HttpExchange ex) throws IOException {
        log(ex);
        String path = ex.getRequestURI().getPath();
        File f = new File(dataDir, path);
        // nothing outside the data folder
        if (!f.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            f = new File(dataDir, "missing");
        }
        send(ex, f);
    }

    /** Sends the file (200) or 404; a POST body is read and ignored. */
    static void send(HttpExchange ex, File f) throws IOException {
        InputStream in = ex.getRequestBody();
        while (in.read() != -1) {
            // drain
        }
        if (!f.isFile()) {
            byte[] msg = ("Not found: " + ex.getRequestURI()).getBytes("UTF-8");
            ex.sendResponseHeaders(404, msg.length);
            ex.getResponseBody().write(msg);
            ex.close();
            return;
        }
        byte[] body = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", contentType(f.getName()));
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".xml")) return "application/xml; charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".glb")) return "model/gltf-binary";
        return "application/octet-stream";
    }
}
