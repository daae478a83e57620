/*
 * Builds the multichallenge module from its XML config element and registers itself under its own
 * class-name string as the module type. build resets the shared static challenge list, sets the
 * ready flag that MultichallengeModule.initChallengeBeacons checks, and picks the title in the
 * preferred language, falling back to the title_de attribute.
 */
package de.lanribex.beacon.basis.modul.multichallenge;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.challenge.ChallengeResultHandler;

import java.util.Vector;

import org.w3c.dom.Element;

public class MultichallengeFactory extends AbstractFactoryConfig {
    public MultichallengeFactory() {
    }

    @Override
    public final AbstractModule build(Element config, String preferedLang) {
        // The shared static list is emptied and then passed on; MultichallengeModule's constructor
        // does not store it.
        ChallengeResultHandler.cList.clear();
        Vector<String> descriptions = new Vector<String>();
        Vector<String> titles = new Vector<String>();
        // The flag must be set before acceptConfig runs initChallengeBeacons; otherwise no beacons
        // are registered.
        ChallengeResultHandler.ready = true;
        String title = config.getAttribute("title_" + preferedLang);

        // DOM getAttribute returns an empty string for a missing attribute, so with preferedLang
        // "en" and no title_en, the title_de value is used.
        if ((title == null) || (title.length() < 1)) {
            title = config.getAttribute("title_de");
        }
        // Integer.valueOf throws NumberFormatException if showInMenu or showInStartPage is missing
        // or not numeric.
        return new MultichallengeModule(ChallengeResultHandler.cList, descriptions, titles, title, config.getAttribute("icon"),
                    Integer.valueOf(config.getAttribute("showInMenu")), Integer.valueOf(config.getAttribute("showInStartPage")));
    }

    public static void register(BeaconCMSApp app) {
        // This key is the same string ChallengePlayDialogFragment uses to look up the module.
        app.addFactory(getModuleType().toString(), new MultichallengeFactory());
    }

    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.multichallenge.MultichallengeFactory";
    }

}
