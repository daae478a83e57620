// Stand-in for Sceneform's com.google.ar.sceneform.Sceneform. There is no camera and no renderer
// here; whether AR counts as supported is a setting: the system property "sceneform.supported"
// ("true" or "false", default false).
package com.google.ar.sceneform;

import android.content.Context;

public class Sceneform {

    public static final String SUPPORTED_SETTING = "sceneform.supported";

    public static boolean isSupported(Context context) {
        return Boolean.parseBoolean(System.getProperty(SUPPORTED_SETTING, "false"));
    }
}
