/*
 * Module descriptor for the about-us page: it hands icon, title and the two show flags to the base
 * class and supplies its factory name, layout and fragment class. It takes no part in map markers,
 * reporting neither provider nor consumer and returning a null consumer.
 */
package de.lanribex.faro_mak.modul.aboutus;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.faro_mak.R;

public class AboutUsModule extends AbstractModule {
    public AboutUsModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    protected String getFactoryClassName() {
        // Same string that AboutUsFactory.getModuleType returns.
        return "de.lanribex.faro_mak.modul.aboutus.AboutUsFactory";
    }

    @Override
    protected final int getLayout() {
        return R.layout.aboutus_fragment;
    }

    @Override
    public Class<? extends Fragment> getFragment() {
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
