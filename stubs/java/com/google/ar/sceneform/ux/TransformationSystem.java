// Stand-in for Sceneform's com.google.ar.sceneform.ux.TransformationSystem (no gestures here).
package com.google.ar.sceneform.ux;

public class TransformationSystem {

    public TransformationSystem() {
    }
}
