/*
 * Turns a start page configuration element into a StartseiteModule. Each lang element becomes a
 * LanguageW built from its lId attribute and the text of its first title, shortTitle and imagePath
 * children. The module title comes from the attribute for the device language, falling back to the
 * German one. register adds a factory instance to the app under the type name from getModuleType.
 */
package de.lanribex.beacon.basis.modul.startseite;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StartseiteFactory extends AbstractFactoryConfig{


	@Override
	public final AbstractModule build(Element configElement, final String deviceLanguage) {
		List<LanguageW> Languages = new Vector<LanguageW>();
		NodeList langs = configElement.getElementsByTagName("lang");
		int lId;
		for (int i = 0; i < langs.getLength(); i++) {
			Node lang = langs.item(i);
			if (lang.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e_lang = (Element) lang;
			NodeList title = e_lang.getElementsByTagName("title");
			Element etitle = (Element) title.item(0);
			NodeList titleChild = etitle.getChildNodes();
			NodeList shortTitle = e_lang.getElementsByTagName("shortTitle");
			Element eshortTitle = (Element) shortTitle.item(0);
			NodeList shortTitleChild = eshortTitle.getChildNodes();

			NodeList imagePath = e_lang.getElementsByTagName("imagePath");
			Element eimagePath = (Element) imagePath.item(0);
			NodeList imagePathChild = eimagePath.getChildNodes();
			
			// lId must be an integer string; an empty or non-numeric value makes Integer.valueOf
			// throw NumberFormatException and aborts the build.
			lId = Integer.valueOf(e_lang.getAttribute("lId"));
			// Each of the three child elements must exist and have a first child node carrying the
			// text.
			Languages.add(new LanguageW(
					lId,
					titleChild.item(0).getNodeValue(),
					shortTitleChild.item(0).getNodeValue(),
					imagePathChild.item(0).getNodeValue()));
		}
		
		// With deviceLanguage "en" this reads title_en; a DOM attribute that is absent comes back
		// as an empty string, so title_de is used instead.
		String title = configElement.getAttribute("title_"+deviceLanguage);
		if (title==null || title.length()<1)
			title= configElement.getAttribute("title_de");
		
		// showInMenu and showInStartPage must also parse as integers.
		return new StartseiteModule(configElement.getAttribute("icon"), title,
				Integer.valueOf(configElement.getAttribute("showInMenu")), Integer.valueOf(configElement
						.getAttribute("showInStartPage")),Languages);
	}

	public static void register(BeaconCMSApp beaconCMSApp) {
		beaconCMSApp.addFactory(getModuleType(), new StartseiteFactory());
	}

	public static String getModuleType() {
		return "de.lanribex.beacon.basis.modul.startseite.StartseiteFactory";
	}

}
