/*
 * Registers the events module. AbstractModule takes the icon, the title and the two visibility
 * flags. The overrides supply the factory type name, the parallax list layout and TermineFragment
 * as the screen. The module neither provides nor consumes map markers, so getConsumer returns
 * null.
 */
package de.lanribex.beacon.basis.modul.termine;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

public class TermineModule extends AbstractModule {

    public TermineModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    protected final String getFactoryClassName() {
        return TermineFactory.getModuleType();
    }

    @Override
    protected final int getLayout() {
        return R.layout.list_multiple_parallax;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return TermineFragment.class;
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
