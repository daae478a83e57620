// Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves. Written from the
// app's calls: the tracker keeps and logs the hits it is given (nothing is sent) and drops them while
// opted out.
package org.matomo.sdk;

import android.content.Context;

public class Matomo {

    private static Matomo instance;
    private final Context context;

    private Matomo(Context context) {
        this.context = context;
    }

    public static synchronized Matomo getInstance(Context context) {
        if (instance == null) {
            instance = new Matomo(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
