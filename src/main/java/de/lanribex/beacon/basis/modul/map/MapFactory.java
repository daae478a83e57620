/*
 * Turns a feed XML element into a map module and registers the factory with the application under
 * its fully qualified class name. The title falls back from the requested language to the German
 * attribute when empty. showInMenu, showInStartPage, map_width and map_height are parsed as
 * integers, so a missing or non-numeric value throws NumberFormatException.
 */
package de.lanribex.beacon.basis.modul.map;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class MapFactory extends AbstractFactoryConfig {
    public static void register(BeaconCMSApp application) {
        application.addFactory(getModuleType().toString(), new MapFactory());
    }

    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.map.MapFactory";
    }

    @Override
    public final AbstractModule build(Element feedModule, String language) {
        String title = feedModule.getAttribute("title_" + language);
        if (title == null || title.length() < 1) {
            title = feedModule.getAttribute("title_de");
        }
        return new MapModule(feedModule.getAttribute("icon"),
                title,
                Integer.valueOf(feedModule.getAttribute("showInMenu")),
                Integer.valueOf(feedModule.getAttribute("showInStartPage")),
                Integer.valueOf(feedModule.getAttribute("map_width")),
                Integer.valueOf(feedModule.getAttribute("map_height")));
    }
}
