package de.lanribex.beacon.basis;

import android.content.Context;
import android.content.res.AssetManager;

import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.ModuleInterface;
import de.lanribex.beacon.basis.modul.ModuleResolver;
import de.lanribex.beacon.basis.modul.startseite.LanguageW;

import java.util.LinkedHashMap;

import org.matomo.sdk.Tracker;

/**
 *
 * Interface for BeaconCms Applications that extends the Capabilitys of an Application
 *
 */
public interface BeaconCMSInterface extends ModuleResolver {
    /**
     * Load all available Modules from a certain configuration file
     * @param path Path to the configuration file ( XML )
     * @param asset_manager The Asset manager used to read the file
     * @return boolean true on success false on fail
     */
    boolean loadConfig(String path,AssetManager asset_manager);

    /**
     * Add a factory to the FactoryConfigs
     * @param factoryName The name of the Factory
     * @param factory the Factory
     */
    void addFactory(String factoryName,AbstractFactoryConfig factory);

    /**
     * Add a Module to the Module list of this Application
     * @param module The Module or null if the module could not be loaded
     * @return BeaconCMSInterface this
     */
    BeaconCMSInterface addModule(ModuleInterface module);

    /**
     * Remove a Module from the list
     * @param name Name of the module
     * @return BeaconCMSInterface this
     */
    BeaconCMSInterface removeModule(String name);

    /**
     * Initialize with the given application.
     * @param app
     */
    void init(BeaconCMSInterface app);


    /**
     * BeaconCMSApp delegates these to getApplicationContext and getAssets. getApp returns the
     * shared instance.
     */
    Context getAppContext();
    AssetManager     getAssetManager();
    BeaconCMSInterface         getApp();

    /**
     * BeaconCMSApp stores the language id and short title, then switches the locale to that short
     * title.
     */
    void updateCurLanguage(LanguageW l);
    int getCurLangId();
    String getCurLanguageCode();
    /**
     * Both maps keep insertion order. BeaconCMSApp returns its own maps, so changes through them
     * change registration.
     */
    LinkedHashMap<String, ModuleInterface> getModules();
    LinkedHashMap<String, AbstractFactoryConfig> getFactories();
    ModuleInterface getModule(String name);

    /**
     * BeaconCMSApp returns null when the tracker cannot be built.
     */
    Tracker getPiwikTracker();
}
