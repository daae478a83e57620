/*
 * Describes the visit screen to the base module framework: the constructor hands icon, title and
 * both visibility flags to AbstractModule, the overrides name VisitFragment and the visit_fragment
 * layout, and the remaining ones report no role in map markers.
 */
package de.lanribex.faro_mak.modul.visit;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;
import de.lanribex.faro_mak.R;

public class VisitModule extends AbstractModule {

    public VisitModule(String icon, String title,
                       int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    public Class<? extends Fragment> getFragment() {
        return VisitFragment.class;
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        // The null consumer together with the two false answers below keeps this module out of
        // marker consuming and providing for every map module.
        return null;
    }

    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    @Override
    public boolean isMarkerProviderForMap(MapMarkerConsumer mapModule) {
        return false;
    }

    @Override
    protected String getFactoryClassName() {
        // Same literal as VisitFactory.getModuleType, the key that factory is registered under.
        return "de.lanribex.faro_mak.modul.visit.VisitFactory";
    }

    @Override
    protected final int getLayout() {
        return R.layout.visit_fragment;
    }

}
