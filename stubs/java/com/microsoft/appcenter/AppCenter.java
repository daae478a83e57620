// Stand-in for the Microsoft App Center SDK (com.microsoft.appcenter), which no registry serves
// here. Written from the app's call AppCenter.start(app, secret, Analytics.class, Crashes.class):
// it records and logs the start; nothing is sent.
package com.microsoft.appcenter;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AppCenter {

    private static String appSecret;
    private static final List<Class<?>> services = new ArrayList<>();

    private AppCenter() {
    }

    public static synchronized void start(Application application, String secret, Class<?>... startServices) {
        appSecret = secret;
        services.addAll(Arrays.asList(startServices));
        Log.i("AppCenter", "started " + services + " for " + application.getPackageName());
    }

    public static synchronized boolean isConfigured() {
        return appSecret != null;
    }
}
