/*
 * Builds a ToolTipModule from a configuration element and, as a side effect, collects tooltips
 * into the static list ToolTipResultHandler.tList. Only tooltipsLang blocks whose lang attribute
 * matches the device's default language are read; the others are only logged. Each tooltip becomes
 * a ToolTip holding its modRef and the text of every tipgraphic child. The list is not cleared
 * here, so each build call appends to it.
 */
package de.lanribex.beacon.basis.modul.tooltip;

import android.util.Log;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.modul.AbstractFactoryConfig;
import de.lanribex.beacon.basis.modul.AbstractModule;

import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ToolTipFactory extends AbstractFactoryConfig {

    private static final String LOG_TAG;

    static {
        LOG_TAG = "ToolTipFactory";
    }

    public static void register(BeaconCMSApp instance) {

        instance.addFactory(getModuleType().toString(), new ToolTipFactory());
    }

    public static String getModuleType() {

        return "de.lanribex.beacon.basis.modul.tooltip.ToolTipFactory";
    }

    @Override
    public final AbstractModule build(Element elem, String language) {

        String ttitle = elem.getAttribute("title");

        // Auslesen des Paths für jeden Tool Tip, so wie ihn die jeweilige Sprache hat

        // Suchen des Nodes mit dem Tag "tooltipsLang"

        NodeList nodeListMain = elem.getElementsByTagName("tooltipsLang");
        Element element = null;

        Log.i(LOG_TAG, "Tool tip in " + nodeListMain.getLength() + " Sprachen vervügbar");

        for (int langIndex = 0; langIndex < nodeListMain.getLength(); langIndex++) {

            Node nodeMain = nodeListMain.item(langIndex);

            if (nodeMain.getNodeType() == Node.ELEMENT_NODE) {

                element = (Element) nodeMain;

                String strDefLang = (element.getAttribute("lang"));

                // The comparison ignores case, so a device language "de" matches lang="DE"; if
                // several blocks match, each one adds its tooltips.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase(strDefLang)) {

                    Log.i(LOG_TAG, "ToolTip Default Language: " + strDefLang);

                    NodeList nodeList = element.getElementsByTagName("tooltip");

                    Log.i(LOG_TAG, "Count ToolTips " + nodeList.getLength());

                    for (int i = 0; i < nodeList.getLength(); i++) {

                        Node node = nodeList.item(i);

                        if (nodeMain.getNodeType() == Node.ELEMENT_NODE) {

                            Element tipElement = (Element) node;

                            String modRef = tipElement.getAttribute("modRef");

                            ToolTip tt = new ToolTip(modRef);

                            NodeList nodePathList = tipElement.getElementsByTagName("tipgraphic");

                            for (int j = 0; j < nodePathList.getLength(); j++) {

                                Element pathElement = (Element) nodePathList.item(j);

                                NodeList p = pathElement.getChildNodes();

                                // The first child's value, normally the element's text, is taken
                                // as the path, so each tipgraphic is expected to have content.
                                tt.addImagePath(p.item(0).getNodeValue());
                            }
                            ToolTipResultHandler.tList.add(tt);
                        }
                    }
                    // Logs the whole static list, including entries from earlier build calls.
                    for (ToolTip t : ToolTipResultHandler.tList) {

                        Log.v(LOG_TAG, t.toString());
                    }
                } else {
                    Log.i(LOG_TAG, "Keine Tool-Tips für: " + strDefLang + " vorhanden.");
                }
            }
        }

        // The module gets no icon; both flags are parsed with Integer.valueOf and throw on
        // non-numeric values.
        return new ToolTipModule(null, ttitle, Integer.valueOf(elem.getAttribute("showIntMenu")),
                Integer.valueOf(elem.getAttribute("showInStartPage")));
    }
}
