// Stand-in for Sceneform's com.google.ar.sceneform.Scene: the root of the node tree and its camera.
package com.google.ar.sceneform;

public class Scene extends NodeParent {

    private final ArSceneView view;
    private final Camera camera = new Camera();

    public Scene(ArSceneView view) {
        this.view = view;
    }

    public ArSceneView getView() {
        return view;
    }

    public Camera getCamera() {
        return camera;
    }
}
