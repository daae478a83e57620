// Stand-in for Sceneform's com.google.ar.sceneform.ArSceneView: an empty view (no camera image, no
// rendering) that holds the scene and the AR session.
package com.google.ar.sceneform;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.ar.core.Session;

public class ArSceneView extends FrameLayout {

    private final Scene scene = new Scene(this);
    private Session session;

    public ArSceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
