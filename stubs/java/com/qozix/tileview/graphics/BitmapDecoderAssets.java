// Stand-in for com.qozix.tileview.graphics.BitmapDecoderAssets (TileView 1.x), which no registry serves.
// Written from the callers in de.lanribex.beacon.basis.modul.map: decodes tiles from the app's assets.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoderAssets implements BitmapDecoder {

    private static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();

    static {
        OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    @Override
    public Bitmap decode(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in, null, OPTIONS);
        } catch (IOException e) {
            // a missing tile is left empty
            return null;
        }
    }
}
