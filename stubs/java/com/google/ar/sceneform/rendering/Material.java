// Stand-in for Sceneform's com.google.ar.sceneform.rendering.Material: keeps its texture.
package com.google.ar.sceneform.rendering;

public class Material {

    private final Texture texture;

    Material(Texture texture) {
        this.texture = texture;
    }

    public Texture getTexture() {
        return texture;
    }
}
