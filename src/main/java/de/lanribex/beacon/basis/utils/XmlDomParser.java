package de.lanribex.beacon.basis.utils;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Liest eine XML-Datei aus den Assets als DOM.
 */
public class XmlDomParser {

    private static final String TAG = "XmlDomParser";

    private final AssetManager am;
    private final String path;

    public XmlDomParser(AssetManager am, String path) {
        this.am = am;
        this.path = path;
    }

    /**
     * @return das Dokument oder null, wenn die Datei fehlt oder kein gültiges XML ist
     */
    public Document parseData() {
        try (InputStream in = am.open(path)) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(in);
            doc.getDocumentElement().normalize();
            return doc;
        } catch (Exception e) {
            Log.e(TAG, "Fehler beim Lesen von " + path, e);
            return null;
        }
    }
}
