// Stand-in for ARCore's com.google.ar.core.HitResult: a tap on a plane at a given pose.
package com.google.ar.core;

public class HitResult {

    private final Pose hitPose;

    public HitResult(Pose hitPose) {
        this.hitPose = hitPose;
    }

    public Pose getHitPose() {
        return hitPose;
    }

    public Anchor createAnchor() {
        return new Anchor(hitPose);
    }
}
