// Stand-in for ARCore's com.google.ar.core.TrackingState.
package com.google.ar.core;

public enum TrackingState { TRACKING, PAUSED, STOPPED }
