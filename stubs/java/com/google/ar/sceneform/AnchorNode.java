// Stand-in for Sceneform's com.google.ar.sceneform.AnchorNode: a node placed at an anchor's pose.
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.core.Pose;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

public class AnchorNode extends Node {

    private final Anchor anchor;

    public AnchorNode(Anchor anchor) {
        this.anchor = anchor;
        // The pose is copied once; Sceneform's AnchorNode re-reads it every frame while the anchor
        // tracks.
        Pose pose = anchor.getPose();
        setLocalPosition(new Vector3(pose.tx(), pose.ty(), pose.tz()));
        setLocalRotation(new Quaternion(pose.qx(), pose.qy(), pose.qz(), pose.qw()));
    }

    public Anchor getAnchor() {
        return anchor;
    }
}
