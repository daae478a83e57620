/*
 * Module for the about-us page. Its id is the about-us factory's type and its page is
 * AboutUsFragment. It takes no part in the map: it neither provides nor consumes markers, so
 * getConsumer returns null.
 */
package de.lanribex.beacon.basis.modul.aboutus;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class AboutUsModule extends AbstractModule {

    public AboutUsModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    protected final String getFactoryClassName() {
        return AboutUsFactory.getModuleType();
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_aboutus_dummy;
    }

    /**
     * Callers such as ChallengeFragmentActivity create this class with Class.newInstance, which
     * needs an accessible no-argument constructor.
     */
    @Override
    public final Class<? extends Fragment> getFragment() {
        return AboutUsFragment.class;
    }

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
