/*
 * Turns an XML element into an AudioModule and registers this factory with the app under the key
 * from getModuleType. The title falls back to title_de, and the two visibility flags are parsed as
 * integers.
 */
package de.lanribex.beacon.basis.modul.audio;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class AudioFactory extends AbstractFactoryConfig {

    /**
     * Puts a new factory instance into the app's factory map under this module's key.
     */
    public static void register(BeaconCMSApp beaconCMSApp) {
        beaconCMSApp.addFactory(AudioFactory.getModuleType().toString(),
                new AudioFactory());
    }

    @Override
    public final AbstractModule build(Element element, String lang_code) {
        // An absent attribute comes back from DOM getAttribute as an empty string, which the
        // length test catches. Example: lang_code "fr" reads title_fr first, then title_de if that
        // is blank.
        String title =  element.getAttribute("title_" + lang_code);

        // if we don't have a translation
        if (title == null || title.length() < 1) {
            // use the german title by default
            title = element.getAttribute("title_de");
        }

        // Integer.valueOf throws NumberFormatException when either flag attribute is absent or not
        // numeric, so no module is built in that case.
        return new AudioModule(
                element.getAttribute("icon"),
                title,
                Integer.valueOf(element.getAttribute("showInMenu")),
                Integer.valueOf(element.getAttribute("showInStartPage")));
    }

    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.audio.AudioFactory";
    }
}
