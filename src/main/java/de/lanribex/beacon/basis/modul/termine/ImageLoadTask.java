package de.lanribex.beacon.basis.modul.termine;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import de.lanribex.beacon.basis.utils.Helper;

/**
 * Background Async Task to load Image by making HTTP Request
 */
class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

    /**
     * The task keeps the termin so it can store the result on it. The cache file name is built
     * from fileName and termin.datetime.
     */
    private final Termin termin;
    String fileName;
    Helper instance;
    String defaultInternal;

    private LoadTaskCallback callback;

    public ImageLoadTask(Termin termin, String fileName, Helper instance, LoadTaskCallback callback) {
        this.termin = termin;
        this.fileName = fileName;
        this.callback = callback;
        this.instance = instance;
        defaultInternal = instance.getDefaultPathInternal();
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Downloading image in background thread
     */
    @Override
    protected Bitmap doInBackground(String... args) {

        // The cache key is fileName + "_" + datetime + ".jpg" and must match the name used by
        // saveImageToInternal below. A termin with a new datetime therefore misses the cache and
        // downloads again.
        try {

            // ### look for img in local storage, if not download at end of method ##
            if (instance.fileExists(defaultInternal + fileName + "_" + termin.datetime + ".jpg")) {

                // load image from local storage, if present
                Bitmap image = instance.loadFromFile(defaultInternal + fileName + "_" + termin.datetime + ".jpg");

                // A file that exists but loads as null falls through to a fresh download, which
                // overwrites it.
                if (image != null) {
                    // if present return local img and do NOT download new one
                    Log.i("Termin", "Bild: " + fileName + "_" + termin.datetime + ".jpg" + ": schon vorhanden. Aus dem Speicher laden");
                    return image;
                }
            }
            // no (valid) local img present --> download image
            // Download the Image from URL

            Bitmap bitmap = instance.getBitmapFromURL(args[0]);

            // Store the downloaded image in local storage in internal

            if (bitmap != null)
                instance.saveImageToInternal(bitmap, fileName + "_" + termin.datetime + ".jpg");

            return bitmap;
        } catch (Exception e) { // whatever is a problem while loading the image

            // Any failure ends as a null bitmap, which onPostExecute reports to the callback as
            // false.
            e.printStackTrace();
            return null;
        }
    }

    protected void onProgressUpdate(String... progress) {
    }

    /**
     * Stores the loaded image in the termin, refreshes its adapter and
     * informs the callback about the result.
     **/
    @Override
    protected void onPostExecute(Bitmap result) {

        if (result != null) {
            termin.image = result;
            //Update the adapter
            if (termin.adapter != null) {
                // The callback reports true only after the adapter has refreshed. With no adapter
                // the bitmap is still kept on the termin, but no callback is made.
                termin.adapter.notifyDataSetChanged();

                if (callback != null) {
                    callback.loadTaskCompleted(true);
                }
            } else {
                Log.e("ImageLoadTask", "Failed to load " + termin.title + " image");
            }
        } else {
            if (callback != null) {
                callback.loadTaskCompleted(false);
            }
        }
    }
}
