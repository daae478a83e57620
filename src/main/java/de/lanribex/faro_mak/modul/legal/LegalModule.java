/*
 * Module descriptor for the legal page: it forwards icon, title and both show flags to the base
 * class and gives its factory name, layout and fragment class. It neither provides nor consumes
 * map markers and returns a null consumer.
 */
package de.lanribex.faro_mak.modul.legal;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.faro_mak.R;

public class LegalModule extends AbstractModule {
    public LegalModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    protected String getFactoryClassName() {
        // Same string that LegalFactory.getModuleType returns.
        return "de.lanribex.faro_mak.modul.legal.LegalFactory";
    }

    @Override
    protected final int getLayout() {
        return R.layout.legal_fragment;
    }

    @Override
    public Class<? extends Fragment> getFragment() {
        return LegalFragment.class;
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
