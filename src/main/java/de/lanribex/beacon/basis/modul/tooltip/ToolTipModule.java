package de.lanribex.beacon.basis.modul.tooltip;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

/**
 * Modul der Tool Tips; es hat keine eigene Seite, die Tips zeigt MainMenuFragmentActivity als
 * ToolTipDialogFragment.
 */
public class ToolTipModule extends AbstractModule {

    public ToolTipModule(String icon, String title, int showInMenu, int showInStartPage) {
        super(icon, title, showInMenu, showInStartPage);
    }

    @Override
    protected String getFactoryClassName() {
        return ToolTipFactory.getModuleType();
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_tooltip;
    }

    @Override
    public Class<? extends Fragment> getFragment() {
        return ToolTipDialogFragment.class;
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
