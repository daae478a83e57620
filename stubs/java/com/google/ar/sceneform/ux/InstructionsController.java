// Stand-in for Sceneform's com.google.ar.sceneform.ux.InstructionsController: keeps which hint is
// enabled (0 = plane discovery, 1 = augmented image scan); nothing is shown.
package com.google.ar.sceneform.ux;

public class InstructionsController {

    public static final int TYPE_PLANE_DISCOVERY = 0;
    public static final int TYPE_AUGMENTED_IMAGE_SCAN = 1;

    private final boolean[] enabled = {true, true};

    public void setEnabled(int type, boolean enabled) {
        this.enabled[type] = enabled;
    }

    public boolean isEnabled(int type) {
        return enabled[type];
    }
}
