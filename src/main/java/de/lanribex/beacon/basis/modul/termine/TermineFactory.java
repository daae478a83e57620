/*
 * Builds a TermineModule from a configuration XML element and registers itself with the app under
 * its own type string. The title is read from the attribute for the requested language, with
 * title_de as the fallback. The menu and start-page flags are parsed as integers, so a non-numeric
 * value makes Integer.valueOf throw.
 */
package de.lanribex.beacon.basis.modul.termine;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class TermineFactory extends AbstractFactoryConfig {

    public static String getModuleType() {

        return "de.lanribex.beacon.basis.modul.termine.TermineFactory";
    }

    public static void register(BeaconCMSApp instance) {

        instance.addFactory(getModuleType().toString(), new TermineFactory());
    }

    @Override
    public final AbstractModule build(Element elem, String language) {

        String title = elem.getAttribute("title_" + language);

        // DOM getAttribute returns an empty string for a missing attribute, so the length test is
        // the one that matters; for example, language "en" without title_en falls back to
        // title_de.
        if (title == null || title.length() < 1)
            title = elem.getAttribute("title_de");

        return new TermineModule(elem.getAttribute("icon"), title,
                Integer.valueOf(elem.getAttribute("showInMenu")),
                Integer.valueOf(elem.getAttribute("showInStartPage")));
    }

}
