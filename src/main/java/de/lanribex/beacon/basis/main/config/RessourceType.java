package de.lanribex.beacon.basis.main.config;

/**
 * toString returns the file extension, which is null for HTML, TEXT and WEB. String concatenation
 * then shows "null" for those.
 */
public enum RessourceType {

    /** extension of images */
    IMAGE(".png"),

    /** extension of videos */
    VIDEO(".mp4"),

    /** extension of audio files */
    AUDIO(".mp3"),

    /** extension of PDF */
    PDF(".pdf"),
    HTML(null),
    TEXT(null),
    WEB(null),
    AR(".glb"),
    /**
     * Shares the .png extension with IMAGE.
     */
    AR_TRIGGER(".png");

    private String fExtension;

    RessourceType(final String ext) {
        this.fExtension = ext;
    }

    @Override
    public String toString() {
        return this.fExtension;
    }
}
