// Part of the content-server stand-in (see ContentServer): the list of extra endpoints.
package stubs.server;

import com.sun.net.httpserver.HttpHandler;

import java.io.File;

/**
 * Extra endpoints of the content server. Register one with ONE line in LIST:
 * {"/path-prefix", "stubs.server.YourHandler"}. The class implements com.sun.net.httpserver.HttpHandler
 * and has a public constructor (File dataDir) or a public no-arg one. A class that cannot be
 * loaded is skipped with a message.
 */
final class Endpoints {

    static final String[][] LIST = {
            {"/highscore", "stubs.server.HighscoreHandler"},
            {"/bot", "stubs.server.BotHandler"},
    };

    private Endpoints() {
    }

    static HttpHandler create(String className, File dataDir) {
        try {
            Class<?> c = Class.forName(className);
            try {
                return (HttpHandler) c.getConstructor(File.class).newInstance(dataDir);
            } catch (NoSuchMethodException e) {
                return (HttpHandler) c.getConstructor().newInstance();
            }
        } catch (Exception e) {
            System.err.println("ContentServer: endpoint " + className + " not loaded: " + e);
            return new HttpHandler() {
                @Override
                public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
                    ex.sendResponseHeaders(500, -1);
                    ex.close();
                }
            };
        }
    }
}
