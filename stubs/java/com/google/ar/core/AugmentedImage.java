// Stand-in for ARCore's com.google.ar.core.AugmentedImage: a detected marker image with its name,
// physical extents (metres), centre pose and tracking state, as handed over by a test or a try.
package com.google.ar.core;

public class AugmentedImage {

    public enum TrackingMethod { NOT_TRACKING, FULL_TRACKING, LAST_KNOWN_POSE }

    private final String name;
    private final float extentX;
    private final float extentZ;
    private final Pose centerPose;
    private final TrackingState trackingState;
    private final TrackingMethod trackingMethod;

    public AugmentedImage(String name, float extentX, float extentZ, Pose centerPose,
                          TrackingState trackingState, TrackingMethod trackingMethod) {
        this.name = name;
        this.extentX = extentX;
        this.extentZ = extentZ;
        this.centerPose = centerPose;
        this.trackingState = trackingState;
        this.trackingMethod = trackingMethod;
    }

    public String getName() {
        return name;
    }

    public float getExtentX() {
        return extentX;
    }

    public float getExtentZ() {
        return extentZ;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    public TrackingMethod getTrackingMethod() {
        return trackingMethod;
    }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }
}
