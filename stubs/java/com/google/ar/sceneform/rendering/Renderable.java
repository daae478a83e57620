// Stand-in for Sceneform's com.google.ar.sceneform.rendering.Renderable: nothing is drawn, only
// the shadow flags are kept.
package com.google.ar.sceneform.rendering;

public abstract class Renderable {

    private boolean shadowReceiver = true;
    private boolean shadowCaster = true;

    public void setShadowReceiver(boolean receiver) {
        this.shadowReceiver = receiver;
    }

    public boolean isShadowReceiver() {
        return shadowReceiver;
    }

    public void setShadowCaster(boolean caster) {
        this.shadowCaster = caster;
    }

    public boolean isShadowCaster() {
        return shadowCaster;
    }
}
