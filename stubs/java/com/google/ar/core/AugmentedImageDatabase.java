// Stand-in for ARCore's com.google.ar.core.AugmentedImageDatabase: keeps the names and physical
// widths of the added images; like ARCore it refuses a missing bitmap.
package com.google.ar.core;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class AugmentedImageDatabase {

    private final List<String> names = new ArrayList<>();
    private final List<Float> widths = new ArrayList<>();

    public AugmentedImageDatabase(Session session) {
    }

    /** Adds an image of unknown physical size (width 0). */
    public int addImage(String name, Bitmap bitmap) {
        return addImage(name, bitmap, 0f);
    }

    public int addImage(String name, Bitmap bitmap, float widthInMeters) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        names.add(name);
        widths.add(widthInMeters);
        return names.size() - 1;
    }

    public int getNumImages() {
        return names.size();
    }

    public String getImageName(int index) {
        return names.get(index);
    }

    public float getImageWidthInMeters(int index) {
        return widths.get(index);
    }
}
