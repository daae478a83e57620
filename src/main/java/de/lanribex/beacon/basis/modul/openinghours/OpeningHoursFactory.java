/*
 * Registers a factory under its own fully qualified class name. The factory turns a module config
 * XML element into an OpeningHoursModule and picks the title for the requested language.
 */
package de.lanribex.beacon.basis.modul.openinghours;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class OpeningHoursFactory extends AbstractFactoryConfig {

	public static void register(final BeaconCMSApp app)
	{
		app.addFactory(getModuleType().toString(), new OpeningHoursFactory());
	}
	
	@Override
	public final AbstractModule build(final Element config, final String language) {
		String title = config.getAttribute("title_"+language);
		// DOM getAttribute returns an empty string for an absent attribute, so the length check
		// covers missing titles; for example, language en without title_en uses title_de.
		if (title == null || title.length() < 1) {
			// fallback German
			title = config.getAttribute("title_de");
		}
		// Integer.valueOf throws NumberFormatException unless both showInMenu and showInStartPage
		// hold integers, so both attributes are required.
		return new OpeningHoursModule(config.getAttribute("icon"), title, Integer.valueOf(config.getAttribute("showInMenu")), Integer.valueOf(config.getAttribute("showInStartPage")));
	}

	public static String getModuleType()
	{
		return "de.lanribex.beacon.basis.modul.openinghours.OpeningHoursFactory";
	}
	
}
