/*
 * Returns from a ResourceConfig the item that matches the current language code reported by the
 * BeaconCMSApp singleton.
 */
package de.lanribex.beacon.basis.modul.multichallenge.util;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.main.config.ResourceConfig;
import de.lanribex.beacon.basis.main.config.ResourceItem;

public class ResourceItemLocaleHelper {
	
	public static ResourceItem getLocalizedResourceItem(ResourceConfig config){
		BeaconCMSApp.getInstance().getCurLangId();
		String curCode = BeaconCMSApp.getInstance().getCurLanguageCode();
		
		return config.getItemForLanguage(curCode);
		
	}

}
