/*
 * Registers a factory under its own fully qualified class name. The factory builds a PunkteModule
 * from a config XML element, using the title for the requested language and falling back to
 * title_de when it is empty.
 */
package de.lanribex.beacon.basis.modul.punkte;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class PunkteFactory extends AbstractFactoryConfig {

	public static void register(final BeaconCMSApp app)
	{
		app.addFactory(getModuleType().toString(), new PunkteFactory());
	}
	
	@Override
	public final AbstractModule build(final Element config, final String language) {
		String title = config.getAttribute("title_"+language);
		if (title == null || title.length() < 1) {
			// fallback German
			title = config.getAttribute("title_de");
		}
		// Integer.valueOf throws NumberFormatException unless showInMenu and showInStartPage both
		// hold integers.
		return new PunkteModule(config.getAttribute("icon"), title, Integer.valueOf(config.getAttribute("showInMenu")), Integer.valueOf(config.getAttribute("showInStartPage")));
	}

	public static String getModuleType()
	{
		return "de.lanribex.beacon.basis.modul.punkte.PunkteFactory";
	}
	
}
