/*
 * Fetches the event feed over HTTP in the background and parses it with Termin.parseFeed. Only
 * when parsing succeeds does it overwrite the local feed copy that TerminLocalFeedAsync reads. On
 * the UI thread it reports to the listener either the events with their image file names, or null
 * lists with the failure flag set. The listener is dropped after this single report.
 */
package de.lanribex.beacon.basis.modul.termine;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lädt den Termine-Feed per HTTP, legt bei Erfolg eine lokale Kopie für den Offline-Fall ab
 * und meldet das Ergebnis an den Listener.
 */
public class TerminHttpFeedAsync extends AsyncTask<String, Void, List<Termin>> {

    private static final String TAG = "TerminHttpFeedAsync";

    private OnTaskCompletedListener listener;
    private final String path;

    public TerminHttpFeedAsync(OnTaskCompletedListener listener, Activity ctx) {
        this.listener = listener;
        // The storage directory is resolved once, in the constructor, on the calling thread.
        this.path = Helper.getInstance(ctx).getDefaultPathInternal();
    }

    @Override
    protected List<Termin> doInBackground(String... urls) {
        try {
            Request request = new Request.Builder().url(urls[0]).build();
            Response response = new OkHttpClient().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "Feed nicht geladen: HTTP " + response.code());
                    return null;
                }
                // Network, parse and write errors all land in the catch below and give null.
                String feed = response.body().string();
                List<Termin> termine = Termin.parseFeed(feed);

                // lokale Kopie erst nach erfolgreichem Lesen schreiben
                FileOutputStream out = new FileOutputStream(new File(path, Termin.FEED_FILE));
                try {
                    out.write(feed.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                return termine;
            } finally {
                // Runs on every path out of the inner block, including the early return for a
                // non-2xx status.
                response.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Feed nicht geladen", e);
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
        // Released so that the finished task no longer holds a reference to the listener.
        listener = null;
    }
}
