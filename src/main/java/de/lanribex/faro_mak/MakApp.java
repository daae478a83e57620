/*
 * Application subclass: after base setup it loads the submodule configuration asset and configures
 * modules only when that load returns true, then logs startup.
 */
package de.lanribex.faro_mak;

import android.util.Log;

import de.lanribex.beacon.basis.BeaconCMSApp;

public class MakApp extends BeaconCMSApp {

    @Override
    public void onCreate() {
        super.onCreate();
        if (super.loadConfig("config_with_submodules.xml", getAssetManager())) {
            configModules();
        }
        Log.i("Init App","Init Application");
    }

    @Override
    protected void configModules() {
        super.configModules();
    }
}
