/*
 * Base for the app's modules. It stores the icon path, title and menu/start-page flags given to
 * its constructor and answers the ModuleInterface queries from them, with defaults for the rest.
 * Subclasses supply the factory class name, which becomes the module id, plus the layout, the
 * fragment class and the map-marker role. It also keeps a list of ready-state listeners: register
 * adds a listener at most once and unRegister removes it.
 */
package de.lanribex.beacon.basis.modul;

import android.content.Context;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.config.BeaconConfig;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

import java.util.List;
import java.util.Vector;

/**
 * Basis aller Module. Die Id ist der Klassenname der Factory, unter dem das Modul registriert wird.
 */
public abstract class AbstractModule implements ModuleInterface {

    private final String icon;
    private final String title;
    private final int showInMenu;
    private final int showInStartPage;
    /**
     * register checks contains before adding, so the same listener is stored at most once.
     */
    private final List<ModuleReadyStateListener> readyStateListeners = new Vector<ModuleReadyStateListener>();

    public AbstractModule(String icon, String title, int showInMenu, int showInStartPage) {
        this.icon = icon;
        this.title = title;
        this.showInMenu = showInMenu;
        this.showInStartPage = showInStartPage;
    }

    protected abstract String getFactoryClassName();

    protected abstract int getLayout();

    @Override
    public abstract Class<? extends Fragment> getFragment();

    @Override
    public abstract boolean isMarkerProviderForMap(MapMarkerConsumer consumer);

    @Override
    public abstract boolean isMarkerConsumer();

    @Override
    public abstract MapMarkerConsumer getConsumer();

    /**
     * The id equals the factory's type string, so a lookup by the string the factory registers
     * under finds this module.
     */
    @Override
    public String getId() {
        return getFactoryClassName();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getIconPath() {
        return icon;
    }

    @Override
    public int showInMenu() {
        return showInMenu;
    }

    @Override
    public int showInStartPage() {
        return showInStartPage;
    }

    /**
     * By default a module accepts no BeaconConfig; subclasses that react to beacon configs
     * override this.
     */
    @Override
    public boolean acceptConfig(BeaconConfig config) {
        return false;
    }

    @Override
    public void activated(boolean state) {
    }

    @Override
    public boolean hasSubmodule() {
        return false;
    }

    @Override
    public boolean handleOnBackPressed(MainMenuFragmentActivity activity) {
        return false;
    }

    /**
     * Module ohne eigene Bedingung sind sofort bereit.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void register(ModuleReadyStateListener listener) {
        if (!readyStateListeners.contains(listener)) {
            readyStateListeners.add(listener);
        }
    }

    @Override
    public void unRegister(ModuleReadyStateListener listener) {
        readyStateListeners.remove(listener);
    }

    @Override
    public boolean isMenuSwipeAllowed() {
        return true;
    }

    @Override
    public void allModulesLoaded(ModuleResolver resolver, Context ctx) {
    }
}
