/*
 * Describes the imprint module for AbstractModule. Constructor arguments go straight to the base
 * class, and the overrides give its factory type name, the fragment_imprint_dummy layout and
 * ImprintFragment as its screen.
 */
package de.lanribex.beacon.basis.modul.imprint;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class ImprintModule extends AbstractModule {

    public ImprintModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    protected final String getFactoryClassName() {
        return ImprintFactory.getModuleType();
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_imprint_dummy;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return ImprintFragment.class;
    }

    /**
     * No map involvement: it offers no markers, takes none and returns no consumer.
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
