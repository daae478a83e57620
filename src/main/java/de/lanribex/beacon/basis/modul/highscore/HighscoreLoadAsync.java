/*
 * Fetches a highscore table in the background. doInBackground posts the user's unique id from
 * Helper to the first URL parameter, parses the JSON reply into Highscore objects and sorts them,
 * then onPostExecute hands the list to the listener on the UI thread. Network, parse and sort
 * errors are only logged, so the listener always gets a list, which may be empty or only partly
 * filled. The group id set by the constructor decides which Highscore constructor each entry uses.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.lanribex.beacon.basis.utils.Helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighscoreLoadAsync extends AsyncTask<String, Void, List<Highscore>> {

    /**
     * Parsed entries are collected here, and this same list object is sorted in place and passed
     * to the listener.
     */
    private final List<Highscore> hList;
    private ProgressDialog mProgressDialog;
    private final OnHsAsyncCompletedListener aCompletedListener;
    private final Context ctxt;
    /**
     * Null for the general table; when set, each entry is built with this group id.
     */
    private String challengeGroupId;

    public HighscoreLoadAsync(Context ctxt, OnHsAsyncCompletedListener aCompletedListener) {
        hList = new Vector<>();
        this.ctxt = ctxt;
        this.aCompletedListener = aCompletedListener;
        this.challengeGroupId = null;
    }

    public HighscoreLoadAsync(Context ctxt, OnHsAsyncCompletedListener aCompletedListener,
                              String challengeGroupId) {
        hList = new Vector<>();
        this.ctxt = ctxt;
        this.aCompletedListener = aCompletedListener;
        this.challengeGroupId = challengeGroupId;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final List<Highscore> doInBackground(String... urls) {

        try {
            // Only the first URL is used; calling execute with no argument throws here, and the
            // outer catch logs it, so an empty list is returned.
            Log.i("URL", "URL: " + urls[0]);

            // get user token from preferences
            Helper h = Helper.getInstance(ctxt);
            final String uniqueIdFromPrefs = h.getUniqueIdFromPrefs();

            FormBody formBody = new FormBody.Builder()
                    .add("user", uniqueIdFromPrefs)
                    .build();

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(urls[0])
                    .post(formBody)
                    .build();

            // Stays null when the call throws or the status is not successful; parsing null then
            // fails and is caught below, so no entries are added.
            String responseString = null;

            try {

                Response response = client.newCall(request).execute();

                // Get hold of the response body
                if (response.isSuccessful()) {
                    responseString = response.body().string();
                }
                response.close();

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {

                JSONObject obj = new JSONObject(responseString);
                JSONObject data = obj.getJSONObject("data");
                // Read once before the loop, so a reply without imagesBaseUrl throws before any
                // entry is added.
                data.getString("imagesBaseUrl");
                JSONArray highscores = data.getJSONArray("highscores");

                for (int i = 0; i < highscores.length(); i++) {

                    JSONObject hs = highscores.getJSONObject(i);

                    String image = hs.getString("imageFile");
                    String name = hs.getString("name");
                    String score = hs.getString("points");
                    // Only user has a default; an entry missing any other key throws and ends the
                    // loop, keeping the entries already added.
                    boolean user = hs.optBoolean("user", false);
                    String timeStamp = hs.getString("timeStamp");

                    String bUrl = data.getString("imagesBaseUrl");

                    if (challengeGroupId == null)
                        hList.add(new Highscore(image, name, score, null, timeStamp,
                                user, ctxt, bUrl));
                    else
                        hList.add(new Highscore(image, name, score, null, timeStamp,
                                user, ctxt, challengeGroupId, bUrl));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // sort entries: highest points first, on equal points newest first
            Collections.sort(hList, new Comparator<Highscore>() {
                @Override
                public int compare(Highscore hs1, Highscore hs2) {

                    int iPoints1 = 0, iPoints2 = 0;

                    try {
                        iPoints1 = Integer.parseInt(hs1.getPoints());
                    } catch (NumberFormatException e1) {
                        // An entry whose points are not an integer sorts after the other one; this
                        // is checked for hs1 first, so if both fail, hs1 goes last.
                        return 1;
                    }

                    try {
                        iPoints2 = Integer.parseInt(hs2.getPoints());
                    } catch (NumberFormatException e1) {
                        return (-1);
                    }

                    // Example: points "120" and "80" give -1, so 120 comes first; on equal points
                    // the timestamp decides, and an entry with a null timestamp is placed last.
                    if (iPoints1 > iPoints2)
                        return (-1);
                    else if (iPoints1 < iPoints2)
                        return (1);

                    else if (hs1.getTimeStamp() == null)
                        return (1);
                    else if (hs2.getTimeStamp() == null)
                        return (-1);
                    else {
                        long iTimeStamp1 = 0, iTimeStamp2 = 0;

                        try {
                            iTimeStamp1 = Long.parseLong(hs1.getTimeStamp());
                        } catch (NumberFormatException e1) {
                            return 1;
                        }

                        try {
                            iTimeStamp2 = Long.parseLong(hs2.getTimeStamp());
                        } catch (NumberFormatException e1) {
                            return (-1);
                        }

                        // Timestamps are compared as longs, larger first, so "500" sorts before
                        // "400"; equal values return 0, and the stable sort keeps their order from
                        // the reply.
                        if (iTimeStamp1 > iTimeStamp2)
                            return (-1);
                        else if (iTimeStamp1 < iTimeStamp2)
                            return (1);
                        else
                            return 0;
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        return hList;
    }

    @Override
    protected final void onPostExecute(List<Highscore> hList) {
        // Runs on the UI thread with the list returned by doInBackground.
        aCompletedListener.onHsAsyncCompleted(hList);
    }
}
