/*
 * Displays a bitmap in a Sceneform scene as a flat, textured plane on this node. The constructor
 * starts an asynchronous chain: a texture from the bitmap, then an opaque material, then a plane
 * sized to the bitmap's aspect ratio, which becomes the renderable. The listener hears onCreated
 * or onError. Subclasses change only makePlane: Vertical keeps the upright plane and Horizontal
 * lays it flat. With rotateAlwaysToCamera on, each frame turns the node toward the camera.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Material;
import com.google.ar.sceneform.rendering.MaterialFactory;
import com.google.ar.sceneform.rendering.PlaneFactory;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.Texture;

public class ImageNode extends Node {

    @SuppressWarnings("unused")
    private static final String MATERIAL_PARAMETER_BITMAP_TEXTURE = "bitmapTexture";

    //region member fields
    private final Bitmap bitmap;
    /**
     * May be null, in which case the event helpers skip the notification.
     */
    private final Listener listener;
    /**
     * Off by default. onUpdate checks it on every frame.
     */
    private boolean rotateAlwaysToCamera = false;
    //endregion

    //region constructors

    /**
     * <p/>
     * The renderable is built asynchronously; the listener is informed when it is
     * created or when building it failed.
     *
     * @param context  your Context reference
     * @param drawable Bitmap to display
     * @param listener object to get informed about creation or errors
     */
    public ImageNode(Context context, Bitmap drawable, Listener listener) {

        this.bitmap = drawable;
        this.listener = listener;
        // The renderable does not exist yet when the constructor returns. It is set later from the
        // future's callback.
        init(context);
    }
    //endregion
    private void init(Context context) {

        Texture.builder()
                .setSource(bitmap)
                .build()
                .thenCompose(texture ->
                        MaterialFactory
                                .makeOpaqueWithTexture(context, texture)
                )
                .thenAccept(material -> {
                    // Runs only after both the texture and the material futures complete. Until
                    // then the node has no renderable.
                    setRenderable(createModel(bitmap, material));
                    // Inside the lambda, this is still the ImageNode, so the listener receives
                    // this node.
                    ImageNode.this.onCreated(this);
                })
                .exceptionally(e -> {
                    ImageNode.this.onError(e);
                    return null;
                });


    }


    /**
     * Scales so the longer side is 1 unit and the shorter side keeps the ratio. For example,
     * 800x400 gives 1 x 0.5, 300x600 gives 0.5 x 1, and a square gives 1 x 1.
     */
    public Renderable createModel(Bitmap bitmap, Material material) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float px = 1, py = 1;
        if (width >= height) {
            //landscape
            py = (float)height/ (float)width;
        } else {
            //Portrait
            px = (float)width/ (float)height;
        }
        return makePlane(px, py, material);
    }

    /**
     * The plane has no depth, and its centre sits at half its height, so its bottom edge rests on
     * the node's origin.
     */
    public Renderable makePlane(float x, float y, Material m) {
        return PlaneFactory.makePlane(new Vector3(x, y, 0f),
                new Vector3(0, y / 2, 0), m);
    }

    @Override
    public void onUpdate(FrameTime frameTime) {

        super.onUpdate(frameTime);

        // The rotation points the node's forward direction from its position toward the camera,
        // with world up kept as up.
        if (rotateAlwaysToCamera && getScene() != null && getScene().getCamera() != null) {
            Quaternion lookRotation = getWorldRotation();
            lookRotation = Quaternion.lookRotation(
                    Vector3.subtract(
                            getScene().getCamera().getWorldPosition(),
                            getWorldPosition()
                    ),
                    Vector3.up()
            );
            setWorldRotation(lookRotation);
        }
    }
    //region getters & setters

    public boolean isRotateAlwaysToCamera() {
        return rotateAlwaysToCamera;
    }

    public void setRotateAlwaysToCamera(boolean rotateAlwaysToCamera) {
        this.rotateAlwaysToCamera = rotateAlwaysToCamera;
    }
    //endregion

    //region events
    private void onCreated(ImageNode node) {
        if (this.listener != null) {
            this.listener.onCreated(node);
        }
    }

    private void onError(Throwable e) {
        if (this.listener != null) {
            this.listener.onError(e);
        }
    }
    //endregion

    //region listener & interfaces
    public interface Listener {
        void onCreated(ImageNode v);

        void onError(Throwable e);
    }

    public interface OnCreateListener {
        void onError(Throwable e);
    }
    //endregion

    /**
     * Inner class for an image that should always be shown upright
     */
    public static class Vertical extends ImageNode {

        public Vertical(Context context, Bitmap drawable, Listener listener) {
            super(context, drawable, listener);
        }

        @Override
        public Renderable makePlane(float x, float y, Material m) {
            return PlaneFactory.makePlane(new Vector3(x, y, 0f),
                    new Vector3(0, y / 2, 0), m);
        }

    }

    /**
     * Inner class for an image that should always be shown lying flat
     */
    public static class Horizontal extends ImageNode {

        public Horizontal(Context context, Bitmap drawable, Listener listener) {
            super(context, drawable, listener);
        }

        /**
         * The size spans X and Z with no height, and the centre is the origin, so the plane lies
         * flat, centred on the node.
         */
        @Override
        public Renderable makePlane(float x, float y, Material m) {
            //REMINDER: Plane is rotated 90° on X-Axis
            return PlaneFactory.makePlane(new Vector3(x, 0f, y),
                    new Vector3(0, 0, 0), m);
        }

    }
}
