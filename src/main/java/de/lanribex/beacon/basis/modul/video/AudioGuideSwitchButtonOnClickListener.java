package de.lanribex.beacon.basis.modul.video;

import android.view.View;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.main.action.ProximityAction;

/**
 * Click on a row of the media choice screen: hands the row's index, label, the screen's title and
 * the station's beacon to the callback.
 */
public class AudioGuideSwitchButtonOnClickListener implements View.OnClickListener {

    private final int index;
    private final String label;
    private final AudioGuideSwitchButtonCallback callback;
    private final Fragment parent;
    private final ProximityAction action;
    private final String pageTitle;
    private final String beaconIdent;

    public AudioGuideSwitchButtonOnClickListener(int index, String label, AudioGuideSwitchButtonCallback callback,
                                                 Fragment parent, ProximityAction action, String pageTitle, String beaconIdent) {
        this.index = index;
        this.label = label;
        this.callback = callback;
        this.parent = parent;
        this.action = action;
        this.pageTitle = pageTitle;
        this.beaconIdent = beaconIdent;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.clicked(index, parent, action, label, pageTitle, beaconIdent);
        }
    }
}
