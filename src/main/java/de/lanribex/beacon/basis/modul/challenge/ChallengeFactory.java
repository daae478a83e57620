/*
 * Parses the challenge module's XML element into Challenge and Exponat objects and returns a
 * ChallengeModule. Each challenge is added both to the static ChallengeResultHandler.cList and to
 * the module's own list. Exhibits go only into the static eList, where the dialog fragment looks
 * up descriptions. Submodule refs and titles are gathered into two parallel lists, and the static
 * ready flag is set after parsing. register adds this factory under the same type name that
 * ChallengeModule reports.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.util.Log;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChallengeFactory extends AbstractFactoryConfig {

	private static final String LOG_TAG = "ChallengeFactory";

	public static void register(BeaconCMSApp beaconCMSApp) {
		beaconCMSApp.addFactory(getModuleType().toString(), new ChallengeFactory());
	}

	public static String getModuleType() {
		return "de.lanribex.beacon.basis.modul.challenge.ChallengeFactory";
	}

	@Override
	public final AbstractModule build(Element element, String language) {
		
		// Clear the challenge and the exponat list before adding them again.
		ChallengeResultHandler.cList.clear();
		// Both static lists are cleared first, so a rebuild does not duplicate entries. The
		// returned module keeps its own list of the same challenges.
		ChallengeResultHandler.eList.clear();
		
		List<String> lSmodules = new Vector<String>();
		List<String> lSmoduleTitles = new Vector<String>();
		List<Challenge> cModuleList = new Vector<Challenge>();

		// Challenge Abteil Parser
		Challenge c = null;

		Element elem = null;
		Node n = null;
		NodeList nlList;
		// getElementsByTagName searches all descendants in document order. Each element needs
		// name, beaconId, frage, imagePathThumb, imagePathFounded and exponatID children with
		// text. Integer.valueOf throws NumberFormatException on non-numeric text.
		nlList = element.getElementsByTagName("element");
		for (int i = 0; i < nlList.getLength(); i++) {
			n = nlList.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {

				elem = (Element) n;
 
				// Name
				NodeList nList = ((Element) elem.getElementsByTagName("name")
						.item(0)).getChildNodes();
				// Beacon ID
				NodeList nBList = ((Element) elem
						.getElementsByTagName("beaconId").item(0))
						.getChildNodes();

				// Frage
				NodeList nQList = ((Element) elem.getElementsByTagName("frage")
						.item(0)).getChildNodes();

				// Image Path Teaser
				NodeList nPList = ((Element) elem
						.getElementsByTagName("imagePathThumb").item(0))
						.getChildNodes();

				// Image Path Solution
				NodeList nSolList = ((Element) elem.getElementsByTagName(
						"imagePathFounded").item(0)).getChildNodes();

				NodeList nExponatIDList = ((Element) elem.getElementsByTagName(
						"exponatID").item(0)).getChildNodes();

                Integer challengeId = Integer.valueOf(elem.getAttribute("cID"));

                // Argument order: name, beacon minor id, question, thumb path, found image path,
                // exhibit id, challenge id.
                c = new Challenge(nList.item(0).getNodeValue(),
                        Integer.valueOf(nBList.item(0).getNodeValue()),
                        nQList.item(0).getNodeValue(), nPList.item(0)
                        .getNodeValue(), nSolList.item(0)
                        .getNodeValue(), Integer
                        .valueOf(nExponatIDList.item(0).getNodeValue()), challengeId
                );

                Log.d("ConfigLoading", "ChallengeFactory: build: Add challenge to ChallengeResultHandler: mi: " + c.getBeaconId());
				ChallengeResultHandler.cList.add(c);
				cModuleList.add(c);

			}

		}

		// Exponate Abteil Parser
		Exponat e = null;
		NodeList nEList = element.getElementsByTagName("exponat");

		for (int i = 0; i < nEList.getLength(); i++) {
			n = nEList.item(i);
			e = null;

			if (n.getNodeType() == Node.ELEMENT_NODE) {

				elem = (Element) n;
				// Debug Ausgabe
				int id = Integer.valueOf(elem.getAttribute("id"));
				Log.i("ChallengeFactory", "ExponatID: " + id);
				// Titel
				Element localElem = (Element) elem.getElementsByTagName("title")
						.item(0);
				NodeList nList = localElem.getChildNodes();
				String title = nList.item(0).getNodeValue();

				// Description
				localElem = (Element) elem.getElementsByTagName("desc").item(0);
				nList = localElem.getChildNodes();

				String desc = nList.item(0).getNodeValue();

				// new Exponat Object to the ExponatList;
				e = new Exponat(id, title, desc);
			}
			// Exhibits are appended in document order, after the clear at the top of build.
			ChallengeResultHandler.eList.add(e);

		}

		// Untermodul Abteil Parser
		nlList = element.getElementsByTagName("submodule");

		if (nlList.getLength() < 1) {
			Log.i(LOG_TAG, "Challenge Modul hat keine untermodule");
		} else {
			Log.i(LOG_TAG, "Anzahl Submodule: " + nlList.getLength());

			// refs and titles are appended together, so index i of both lists describes the same
			// submodule.
			for (int i = 0; i < nlList.getLength(); i++) {

				n = nlList.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					elem = (Element) n;
					Log.i(LOG_TAG, "Sumodul: " + elem.getAttribute("Id"));
					Log.i(LOG_TAG, "Referenz auf: " + elem.getAttribute("ref"));
					lSmodules.add(elem.getAttribute("ref"));
					lSmoduleTitles.add(elem.getAttribute("title"));
				}

			}
		}
	
		// Set after all three sections are parsed.
		ChallengeResultHandler.ready = true;

		String title = element.getAttribute("title_" + language);
		// DOM getAttribute returns an empty string for a missing attribute, so with language "en"
		// and no title_en the German title is used.
		if (title == null || title.length() < 1) {
			// no title
			title = element.getAttribute("title_de");
		}

		// showInMenu and showInStartPage must be integer text, or Integer.valueOf throws.
		return new ChallengeModule(
                cModuleList,
                lSmodules,
                lSmoduleTitles,
                title,
                element.getAttribute("icon"),
				Integer.valueOf(element.getAttribute("showInMenu")),
				Integer.valueOf(element.getAttribute("showInStartPage")));
	}
}
