/*
 * Reads the App Center secret from the module list's app element and later starts App Center with
 * it. build only stores the attribute and returns null, so it creates no module or page.
 * startAppCenter must run after build; otherwise it finds no secret and only logs.
 */
package de.lanribex.beacon.basis.modul.app;

import android.app.Application;
import android.util.Log;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

/**
 * Factory des Eintrags "App" der Modulliste: kein eigenes Modul, sondern die Einstellungen für
 * App Center (Attribut appCenterSecret), das MainMenuFragmentActivity damit startet.
 */
public class AppFactory extends AbstractFactoryConfig {

    private String appCenterSecret;

    @Override
    public final AbstractModule build(Element element, String language) {
        appCenterSecret = element.getAttribute("appCenterSecret");
        // keine Seite, kein Modul
        return null;
    }

    public void startAppCenter(Application app) {
        if (appCenterSecret == null || appCenterSecret.length() < 1) {
            Log.i("AppFactory", "kein App Center Secret");
            return;
        }
        AppCenter.start(app, appCenterSecret, Analytics.class, Crashes.class);
    }

    /**
     * BeaconCMSApp calls this by reflection, as the base class describes. It registers a fresh
     * instance under the same type string that getModuleType returns.
     */
    public static void register(BeaconCMSApp app) {
        app.addFactory(getModuleType(), new AppFactory());
    }

    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.app.AppFactory";
    }
}
