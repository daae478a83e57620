// Stand-in for com.qozix.tileview.graphics.BitmapDecoder (TileView 1.x), which no registry serves.
// Written from the callers in de.lanribex.beacon.basis.modul.map.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapDecoder {
    /** Returns the tile or downsample image named fileName, or null when it cannot be read. */
    Bitmap decode(String fileName, Context context);
}
