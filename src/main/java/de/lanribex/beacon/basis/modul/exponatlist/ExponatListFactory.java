/*
 * Turns one module element of the configuration XML into an ExponatListModule, and is registered
 * with the app under its type string. The title comes from the attribute for the requested
 * language, falling back to title_de. ignoreBeacons is true only for the value 1. A dynamicConfig
 * attribute selects the constructor that also takes that number.
 */
package de.lanribex.beacon.basis.modul.exponatlist;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class ExponatListFactory extends AbstractFactoryConfig {

	public static void register(BeaconCMSApp app) {
		app.addFactory(getModuleType().toString(), new ExponatListFactory());

    }

	@Override
	public final AbstractModule build(Element element, String language) {

		String title = element.getAttribute("title_"+language);
		// A DOM attribute that is absent comes back as an empty string, so the length check also
		// covers a missing title_<language>.
		if(title == null || title.length() < 1){
			title = element.getAttribute("title_de");
        }
		
		boolean ignBeacon = false;
		if(element.hasAttribute("ignoreBeacons")){
			try{
				// "1" gives true, "0" or "2" gives false, and a non-number is caught and leaves
				// false.
				ignBeacon = Integer.parseInt(element.getAttribute("ignoreBeacons"))==1 ? true : false;
			} catch (Exception e){
				// invalid value: beacons are not ignored
			}
		}

		
		// showInMenu and showInStartPage must hold integers, and so must dynamicConfig when
		// present. Integer.valueOf throws NumberFormatException otherwise, and nothing here
		// catches it.
		return element.hasAttribute("dynamicConfig")
                ? new ExponatListModule(element.getAttribute("icon"), title, Integer.valueOf(element.getAttribute("showInMenu")), Integer.valueOf(element.getAttribute("showInStartPage")), ignBeacon, Integer.valueOf(element.getAttribute("dynamicConfig")))
                : new ExponatListModule(element.getAttribute("icon"), title, Integer.valueOf(element.getAttribute("showInMenu")), Integer.valueOf(element.getAttribute("showInStartPage")), ignBeacon);
    }
	
	public static String getModuleType(){
		// The same string is the factory key in register and the module key used to look up the
		// module with getModule.
		return "de.lanribex.beacon.basis.modul.exponatlist.ExponatListFactory";
	}

}
