/*
 * Work runs in two phases: doInBackground fetches and stores the text off the UI thread and
 * records in the failed field whether a usable body arrived, then onPostExecute reads that field
 * to choose between the failure report and the listener callback.
 */
package de.lanribex.beacon.basis.main.config;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.utils.URIBuilder;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the configuration text and writes it to fileName under the internal default path. The
 * listener is notified afterwards on the UI thread; when nothing usable arrived for a full load
 * (not a mere update check), the app is told that the update failed instead.
 */
public class ConfigDownloaderAsync extends AsyncTask<String, Void, Void> {

    private final String fileName;
    private final ConfigDownloadDoneListener listener;
    private boolean failed;
    Helper h;
    Context ctxt;
    private static final String TAG = "ConfigDownloaderAsync";

    public ConfigDownloaderAsync(Helper h, String fileName, ConfigDownloadDoneListener listener) {

        this.fileName = fileName;
        this.h = h;
        this.listener = listener;
    }

    /**
     * Expects three arguments in order: base URL, an id, and a stage value that loadConfig appends
     * as a query parameter. A body under three characters, including the empty string loadConfig
     * returns on any error, counts as failed; write errors are only logged and leave failed false,
     * so the listener is still called.
     */
    @Override
    protected final Void doInBackground(final String... sUrl) {

        if (sUrl[0] == null) {
            Log.e(TAG,"Keine URL übergeben");
            return null;
        } else if (sUrl.length < 3) {
            Log.e(TAG,"Nicht genug Parameter");
            return null;
        }
        String result = loadConfig(sUrl[0], sUrl[1], sUrl[2]);
        if (result != null && result.length() >= 3) {


            // Any existing file is deleted and the parent directories are created before the whole
            // body is written in one call.
            File configFile = new File(h.getDefaultPathInternal(),this.fileName);
            if (configFile.exists()) {
                configFile.delete();
            }
            configFile.getParentFile().mkdirs();
            try {
                FileOutputStream fo = new FileOutputStream(configFile);
                fo.write(result.getBytes());
                fo.flush();
                fo.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Config", "no result!");
            failed = true;
        }
        return null;
    }

    /**
     * Adds stage as a query parameter; if URIBuilder rejects the link, the URL parsed from the
     * plain link is used instead. The body is returned only for a successful (2xx) response,
     * otherwise or on an I/O error the result stays the empty string.
     */
    private String loadConfig(String link, String id, String stage) {
        OkHttpClient client = new OkHttpClient();
        String result = "";
        HttpUrl url = HttpUrl.get(link);

        try {
            URIBuilder b = new URIBuilder(link);
            b.addParameter("stage", stage);
            url = HttpUrl.get(b.build());

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        Log.e(TAG,url.toString());
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if(response.isSuccessful()){
                result = response.body().string();
            }
            response.close();

        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }




    /**
     * The cast means the listener must be a ConfigHandler whenever the download failed; its
     * onlyChecking flag lets an update check fall through to configDownloadDone even without a new
     * file.
     */
    @Override
    protected final void onPostExecute(final Void unused) {
        if (failed && !((ConfigHandler) listener).onlyChecking) {
            BeaconCMSApp.getInstance().updateFailed();
            return;
        }
        listener.configDownloadDone();
    }
}
