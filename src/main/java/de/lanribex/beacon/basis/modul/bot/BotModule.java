package de.lanribex.beacon.basis.modul.bot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.modul.AbstractModule;
import de.lanribex.beacon.basis.modul.map.MapMarkerConsumer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BotModule extends AbstractModule {

    private static final String LOG_TAG = "BotModule";

    final String dltokengeturl;
    final String projectId;
    final String botinitials;
    final String avatarUrl;


    /**
     * construct the module with the data ... NOTE the data got its logic inside the class
     *
     *
     * @param icon
     * @param title
     * @param showInMenu
     * @param showInStartPage
     */
    public BotModule(final String icon, final String title,
                     final int showInMenu, final int showInStartPage,
                     final String dltokengeturl, final String projectId, final String botinitials, final String avatarUrl) {
        super(icon, title, showInMenu, showInStartPage);

        this.dltokengeturl = dltokengeturl;
        this.projectId = projectId;
        this.botinitials = botinitials;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public final Class<? extends Fragment> getFragment() {
        return BotFragment.class;
    }

    @Override
    protected final int getLayout() {
        return R.layout.fragment_bot_main;
    }

    @Override
    public MapMarkerConsumer getConsumer() {
        return null;
    }

    /**
     * returns the class name of the factory of this module
     *
     * @return the factory class name
     */
    @Override
    protected final String getFactoryClassName() {
        return BotFactory.getModuleType();
    }

    /**
     * the module consumes markers
     *
     * @return Boolean if the Modul is a marker consumer
     */
    @Override
    public boolean isMarkerConsumer() {
        return false;
    }

    /**
     * the module provides markers to the consuming map module
     *
     * @param consumer the map modul
     * @return Boolean if the Modul is a marker consumer for the map module
     */
    @Override
    public boolean isMarkerProviderForMap(final MapMarkerConsumer consumer) {
        return false;
    }

    /*
     * mix of library and Internet access
     * ==================================
     */

    /**
     * Use this call in your BotFragment.onResume() to make this module
     * handle the required tasks
     *
     * @param f your BotFragment
     */
    public void onFragmentResume(final BotFragment f) {
        onCheckInternet(f);
    }

    public void onCheckInternet(final BotFragment f) {
        f.showNoInternetMessage(false);
        f.setHide(true);
        new ConnectionTask(f.getContext(), this, f).execute();
    }

    private void hasActiveConnection(final Boolean isConnected, final BotFragment f) {
        f.setHide(!isConnected);
        f.showNoInternetMessage(!isConnected);
        if (isConnected) {
            f.reloadBot();
        }
    }

    static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;

            NetworkInfo[] netInfos = cm.getAllNetworkInfo();

            for (NetworkInfo netInfo : netInfos) {
                if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "Error checking connectivity", e);
        }
        return false;
    }

    static boolean hasActiveInternetConnection(Context context) {

        if (isNetworkAvailable(context)) {
            HttpURLConnection urlc = null;
            try {
                urlc = (HttpURLConnection) (new URL("https://clients3.google.com/generate_204").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error checking internet connection", e);
            } finally {
                if (urlc != null) urlc.disconnect();
            }
        } else {
            Log.d(LOG_TAG, "No network available!");
        }
        return false;
    }

    private class ConnectionTask extends AsyncTask<Void, Void, Boolean> {

        private BotModule callback;
        private BotFragment fragment;
        Context context;

        public ConnectionTask(Context context, BotModule callback, BotFragment fragment) {
            this.context = context;
            this.callback = callback;
            this.fragment = fragment;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return hasActiveInternetConnection(context);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            callback.hasActiveConnection(result, fragment);
            context = null;
            fragment = null;
            callback = null;
        }
    }
}
