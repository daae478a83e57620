/*
 * Shows the fixed layout fragment_audio_dummy. getInstance lazily creates one shared fragment,
 * which is retained across configuration changes so the static reference keeps pointing at the
 * live object.
 */
package de.lanribex.beacon.basis.modul.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;

public class AudioFragment extends Fragment {

    public static final String TAG = "AudioFragment";

    private static AudioFragment instance = null;

    /**
     * Creates the fragment on the first call and returns the same object on every later call.
     */
    public static AudioFragment getInstance() {
        if (instance == null) {
            instance = new AudioFragment();
        }
        return instance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With retention the framework reuses this object when the activity is recreated, which
        // keeps it identical to the cached singleton.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audio_dummy,
                container, false);

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
