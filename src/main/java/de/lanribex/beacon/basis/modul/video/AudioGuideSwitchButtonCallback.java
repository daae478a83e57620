package de.lanribex.beacon.basis.modul.video;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.main.action.ProximityAction;

/**
 * Told by a row of the media choice screen (AudioGuideSwitchFragment) that the visitor picked the
 * medium at position pos. The owning module opens it and keeps parent for the way back.
 */
public interface AudioGuideSwitchButtonCallback {

    /**
     * @param pos    index of the chosen resource set in the module's button list
     * @param parent the choice screen the row belongs to
     * @param action the proximity action of the station
     * @param label  the row's label
     * @param title  the choice screen's title
     * @param beacon the station's beacon, "uuid/major/minor"
     */
    void clicked(int pos, Fragment parent, ProximityAction action, String label, String title, String beacon);
}
