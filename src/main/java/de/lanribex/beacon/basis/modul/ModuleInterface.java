package de.lanribex.beacon.basis.modul;

import android.content.Context;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

/**
 * Schnittstelle eines Moduls der App. Die Id eines Moduls ist der Klassenname seiner Factory.
 */
public interface ModuleInterface {

    String getId();

    String getTitle();

    String getIconPath();

    /**
     * 1 = Eintrag im linken Menü
     */
    int showInMenu();

    /**
     * 0 = kein Button auf der Startseite
     */
    int showInStartPage();

    Class<? extends Fragment> getFragment();

    boolean acceptConfig(BeaconConfig config);

    boolean isMarkerConsumer();

    MapMarkerConsumer getConsumer();

    boolean isMarkerProviderForMap(MapMarkerConsumer consumer);

    void activated(boolean state);

    boolean hasSubmodule();

    boolean handleOnBackPressed(MainMenuFragmentActivity activity);

    boolean isReady();

    void register(ModuleReadyStateListener listener);

    void unRegister(ModuleReadyStateListener listener);

    boolean isMenuSwipeAllowed();

    /**
     * Wird aufgerufen, nachdem alle Module gebaut wurden.
     */
    void allModulesLoaded(ModuleResolver resolver, Context ctx);
}
