package de.lanribex.beacon.basis.modul.termine;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.util.List;

/**
 * Gleicht die gespeicherten Termin-Bilder mit der aktuellen Bildliste ab: Bilder von Terminen,
 * die nicht mehr im Feed stehen (oder einen neuen Stand haben), werden gelöscht.
 * Das Laden der Bilder übernimmt ImageLoadTask.
 */
public class TermineImageSyncAsync extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "TermineImageSyncAsync";

    private final String path;
    private final List<String> imageList;

    public TermineImageSyncAsync(Activity ctx, List<String> imageList) {
        this.path = Helper.getInstance(ctx).getDefaultPathInternal();
        this.imageList = imageList;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int deleted = 0;
        File[] files = new File(path).listFiles();

        if (files == null || imageList == null) {
            return deleted;
        }

        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && name.startsWith(Termin.IMAGE_PREFIX) && !imageList.contains(name)) {
                if (file.delete()) {
                    deleted++;
                    Log.i(TAG, "Altes Bild gelöscht: " + name);
                }
            }
        }
        return deleted;
    }
}
