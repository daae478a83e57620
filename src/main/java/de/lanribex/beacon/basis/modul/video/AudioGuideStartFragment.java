/*
 * Start screen for the audio guide. Tapping the button, or an automatic start once the view
 * exists, runs checkAndStartListening. When there is exactly one guide configuration with an
 * activation code that is not yet unlocked, that method hands over to the unlock manager and
 * stops; guideUnlocked runs it again afterwards. Otherwise it starts listening if Bluetooth and
 * location are on, or shows the Bluetooth dialog. The unlock manager's preferences and scan
 * launcher are set in onCreate, before any check can run.
 */
package de.lanribex.beacon.basis.modul.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.main.config.AudioguideConfig;
import de.lanribex.beacon.basis.utils.Helper;

import java.util.List;

public class AudioGuideStartFragment extends Fragment implements AudioGuideUnlockManager.UnlockHelper {

    /**
     * Defines if listening should be automatically started.
     * Start is not executed if false.
     */
    private boolean _startListening;
    private ImageView btnStartAG;
    private TextView tv;
    private LottieAnimationView lv;

    VideoModule videoModule;

    /**
     * Created in the constructor, then given its preferences and barcode launcher in onCreate.
     */
    private final AudioGuideUnlockManager unlockManager;

    /**
     * Without an argument the fragment starts listening automatically once its view is created.
     */
    public AudioGuideStartFragment() {
        super();
        this._startListening = true;
        this.unlockManager = new AudioGuideUnlockManager();
    }

    public AudioGuideStartFragment(boolean startListening) {
        super();
        this._startListening = startListening;
        this.unlockManager = new AudioGuideUnlockManager();
    }

    private void checkAndStartListening() {
        // videoModule is set in onCreateView, so a check before then, or a failed module lookup,
        // does nothing.
        if (videoModule == null) {
            return;
        }

        List<AudioguideConfig> agc = videoModule.getAudioguideConfigList();

        // The unlock gate applies only to a single configuration; with none or several, listening
        // starts without any code check.
        if (agc != null && agc.size() == 1) {
            AudioguideConfig single = agc.get(0);

            // An empty activation code means this guide needs no unlocking.
            if (single.getActivationCode().length() > 0) {
                unlockManager.setUnlockHelper(this);

                if (!unlockManager.isUnlocked(single)) {
                    unlockManager.tryUnlock(single);

                    // Listening resumes only through the guideUnlocked callback.
                    return;
                }
            }
        }

        // Needs an attached activity for its application context.
        Helper h = Helper.getInstance(this.getActivity().getApplicationContext());

        // Listening starts only when Bluetooth and location are both enabled; on success the
        // button is hidden and the animation and text are shown.
        if (h.isBluetoothEnabled() && h.isLocationEnabeld()) {
            videoModule.startListening();

            lv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            btnStartAG.setVisibility(View.INVISIBLE);
        } else {
            videoModule.buildBluetoothDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        unlockManager.setPreferences(new AudioGuideUnlockPreferences(getActivity()));
        // AndroidX requires registerForActivityResult to be called before the fragment is started,
        // which is why this happens in onCreate.
        this.unlockManager.setBarcodeLauncher(registerForActivityResult(this.unlockManager.getScanContract(), this.unlockManager.getScanCallback()));

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        try {
            menu.removeItem(R.id.menu_item_share);

        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_start_audioguide_new, container, false);

        videoModule = (VideoModule) BeaconCMSApp.getInstance().getModule("de.lanribex.beacon.basis.modul.video.VideoFactory");

        btnStartAG = (ImageView) rootView.findViewById(R.id.iv_fragment_start_ag_btn);
        tv = (TextView) rootView.findViewById(R.id.tx_start_ag);
        // The text and animation stay hidden until listening starts.
        tv.setVisibility(View.INVISIBLE);
        lv = (LottieAnimationView) rootView.findViewById(R.id.lv_start_ag);
        lv.setVisibility(View.INVISIBLE);

        btnStartAG.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                checkAndStartListening();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume shows the action bar and locks the screen to portrait.
        getActivity().getActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onCreateView, so the views and videoModule are already set
        // here.
        if (_startListening) {
            checkAndStartListening();
        }
    }

    @Override
    public void guideUnlocked(AudioguideConfig config) {
        checkAndStartListening();
    }
}
