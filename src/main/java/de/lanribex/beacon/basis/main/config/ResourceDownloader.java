/*
 * Brings each resource's file for one language into a target folder under the internal path,
 * reporting byte progress to a ConfigHandler. doInBackground picks one FILE item per resource
 * (requested language, else the "de" item), copies an identically named file from currentFolder
 * when one exists, and otherwise downloads it from the configured base path; the outcome is
 * recorded on the item through setInternalFile. totalbytes is summed before any transfer so
 * progress can be shown as done over total, and downloadsDone is called on the UI thread when the
 * task ends, even when the map was empty.
 */
package de.lanribex.beacon.basis.main.config;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ResourceDownloader extends AsyncTask<Void, Void, Void> {

    private final String language;
    Helper h;
    private Context contxt;
    private ConfigHandler callback;
    private Map<Integer, ResourceConfig> res;
    /**
     * Sum of item sizes for the whole run; donebytes counts the sizes of items already finished,
     * both in the units of ResourceItem.getSize.
     */
    private long totalbytes;
    private long donebytes;
    /**
     * folder is the destination relative to the internal path; currentFolder is where existing
     * copies are looked up by local file name.
     */
    private String folder, currentFolder;

    public ResourceDownloader(final Context contxt, final Map<Integer, ResourceConfig> res,
            final String language, final ConfigHandler callback, String folder, String currentFolder) {
        this.h = Helper.getInstance(contxt);
        this.contxt = contxt;
        this.language = language;
        this.callback = callback;
        this.res = res;
        this.folder = folder;
        this.currentFolder = currentFolder;
    }

    /**
     * Returns true when dst ends up as a byte copy of src, and true at once when both paths are
     * equal so a file is never deleted and copied onto itself. The result flag stores failure,
     * hence the final negation; a missing src surfaces as FileNotFoundException and returns false
     * after dst was already deleted.
     */
    public boolean copy(File src, File dst) {
        if (src.compareTo(dst) == 0) {
            return true;
        }
        if (dst.exists()) {
            dst.delete();
            Log.i("Config", "FILE EXISTED: " + dst.toString());
        }
        dst.getParentFile().mkdirs();
        if (src.exists()) {
            Log.i("Config", "SRC EXISTED: " + src.toString());
        } else {
            Log.i("Config", "SRC NOT AVAILABLE: " + src.toString());
        }

        boolean result = false;
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            try {
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = true;
            } finally {
                try {
                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = true;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = true;
        }
        return !result;
    }

    /**
     * Two loops over the same keys: the first only totals sizes so the first progress update
     * already knows the full amount. Local file names include the modification date and size, so a
     * file in currentFolder is reused only when the item is unchanged. setInternalFile is called
     * after the name and source path are read, because on success it replaces textOrFile with the
     * local name.
     */
    @Override
    protected final Void doInBackground(final Void... params) {

        if (this.res.size() < 1) {
            return null;
        }
        File dstFolder = new File(this.h.getDefaultPathInternal(),folder);
        // A plain file with the folder's name would make mkdirs fail, so it is removed first.
        if (dstFolder.exists() && !dstFolder.isDirectory()) {
            dstFolder.delete();
        }
        dstFolder.mkdirs();

        this.totalbytes = 0;
        this.donebytes = 0;

        List<ResourceItem> shouldbe = new Vector<ResourceItem>();
        Set<Integer> keys = res.keySet();
        for (Integer i : keys) {

            ResourceItem res1 = this.res.get(i).getLocalizedResItem(this.language, "de");
            if (res1 == null) {
                continue;
            }
            this.totalbytes += res1.getSize();

        }
        for (Integer i : keys) {
            ResourceItem res1 = this.res.get(i).getLocalizedResItem(this.language, "de");
			if (res1 == null) {
				continue;
			}
			shouldbe.add(res1);
			Log.i("Config","NEED: " + res1.toString());
			boolean check;
			File f = new File(this.h.getDefaultPathInternal(),currentFolder + File.separator + res1.buildLocalFileName());

			if (f.exists() && f.isFile()) {
                check = copy(f , new File(this.h.getDefaultPathInternal(),folder + File.separator +  res1.buildLocalFileName()));
				Log.i("Config","COPYING: " + res1.toString());
			} else {
                check = downloadFile(res1.getTextOrFile(),folder + File.separator + res1.buildLocalFileName());
				Log.i("Config","DOWNLOAD DONE: " + res1.toString());
			}
			res1.setInternalFile(check);
            // donebytes grows by the declared size, not by the bytes actually transferred, so the
            // final update reports done equal to total.
            this.donebytes += res1.getSize();
            callback.updateNotification(this.donebytes, this.totalbytes);
        }

        Log.i("ResourceDownloader", shouldbe.toString());
        return null;
    }

    /**
     * Fetches the beacon_config_path string resource followed by res into targetFile under the
     * internal path. Each step records errors in failed and carries on; the result is true only
     * when no step failed. An HTTP error status makes getInputStream throw, so it is reported as a
     * failure.
     */
    private boolean downloadFile(String res, String targetFile) {
        long debugtime = System.currentTimeMillis();
        boolean failed = false;
        InputStream input;
        FileOutputStream output;
        URL url = null;
        try {
            url = new URL(this.contxt.getResources().getString(R.string.beacon_config_path) + res);
            Log.d("SwitchLanguage","ResourceDownloader.downloadFile: " + url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            failed = true;
        }
        HttpURLConnection httpcon = null;
        try {
            httpcon = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        try {
            httpcon.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
            failed = true;
        }
        httpcon.setDoInput(true);
        try {
            httpcon.connect();
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        // target file for the downloaded data
        File file = new File(this.h.getDefaultPathInternal(), targetFile);
        if(file.exists()){
            file.delete();

        }
        file.getParentFile().mkdirs();
        output = null;
        try {
            output = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            failed = true;
        }

        // Logs every file in the target folder with its length, for diagnosis only.
        for(File f : file.getParentFile().listFiles()){
            Log.i("Config",  "Dateien: " + f.toString() + " / " + f.length());
        }

        input = null;
        try {
            input = httpcon.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        httpcon.getContentLength();
        long currentBytes = 0;
        byte[] buffer = new byte[1024];
        int bufferLength = 0; // used to store a temporary size of the buffer
        int counter = 0;
        if (input != null) {
            try {
                // now, read through the input buffer and write the contents to
                // the file
                while ((bufferLength = input.read(buffer)) > 0) {
                    // add the data in the buffer to the file output stream
                    try {
                        output.write(buffer, 0, bufferLength);
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    // add up the size so we know how much is downloaded
                    currentBytes += bufferLength;
                    // With 1024-byte reads, a notification goes out at the first chunk and then
                    // every 500 chunks, about every 500 KiB; donebytes does not yet include this
                    // item, so currentBytes is added to it.
                    if (counter % 500 == 0) {
                        callback.updateNotification(this.donebytes + currentBytes, this.totalbytes);
                    }
                    counter++;
                }

            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            }
        } else {
            failed = true;
        }
        try {
            // close the output stream when complete //
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        try {
            if (input != null) input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpcon.disconnect();

        debugtime = System.currentTimeMillis() - debugtime;
        Log.i("Config", "DOWNLOADTIME: for " + res + " was " + debugtime + "ms");
        return !failed;
    }

    @Override
    protected void onPostExecute(Void res) {
        super.onPostExecute(res);
        callback.downloadsDone();
    }
}
