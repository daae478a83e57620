package de.lanribex.beacon.basis.modul.startseite;

/**
 * Eine wählbare Sprache der App aus der Modulliste (&lt;lang&gt; der Startseite).
 */
public class LanguageW {

    private final int id;
    private final String title;
    private final String shortTitle;
    private final String imagePath;

    /**
     * @param id         lId (0 = Deutsch, 1 = Englisch)
     * @param title      Name der Sprache
     * @param shortTitle Sprachcode, z.B. "de"
     * @param imagePath  Name der Flagge (Drawable)
     */
    public LanguageW(int id, String title, String shortTitle, String imagePath) {
        this.id = id;
        this.title = title;
        this.shortTitle = shortTitle;
        this.imagePath = imagePath;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getImagePath() {
        return imagePath;
    }
}
