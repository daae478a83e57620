/*
 * Marks one challenge as completed or not in an XML document read from the app's assets. Each call
 * parses the file again with XmlDomParser and walks every "element" node. For each node whose cID
 * attribute matches the given id, it writes true or false into that node's first "completed"
 * child.
 */
package de.lanribex.beacon.basis.modul.challenge;

import android.content.res.AssetManager;
import android.util.Log;

import de.lanribex.beacon.basis.utils.XmlDomParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChallengeXMLStateChanger {
    private final AssetManager aManager;
    private final String path;
    private final String TAG = "ChallengeXMLStateChanger";

    public ChallengeXMLStateChanger(AssetManager aManager, String path){
        this.aManager = aManager;
        this.path = path;
    }

    public final void setChallengeStatChange(int cID, boolean status){
        XmlDomParser xmlDomParser = new XmlDomParser(aManager, path);
        Document doc = xmlDomParser.parseData();

        if(doc != null) {
            NodeList elements = doc.getElementsByTagName("element");
            Log.i(TAG, "Anzahl Challenges: "+elements.getLength());

            for(int i = 0; i < elements.getLength(); i++){
                Node n = elements.item(i);

                if(n.getNodeType() == Node.ELEMENT_NODE){
                    Element e = (Element) n;

                    // The id is compared as text, so cID 7 matches only the exact string "7", not
                    // "07" or " 7". Every matching element is updated, not just the first.
                    if(e.getAttribute("cID").equals(Integer.toString(cID))){
                        Log.i(TAG, e.getTextContent());
                        Node rs = e.getElementsByTagName("completed").item(0);
                        // Boolean.toString gives "true" or "false", and setTextContent replaces
                        // whatever text the completed node held.
                        rs.setTextContent(Boolean.toString(status));
                    }
                }
            }
        }
    }
}
