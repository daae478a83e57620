// Stand-in for Sceneform's com.google.ar.sceneform.ux.BaseArFragment: a fragment with an empty
// ArSceneView (no camera, no renderer). When its view is created it makes a Session and hands
// its Config to the session configuration listener, as the real one does. A test or a try
// hands it a tapped plane (performTapOnPlane) or a tracked marker (performAugmentedImageUpdate)
// so the listeners that the app set run as on a device.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Config;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;

public abstract class BaseArFragment extends Fragment {

    public interface OnSessionConfigurationListener {
        void onSessionConfiguration(Session session, Config config);
    }

    public interface OnAugmentedImageUpdateListener {
        void onAugmentedImageTrackingUpdate(AugmentedImage augmentedImage);
    }

    public interface OnTapArPlaneListener {
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

    private ArSceneView arSceneView;
    private final TransformationSystem transformationSystem = new TransformationSystem();
    private final InstructionsController instructionsController = new InstructionsController();
    private OnSessionConfigurationListener onSessionConfigurationListener;
    private OnAugmentedImageUpdateListener onAugmentedImageUpdateListener;
    private OnTapArPlaneListener onTapArPlaneListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arSceneView = new ArSceneView(inflater.getContext());
        return arSceneView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Session session = new Session();
        Config config = session.getConfig();
        if (onSessionConfigurationListener != null) {
            onSessionConfigurationListener.onSessionConfiguration(session, config);
        }
        arSceneView.setSession(session);
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    public InstructionsController getInstructionsController() {
        return instructionsController;
    }

    public void setOnSessionConfigurationListener(OnSessionConfigurationListener listener) {
        this.onSessionConfigurationListener = listener;
    }

    public void setOnAugmentedImageUpdateListener(OnAugmentedImageUpdateListener listener) {
        this.onAugmentedImageUpdateListener = listener;
    }

    public void setOnTapArPlaneListener(OnTapArPlaneListener listener) {
        this.onTapArPlaneListener = listener;
    }

    /** A tap on a detected plane: goes to the tap listener, if one is set. */
    public void performTapOnPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent) {
        if (onTapArPlaneListener != null) {
            onTapArPlaneListener.onTapPlane(hitResult, plane, motionEvent);
        }
    }

    /** A frame that updated a marker image: goes to the augmented image listener, if one is set. */
    public void performAugmentedImageUpdate(AugmentedImage augmentedImage) {
        if (onAugmentedImageUpdateListener != null) {
            onAugmentedImageUpdateListener.onAugmentedImageTrackingUpdate(augmentedImage);
        }
    }
}
