// Stand-in for Sceneform's com.google.ar.sceneform.rendering.Texture: keeps the bitmap; building
// completes at once, or fails when there is no bitmap.
package com.google.ar.sceneform.rendering;

import android.graphics.Bitmap;

import java.util.concurrent.CompletableFuture;

public class Texture {

    private final Bitmap bitmap;

    private Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setSource(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public CompletableFuture<Texture> build() {
            CompletableFuture<Texture> result = new CompletableFuture<>();
            if (bitmap == null) {
                result.completeExceptionally(new IllegalArgumentException("Texture source bitmap is null"));
            } else {
                result.complete(new Texture(bitmap));
            }
            return result;
        }
    }
}
