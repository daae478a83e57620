/*
 * Holds one map marker: its resource set, id and x/y position are fixed in the constructor, while
 * title, text and the image path and file name start as null and are filled in later through the
 * setters.
 */
package de.lanribex.beacon.basis.main.config;

/**
 * A map marker: position on the map and the resource set that gives its title and image. The
 * modules fill in title, text and image.
 */
public class MarkerConfig {

    private final int set;
    private final int id;
    private final int x;
    private final int y;
    private String title;
    private String text;
    private String imageFilePath;
    private String imageFileName;

    public MarkerConfig(int set, int id, int x, int y, boolean hasSet) {
        this.set = set;
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public int getxCord() {
        return x;
    }

    public int getyCord() {
        return y;
    }

    public int getResourcesSet() {
        return set;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    /**
     * Path and name are always set together, so a marker never pairs the directory of one image
     * with the file name of another.
     */
    public void setImagePathAndFileName(String path, String name) {
        this.imageFilePath = path;
        this.imageFileName = name;
    }
}
