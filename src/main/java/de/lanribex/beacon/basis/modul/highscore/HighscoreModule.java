/*
 * Registers the highscore list as a module. The constructor passes icon, title and the menu and
 * start page flags to AbstractModule, and the overrides supply the factory type, layout and
 * fragment class.
 */
package de.lanribex.beacon.basis.modul.highscore;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

/**
 * Module of the highscore list; its screen is HighscoreFragment.
 */
public class HighscoreModule extends AbstractModule {

    public HighscoreModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    protected final String getFactoryClassName() {
        return HighscoreFactory.getModuleType();
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_highscore_list;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return HighscoreFragment.class;
    }

    /**
     * Takes no part in map markers: it provides none, consumes none and has no consumer.
     */
    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer consumer) {
        return false;
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        return null;
    }
}
