// Stand-in for Sceneform's com.google.ar.sceneform.rendering.MaterialFactory: completes at once.
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public class MaterialFactory {

    /**
     * The context is unused; Sceneform loads the material through it.
     */
    public static CompletableFuture<Material> makeOpaqueWithTexture(Context context, Texture texture) {
        return CompletableFuture.completedFuture(new Material(texture));
    }
}
