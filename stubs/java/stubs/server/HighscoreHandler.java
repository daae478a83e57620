// Stands in for the highscore server of the app (R.string.url_highscore), which cannot be had:
// an endpoint of the content server that stores uploaded scores in memory and lists them ranked.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /highscore/&lt;table&gt;, POST form "user=&lt;id&gt;": the table's entries, best points first (equal
 * points: newest first), as {"data":{"imagesBaseUrl":..,"highscores":[{imageFile,name,points,
 * timeStamp,user}]}}, "user" true for the requester's entry.<br>
 * POST multipart with task=upload: parts id (table), json (base64 of {"name","points",..}), user,
 * optional image + fileName; one entry per table and user, replaced by a new upload (an earlier
 * image is kept when none comes along); timeStamp = server time in seconds.<br>
 * GET /highscore/img/&lt;file&gt;: an uploaded image.
 */
public class HighscoreHandler implements HttpHandler {

    private static final String PREFIX = "/highscore/";
    private static final String IMG = PREFIX + "img/";

    private final ObjectMapper mapper = new ObjectMapper();
    /** table -> user -> entry */
    private final Map<String, Map<String, Entry>> tables = new HashMap<String, Map<String, Entry>>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    private static final class Entry {
        String name;
        int points;
        long timeStamp;
        String imageFile = "";
    }

    public HighscoreHandler() {
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        if (path.startsWith(IMG)) {
            byte[] img;
            synchronized (this) {
                img = images.get(path.substring(IMG.length()));
            }
            send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
            return;
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Map<String, byte[]> parts = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
            if (!"upload".equals(text(parts.get("task")))) {
                send(ex, 400, "text/plain", "unknown task".getBytes(StandardCharsets.UTF_8));
                return;
            }
            upload(parts);
            send(ex, 200, "application/json", "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String table = path.startsWith(PREFIX) ? URLDecoder.decode(path.substring(PREFIX.length()), "UTF-8") : "";
        String user = parseForm(new String(body, StandardCharsets.UTF_8)).get("user");
        String host = ex.getRequestHeaders().getFirst("Host");
        send(ex, 200, "application/json", list(table, user, "http://" + host + IMG));
    }

    private synchronized void upload(Map<String, byte[]> parts) throws IOException {
        JsonNode json = mapper.readTree(Base64.getMimeDecoder().decode(text(parts.get("json")).trim()));
        String table = text(parts.get("id"));
        String user = text(parts.get("user"));
        Map<String, Entry> entries = tables.get(table);
        if (entries == null) {
            entries = new HashMap<String, Entry>();
            tables.put(table, entries);
        }
        Entry entry = entries.containsKey(user) ? entries.get(user) : new Entry();
        entry.name = json.path("name").asText();
        entry.points = json.path("points").asInt();
        entry.timeStamp = System.currentTimeMillis() / 1000;
        if (parts.get("image") != null && parts.get("fileName") != null) {
            entry.imageFile = text(parts.get("fileName"));
            images.put(entry.imageFile, parts.get("image"));
        }
        entries.put(user, entry);
    }

    private synchronized byte[] list(String table, String user, String imagesBaseUrl) throws IOException {
        List<Map.Entry<String, Entry>> sorted = new ArrayList<Map.Entry<String, Entry>>();
        if (tables.containsKey(table)) {
            sorted.addAll(tables.get(table).entrySet());
        }
        Collections.sort(sorted, new Comparator<Map.Entry<String, Entry>>() {
            @Override
            public int compare(Map.Entry<String, Entry> a, Map.Entry<String, Entry> b) {
                if (a.getValue().points != b.getValue().points) {
                    return b.getValue().points - a.getValue().points;
                }
                return Long.compare(b.getValue().timeStamp, a.getValue().timeStamp);
            }
        });
        ObjectNode root = mapper.createObjectNode();
        ObjectNode data = root.putObject("data");
        data.put("imagesBaseUrl", imagesBaseUrl);
        ArrayNode highscores = data.putArray("highscores");
        for (Map.Entry<String, Entry> e : sorted) {
            ObjectNode hs = highscores.addObject();
            hs.put("imageFile", e.getValue().imageFile);
            hs.put("name", e.getValue().name);
            hs.put("points", String.valueOf(e.getValue().points));
            hs.put("timeStamp", String.valueOf(e.getValue().timeStamp));
            hs.put("user", e.getKey().equals(user));
        }
        return mapper.writeValueAsBytes(root);
    }

    /** Parts of a multipart body by name (bytes kept 1:1 through ISO-8859-1). */
    static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int n = headers.indexOf("name=\"");
            if (n < 0) {
                continue;
            }
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int r;
        while ((r = in.read(buf)) != -1) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }
}
