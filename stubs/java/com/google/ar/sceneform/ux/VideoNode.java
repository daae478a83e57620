// Stand-in for Sceneform's com.google.ar.sceneform.ux.VideoNode: keeps the player and the chroma
// key colour and gets a plain renderable at once; it never touches the MediaPlayer.
package com.google.ar.sceneform.ux;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Color;
import com.google.ar.sceneform.rendering.PlaneFactory;

public class VideoNode extends Node {

    private final MediaPlayer player;
    private final Color chromaKeyColor;

    public VideoNode(Context context, MediaPlayer player, Color chromaKeyColor, Listener listener) {
        this.player = player;
        this.chromaKeyColor = chromaKeyColor;
        setRenderable(PlaneFactory.makePlane(new Vector3(1f, 1f, 0f), new Vector3(0f, 0.5f, 0f), null));
        if (listener != null) {
            listener.onCreated(this);
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public Color getChromaKeyColor() {
        return chromaKeyColor;
    }

    public interface Listener {
        void onCreated(VideoNode videoNode);

        void onError(Throwable throwable);
    }

    /** A video lying flat. */
    public static class Horizontal extends VideoNode {
        public Horizontal(Context context, MediaPlayer player, Color chromaKeyColor, Listener listener) {
            super(context, player, chromaKeyColor, listener);
        }
    }
}
