/*
 * Start-page button handler: each instance keeps one module id, and any click asks the activity to
 * switch its fragment to that module; the clicked view itself is not used.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.view.View;

import de.lanribex.beacon.basis.AbstractBeaconActivity;

/**
 * Klick auf einen Button der Startseite öffnet das Modul.
 */
public class StartseiteOnClickListener implements View.OnClickListener {

    private final String moduleId;
    private final AbstractBeaconActivity activity;

    public StartseiteOnClickListener(String moduleId, AbstractBeaconActivity activity) {
        this.moduleId = moduleId;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changeFragmentTo(moduleId);
    }
}
