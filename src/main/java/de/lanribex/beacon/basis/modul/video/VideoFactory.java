/*
 * Builds video modules from XML configuration elements, and registers itself with the app under
 * its module type string.
 */
package de.lanribex.beacon.basis.modul.video;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import org.w3c.dom.Element;

public class VideoFactory extends AbstractFactoryConfig {
	public static void register(BeaconCMSApp app)
	{
		VideoFactory tf = new VideoFactory();
		app.addFactory(VideoFactory.getModuleType(), tf);
	}

	@Override
	public final AbstractModule build(Element el, String lang) {
		boolean captureAudio = true;
		if (el.hasAttribute("cap_audio")) {
			try {
				// Only the value 1 enables capture, so "0" gives false. A non-numeric value such
				// as "yes" throws, is caught, and leaves the default true.
				captureAudio = (Integer.parseInt(el.getAttribute("cap_audio")) == 1);
			} catch (Exception e) {
				// unparsable value keeps audio capture enabled
			}
		}
		String title = el.getAttribute("title_" + lang);
		// DOM getAttribute returns "" for a missing attribute, so with lang "en" and no title_en
		// the title_de text is used.
		if (title == null || title.length() < 1) {
			title = el.getAttribute("title_de");
		}
		// A missing or non-numeric showInMenu or showInStartPage makes parseInt throw out of
		// build. dynamicConfig selects the constructor that takes it.
		if (el.hasAttribute("dynamicConfig")) {
			return new VideoModule(el.getAttribute("icon"), title,	Integer.parseInt(el.getAttribute("showInMenu")), Integer.parseInt(el.getAttribute("showInStartPage")), Integer.parseInt(el.getAttribute("dynamicConfig")), captureAudio);
		}
		return new VideoModule(el.getAttribute("icon"), title,
				Integer.parseInt(el.getAttribute("showInMenu")),
				Integer.parseInt(el.getAttribute("showInStartPage")),
				captureAudio);
	}

	public static String getModuleType() {
		return "de.lanribex.beacon.basis.modul.video.VideoFactory";
	}
}
