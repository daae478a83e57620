package de.lanribex.beacon.basis.modul.tooltip;

import java.util.List;
import java.util.Vector;

/**
 * Tool Tip eines Moduls: die Bilder (Pfade in den Assets), die beim ersten Öffnen gezeigt werden.
 */
public class ToolTip {

    private final String modulRef;
    private final List<String> imagePaths = new Vector<String>();

    /**
     * @param modRef Id des Moduls (Klassenname der Factory)
     */
    public ToolTip(String modRef) {
        this.modulRef = modRef;
    }

    public String getModulRef() {
        return modulRef;
    }

    public void addImagePath(String path) {
        imagePaths.add(path);
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    @Override
    public String toString() {
        return "ToolTip " + modulRef + " " + imagePaths;
    }
}
