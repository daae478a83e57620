// Stand-in for Sceneform's com.google.ar.sceneform.rendering.ModelRenderable: building completes
// at once with a plain object when the source file can be read, and fails like a loader
// otherwise. No model is parsed or drawn.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {

    private final Uri source;

    ModelRenderable(Uri source) {
        this.source = source;
    }

    public Uri getSource() {
        return source;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Uri source;
        private boolean filamentGltf;

        public Builder setSource(Context context, Uri source) {
            this.source = source;
            return this;
        }

        public Builder setIsFilamentGltf(boolean isFilamentGltf) {
            this.filamentGltf = isFilamentGltf;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> result = new CompletableFuture<>();
            String path = source == null ? null : source.getPath();
            if (path == null || !new File(path).canRead()) {
                result.completeExceptionally(new FileNotFoundException("Unable to load renderable " + source));
            } else {
                result.complete(new ModelRenderable(source));
            }
            return result;
        }
    }
}
