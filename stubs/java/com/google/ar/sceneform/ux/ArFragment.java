// Stand-in for Sceneform's com.google.ar.sceneform.ux.ArFragment (see BaseArFragment): tells the
// view-created listener about its ArSceneView once the session is configured.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.View;

import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.sceneform.ArSceneView;

public class ArFragment extends BaseArFragment {

    public interface OnViewCreatedListener {
        void onViewCreated(ArSceneView arSceneView);
    }

    public interface OnArUnavailableListener {
        void onArUnavailableException(UnavailableException exception);
    }

    private static final String ARG_FULLSCREEN = "fullscreen";

    private OnViewCreatedListener onViewCreatedListener;
    private OnArUnavailableListener onArUnavailableListener;

    /**
     * The flag is stored but never read here; Sceneform's fragment reads it to pick full-screen
     * mode.
     */
    public static ArFragment newInstance(boolean fullscreen) {
        ArFragment fragment = new ArFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FULLSCREEN, fullscreen);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        this.onViewCreatedListener = listener;
    }

    /**
     * Never called in this stub, which never fails; Sceneform calls it when ARCore is unavailable.
     */
    public void setOnArUnavailableListener(OnArUnavailableListener listener) {
        this.onArUnavailableListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (onViewCreatedListener != null) {
            onViewCreatedListener.onViewCreated(getArSceneView());
        }
    }
}
