/*
 * Groups the per-language ResourceItem variants of one resource under an id and type, and picks
 * which variant to use: getItemForLanguage for display with a first-item fallback,
 * getLocalizedResItem for downloads limited to FILE items with a preferred then default language.
 */
package de.lanribex.beacon.basis.main.config;

import android.view.View;

import java.util.List;
import java.util.Vector;

public class ResourceConfig {

    private final int id;

    private final RessourceType resType;

    /**
     * Vector is synchronized; addItem keeps insertion order, which decides the fallback item and
     * which of several same-language matches wins.
     */
    private final List<ResourceItem> items = new Vector<ResourceItem>();

    public ResourceConfig(final int id, final RessourceType resType) {
        super();
        this.id = id;
        this.resType = resType;
    }

    public final void addItem(final ResourceItem item) {
        items.add(item);
    }

    public final View buildView() {
        switch (this.resType) {
        case AUDIO:
            break;
        case HTML:
            break;
        case IMAGE:
            break;
        case PDF:
            break;
        case TEXT:
            break;
        case VIDEO:
            break;
            case AR:
                break;
            case AR_TRIGGER:
                break;
            case WEB:
                break;
        }
        return null;
    }

    public final List<ResourceItem> getItems() {
        return items;
    }

    /**
     * Case-insensitive match on the item language; null only when there are no items. Example:
     * items en, de asked for fr return the en item.
     */
    public final ResourceItem getItemForLanguage(final String language) {

        if (this.items.size() < 1) {
            return null;
        }
        for (final ResourceItem item : this.items) {
            if (item.getLanguage().equalsIgnoreCase(language)) {
                return item;
            }
        }
        return this.items.get(0);
    }

    /**
     * Two passes so the preferred language beats the default regardless of list order. Example:
     * items de FILE and en TEXT with preferred en and default de return the de item, since the en
     * item is not a FILE; with no match in either pass the result is null.
     */
    public final ResourceItem getLocalizedResItem(final String preferredLang,
            final String defaultLang) {
        if (this.items == null) {
            return null;
        }
        if (this.items.size() < 1) {
            return null;
        }
        for (int i = 0; i < this.items.size(); i++ ) {
            if (this.items.get(i).getiType().equals(ResourceItemType.FILE)) {
                if (this.items.get(i).needsToBeDownloadedForLang(preferredLang)) {
                    return this.items.get(i);
                }
            }

        }
        for (int i = 0; i < this.items.size(); i++ ) {
            if (this.items.get(i).getiType().equals(ResourceItemType.FILE)) {
                if (this.items.get(i).needsToBeDownloadedForLang(defaultLang)) {
                    return this.items.get(i);
                }
            }

        }
        return null;
    }

    public final RessourceType getResType() {
        return this.resType;
    }

    @Override
    public final String toString() {
        return "Resource [id=" + this.id + ", resType=" + this.resType + ", items=" + this.items + "]";
    }
}
