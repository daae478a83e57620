package de.lanribex.beacon.basis.modul.kontakt;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

/**
 * Factory für das Erstellen des Kontakt-Moduls
 */
public class KontaktFactory extends AbstractFactoryConfig {

    public static void register(BeaconCMSApp currentApp) {
        // The factory is registered under the key from getModuleType, which is this class's fully
        // qualified name.
        currentApp.addFactory(KontaktFactory.getModuleType(), new KontaktFactory());
    }

    @Override
    public final AbstractModule build(Element element, String _lang) {
        // Titel setzen je nach gewählter Sprache
        String title = element.getAttribute("title_" + _lang);

        // falls keine Übersetzung vorhanden ist, nimm als Default Deutsch
        if ((title == null) || (title.length() < 1))
            title = element.getAttribute("title_de");

        // getAttribute returns "" for a missing attribute. showInMenu and showInStartPage must
        // therefore be present integer strings, otherwise Integer.valueOf throws
        // NumberFormatException.
        return new KontaktModule(element.getAttribute("icon"), title,
                Integer.valueOf(element.getAttribute("showInMenu")),
                Integer.valueOf(element.getAttribute("showInStartPage")));
    }

    /**
     * Schlüssel, unter dem die Factory registriert wird
     *
     * @return string
     */
    public static String getModuleType() {
        return "de.lanribex.beacon.basis.modul.kontakt.KontaktFactory";
    }
}
