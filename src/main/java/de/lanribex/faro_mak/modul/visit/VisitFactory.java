/*
 * Builds a VisitModule from a DOM element's attributes and registers a shared factory instance
 * with the app under a fixed type string.
 */
package de.lanribex.faro_mak.modul.visit;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class VisitFactory extends AbstractFactoryConfig {
    @Override
    public AbstractModule build(Element element, String lang) {
        // For lang "en" the title is read from attribute title_en; both visibility attributes must
        // be decimal integers, else Integer.valueOf throws NumberFormatException.
        return new VisitModule(element.getAttribute("icon"),
                element.getAttribute("title_" + lang),
                Integer.valueOf(element.getAttribute("showInMenu")),
                Integer.valueOf(element.getAttribute("showInStartPage"))
        );
    }

    public static void register(BeaconCMSApp app) {
        // The key is the same literal that VisitModule.getFactoryClassName returns.
        app.addFactory(VisitFactory.getModuleType().toString(),
                new VisitFactory());
    }

    public static String getModuleType() {
        return "de.lanribex.faro_mak.modul.visit.VisitFactory";
    }
}
