// Stand-in for Sceneform's com.google.ar.sceneform.rendering.PlaneFactory: a plain plane renderable
// that keeps its size and centre.
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.math.Vector3;

public class PlaneFactory {

    public static ModelRenderable makePlane(Vector3 size, Vector3 center, Material material) {
        return new Plane(size, center);
    }

    public static final class Plane extends ModelRenderable {
        public final Vector3 size;
        public final Vector3 center;

        Plane(Vector3 size, Vector3 center) {
            super(null);
            this.size = size;
            this.center = center;
        }
    }
}
