/*
 * Registers a factory keyed by its own class name and turns a module XML element into a
 * HighscoreModule. The title comes from the attribute title_<language> and falls back to title_de.
 * The icon is passed through, and both visibility flags are parsed as integers.
 */
package de.lanribex.beacon.basis.modul.highscore;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class HighscoreFactory extends AbstractFactoryConfig {

    public static void register(final BeaconCMSApp ctxt) {
	ctxt.addFactory(HighscoreFactory.getModuleType(), new HighscoreFactory());

    }

    public HighscoreFactory() {

    }

    @Override
    public final AbstractModule build(final Element module, final String language) {
	String title = module.getAttribute("title_" + language);
	// With language "en" and title_en absent or empty, title_de is used; a missing DOM attribute
	// reads as an empty string.
	if ((title == null) || (title.length() < 1)) {
	    title = module.getAttribute("title_de"); // Fallback
	}
	// Integer.valueOf throws NumberFormatException if showInMenu or showInStartPage is missing or
	// not numeric.
	return new HighscoreModule(module.getAttribute("icon"), title,
		Integer.valueOf(module.getAttribute("showInMenu")),
		Integer.valueOf(module.getAttribute("showInStartPage")));

    }

    public static String getModuleType() {
	// This string is the registry key and equals the class's fully qualified name.
	return "de.lanribex.beacon.basis.modul.highscore.HighscoreFactory";
    }

}
