package de.lanribex.beacon.basis.utils;

import android.content.Context;

/**
 * Paths of the downloaded content.
 */
public final class PathHelper {

    private PathHelper() {
    }

    /**
     * Folder of the current config's files (ends with "/"); file names come from
     * ResourceItem.getTextOrFile().
     */
    public static String getInternalDirectoryPath(Context ctx) {
        return Helper.getInstance(ctx).getDefaultPathInternal() + "current/";
    }
}
