/*
 * Turns a configuration XML element into an AboutUsModule and registers itself with the app, keyed
 * by its own fully qualified class name.
 */
package de.lanribex.faro_mak.modul.aboutus;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class AboutUsFactory extends AbstractFactoryConfig {

    @Override
    public AbstractModule build(Element element, String language) {
        // The title attribute is picked by language, so "de" reads title_de; both show flags are
        // parsed as integers, and a non-numeric value throws NumberFormatException.
        return new AboutUsModule(element.getAttribute("icon"), element.getAttribute("title_" + language), Integer.valueOf(element.getAttribute("showInMenu")), Integer.valueOf(element.getAttribute("showInStartPage")));
    }

    public static void register(BeaconCMSApp app) {
        app.addFactory(getModuleType().toString(), new AboutUsFactory());
    }

    public static String getModuleType() {
        return "de.lanribex.faro_mak.modul.aboutus.AboutUsFactory";
    }
}
