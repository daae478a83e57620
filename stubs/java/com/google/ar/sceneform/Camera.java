// Stand-in for Sceneform's com.google.ar.sceneform.Camera: the viewer's node (at the origin until moved).
package com.google.ar.sceneform;

public class Camera extends Node {

    public Camera() {
    }
}
