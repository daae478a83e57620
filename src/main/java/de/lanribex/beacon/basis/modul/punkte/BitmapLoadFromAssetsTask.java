/*
 * Decodes one asset image off the UI thread and hands it to an ImageView that is held only weakly,
 * so a view discarded in the meantime is skipped. doInBackground opens the first path, decodes it,
 * and optionally rescales and desaturates it. onPostExecute then sets the result on the UI thread.
 * A failure to open or decode ends in null, and the view is left as it was.
 */
package de.lanribex.beacon.basis.modul.punkte;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Loads an image from the assets in the background, scales it by the factor, turns it grey if
 * grayscale is set and shows it in the ImageView. mustBeGreyScale is kept as the caller gives it;
 * the conversion follows grayscale.
 */
public class BitmapLoadFromAssetsTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "BitmapLoadFromAssets";

    /**
     * Weak so that a pending task does not keep a recycled or destroyed view alive; get() may
     * return null by the time onPostExecute runs.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final Context context;
    private final float scaleFactor;
    private final boolean grayscale;
    private final boolean mustBeGreyScale;

    public BitmapLoadFromAssetsTask(ImageView imageView, Context context, float scaleFactor,
                                    boolean grayscale, boolean mustBeGreyScale) {
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.context = context;
        this.scaleFactor = scaleFactor;
        this.grayscale = grayscale;
        this.mustBeGreyScale = mustBeGreyScale;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(paths[0]);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.e(TAG, "cannot load " + paths[0] + ": " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // decodeStream returns null for data it cannot decode, and that case ends here just like
        // an IOException does.
        if (bitmap == null) {
            return null;
        }
        if (scaleFactor != 1f) {
            // Each side is rounded and held at 1 pixel or more, because createScaledBitmap needs
            // positive sizes. For example, a 300x4 image at 0.1 gives 30x0.4, which rounds to 30x0
            // and is clamped to 30x1.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scaleFactor)),
                    Math.max(1, Math.round(bitmap.getHeight() * scaleFactor)), true);
        }
        if (grayscale) {
            bitmap = toGrayscale(bitmap);
        }
        return bitmap;
    }

    private Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 reduces each pixel to its luminance, so drawing through this filter into
        // the new ARGB_8888 bitmap yields a grey copy of the same size.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        // Skipped when the view is gone or loading failed; in both cases the view keeps whatever
        // it showed before.
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
