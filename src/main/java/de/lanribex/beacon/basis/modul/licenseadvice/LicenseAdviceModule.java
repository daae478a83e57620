/*
 * Module entry for the licence page. The constructor passes icon, title and display flags to
 * AbstractModule, and the overrides name its factory type, the fragment_licenseadvice layout and
 * LicenseAdviceFragment as its screen.
 */
package de.lanribex.beacon.basis.modul.licenseadvice;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

/**
 * Licence page with the version text (several quick taps on it switch live/staging).
 */
public class LicenseAdviceModule extends AbstractModule {

    public LicenseAdviceModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    protected final String getFactoryClassName() {
        return LicenseAdviceFactory.getModuleType();
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_licenseadvice;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return LicenseAdviceFragment.class;
    }

    /**
     * Like the imprint and contact modules, it neither offers nor takes map markers and has no
     * consumer.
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
