/*
 * Flag click handler that moves to the next language in the module's list, stores it in the app
 * and recreates the activity so the new language takes effect. The fragment argument is not kept.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import de.lanribex.beacon.basis.BeaconCMSApp;

import java.util.List;

/**
 * Klick auf die Flagge: zur nächsten Sprache der Liste wechseln, sie speichern und die Activity
 * in der neuen Sprache neu aufbauen.
 */
public class StartseiteSwitchLangCListener implements View.OnClickListener {

    private final StartseiteModule module;
    private final Activity activity;

    public StartseiteSwitchLangCListener(StartseiteModule module, StartseiteFragmentDummy fragment,
                                         Activity activity) {
        this.module = module;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        List<LanguageW> languages = module.getLanguages();
        // With fewer than two languages there is nothing to switch to.
        if (languages.size() < 2) {
            return;
        }
        // Wraps around the end of the list: with three languages and the current one at index 2,
        // (2 + 1) % 3 selects index 0.
        LanguageW next = languages.get((languages.indexOf(module.getCurLanguage()) + 1) % languages.size());
        BeaconCMSApp.getInstance().updateCurLanguage(next);
        // The clicked view must be an ImageView; the cast throws otherwise.
        module.setCurLangeIv((ImageView) v, activity.getApplicationContext());
        activity.recreate();
    }
}
