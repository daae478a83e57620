/*
 * Turns a feed XML element into a license-advice module and registers this factory with the
 * application under its fully qualified class name, which getModuleType returns as a fixed string.
 * The title is read for the requested language and falls back to the German attribute when empty;
 * showInMenu and showInStartPage are parsed as integers.
 */
package de.lanribex.beacon.basis.modul.licenseadvice;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class LicenseAdviceFactory extends AbstractFactoryConfig {
    public static void register(BeaconCMSApp application) {
        application.addFactory(getModuleType().toString(), new LicenseAdviceFactory());
    }

    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.licenseadvice.LicenseAdviceFactory";
    }

    @Override
    public final AbstractModule build(Element feedModule, String language) {
        String title = feedModule.getAttribute("title_" + language);
        if (title == null || title.length() < 1) {
            title = feedModule.getAttribute("title_de");
        }
        return new LicenseAdviceModule(feedModule.getAttribute("icon"),
                title,
                Integer.valueOf(feedModule.getAttribute("showInMenu")),
                Integer.valueOf(feedModule.getAttribute("showInStartPage")));
    }
}
