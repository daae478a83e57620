// Stand-in for Sceneform's com.google.ar.sceneform.rendering.RenderableInstance: a renderable
// attached to a node; animate() hands back a plain animator that moves no model.
package com.google.ar.sceneform.rendering;

import android.animation.ValueAnimator;

import com.google.ar.sceneform.Node;

public class RenderableInstance {

    private final Node node;
    private final Renderable renderable;

    public RenderableInstance(Node node, Renderable renderable) {
        this.node = node;
        this.renderable = renderable;
    }

    public Node getNode() {
        return node;
    }

    public Renderable getRenderable() {
        return renderable;
    }

    public ValueAnimator animate(boolean repeat) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        if (repeat) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        return animator;
    }
}
