// Stands in for the chat bot service of the bot page (assets/bot/index.html): the token link
// (botconfig dltokengeturl, here /bot/token) and a small Direct-Line-like service beside it
// (/bot/directline/...). The bot answers from bot/antworten_<locale>.txt in the data folder.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST|GET /bot/token -> {"token": "..."};
 * POST /bot/directline/conversations (Bearer token, body {"locale": "de|en"}) -> {"conversationId": "..."}, the bot greets;
 * POST /bot/directline/conversations/{id}/activities (body {"type": "message", "text": "..."}) -> {"id": "..."}, the bot answers;
 * GET  /bot/directline/conversations/{id}/activities?watermark=N -> {"activities": [...], "watermark": "M"}.
 */
public class BotHandler implements HttpHandler {

    private static final Pattern TEXT = Pattern.compile("\"text\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern LOCALE = Pattern.compile("\"locale\"\\s*:\\s*\"(\\w+)\"");
    private static final Pattern ACTIVITIES = Pattern.compile("/bot/directline/conversations/([\\w-]+)/activities");

    private final File dataDir;
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Conversation> conversations = Collections.synchronizedMap(new HashMap<String, Conversation>());

    private static final class Conversation {
        final String locale;
        final List<String> activities = new ArrayList<String>();

        Conversation(String locale) {
            this.locale = locale;
        }
    }

    public BotHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String body = readBody(ex);

        if (path.equals("/bot/token")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(ex, 200, "{\"token\":\"" + token + "\",\"expires_in\":1800}");
            return;
        }
        if (!path.startsWith("/bot/directline/")) {
            ContentServer.send(ex, new File(dataDir, path));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // A token stays valid for as long as the server runs: the expires_in of 1800 is sent but
        // never checked, whereas Direct Line tokens expire after that many seconds.
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            send(ex, 403, "{\"error\":\"token\"}");
            return;
        }
        if (path.equals("/bot/directline/conversations") && method.equals("POST")) {
            Matcher m = LOCALE.matcher(body);
            Conversation c = new Conversation(m.find() && m.group(1).equals("en") ? "en" : "de");
            String id = UUID.randomUUID().toString();
            conversations.put(id, c);
            synchronized (c) {
                c.activities.add(botMessage(answer(c.locale, null)));
            }
            send(ex, 201, "{\"conversationId\":\"" + id + "\"}");
            return;
        }
        Matcher m = ACTIVITIES.matcher(path);
        Conversation c = m.matches() ? conversations.get(m.group(1)) : null;
        if (c == null) {
            send(ex, 404, "{\"error\":\"conversation\"}");
            return;
        }
        synchronized (c) {
            if (method.equals("POST")) {
                Matcher t = TEXT.matcher(body);
                String text = t.find() ? unescape(t.group(1)) : "";
                // The posted type and from are not read: each post is stored as a message from the
                // id user, whereas Direct Line keeps the type and sender the client sent.
                c.activities.add("{\"type\":\"message\",\"from\":{\"id\":\"user\",\"role\":\"user\"},\"text\":" + quote(text) + "}");
                String id = "a" + c.activities.size();
                c.activities.add(botMessage(answer(c.locale, text)));
                send(ex, 200, "{\"id\":\"" + id + "\"}");
            } else {
                int from = 0;
                String q = ex.getRequestURI().getRawQuery();
                if (q != null && q.matches(".*watermark=\\d+.*")) {
                    from = Integer.parseInt(q.replaceAll(".*watermark=(\\d+).*", "$1"));
                }
                StringBuilder sb = new StringBuilder("{\"activities\":[");
                for (int i = Math.min(from, c.activities.size()); i < c.activities.size(); i++) {
                    sb.append(i > from ? "," : "").append(c.activities.get(i));
                }
                sb.append("],\"watermark\":\"").append(c.activities.size()).append("\"}");
                send(ex, 200, sb.toString());
            }
        }
    }

    /** The answer of the first line whose keyword occurs in the question; null = greeting ("!"). */
    String answer(String locale, String question) throws IOException {
        File f = new File(dataDir, "bot/antworten_" + locale + ".txt");
        String q = question == null ? null : question.toLowerCase(Locale.ROOT);
        String fallback = "";
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) {
                continue;
            }
            String keys = line.substring(0, eq).trim();
            String text = line.substring(eq + 1).trim();
            if (keys.equals("!")) {
                if (q == null) {
                    return text;
                }
            } else if (keys.equals("?")) {
                fallback = text;
            } else if (q != null) {
                for (String k : keys.split(",")) {
                    if (k.trim().length() > 0 && q.contains(k.trim().toLowerCase(Locale.ROOT))) {
                        return text;
                    }
                }
            }
        }
        return fallback;
    }

    /**
     * Activities here carry no id, timestamp or conversation, which Direct Line adds to each
     * activity; the id answered for a post is not stored with it.
     */
    private static String botMessage(String text) {
        return "{\"type\":\"message\",\"from\":{\"id\":\"bot\",\"role\":\"bot\"},\"text\":" + quote(text) + "}";
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\' || i + 1 >= s.length()) {
                sb.append(ch);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                default: sb.append(e);
            }
        }
        return sb.toString();
    }
}
