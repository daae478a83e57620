/*
 * Holds one immutable text together with its language code and title for a place action; the
 * constructor fixes all three and they are only read afterwards.
 */
package de.lanribex.beacon.basis.main.config;

/**
 * Text of a place action (push / popup) in one language.
 */
public class MessageConfig {

    private final String text;
    private final String lang;
    private final String title;

    public MessageConfig(String text, String lang, String title) {
        this.text = text;
        this.lang = lang;
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public String getLang() {
        return lang;
    }

    public String getTitle() {
        return title;
    }
}
