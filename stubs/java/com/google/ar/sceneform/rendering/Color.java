// Stand-in for Sceneform's com.google.ar.sceneform.rendering.Color (components 0..1).
package com.google.ar.sceneform.rendering;

public class Color {

    public float r;
    public float g;
    public float b;
    public float a;

    public Color(float r, float g, float b) {
        this(r, g, b, 1f);
    }

    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
