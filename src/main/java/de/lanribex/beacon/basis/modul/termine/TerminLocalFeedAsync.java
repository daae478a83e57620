/*
 * Reads the feed copy that TerminHttpFeedAsync last wrote in the internal directory, parses it and
 * reports to the listener in the same way. On success the listener gets the events with their
 * image file names. If the file is absent or unreadable, or is not valid feed JSON, it gets null
 * lists with the failure flag set. This is the path used without a network connection.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import de.lanribex.beacon.basis.utils.Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Liest die lokale Kopie des Termine-Feeds (ohne Internet) und meldet das Ergebnis an den Listener.
 */
public class TerminLocalFeedAsync extends AsyncTask<Void, Void, List<Termin>> {

    private static final String TAG = "TerminLocalFeedAsync";

    private OnTaskCompletedListener listener;
    private final String path;

    public TerminLocalFeedAsync(OnTaskCompletedListener listener, Activity ctx) {
        this.listener = listener;
        this.path = Helper.getInstance(ctx).getDefaultPathInternal();
    }

    @Override
    protected List<Termin> doInBackground(Void... voids) {
        try {
            FileInputStream in = new FileInputStream(new File(path, Termin.FEED_FILE));
            ByteArrayOutputStream feed = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int n;
                // Copies chunks of up to 4096 bytes until read returns -1 at the end of the file.
                while ((n = in.read(buf)) > 0) {
                    feed.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // Decoded as UTF-8, the same encoding the HTTP task used to write the file.
            return Termin.parseFeed(feed.toString("UTF-8"));
        } catch (Exception e) {
            // keine (lesbare) lokale Kopie vorhanden
            Log.e(TAG, "Lokaler Feed nicht gelesen", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Termin> termine) {
        if (termine == null) {
            listener.onTaskCompleted(null, null, true);
        } else {
            listener.onTaskCompleted(termine, Termin.imageList(termine), false);
        }
        listener = null;
    }
}
