// Stand-in for ARCore's com.google.ar.core.Session (not served by a registry): no camera, it only
// keeps the Config that the app's session configuration filled in.
package com.google.ar.core;

public class Session {

    private final Config config = new Config();

    public Session() {
    }

    public Config getConfig() {
        return config;
    }
}
