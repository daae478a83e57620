/*
 * Uploads one highscore in the background as a multipart form and reports the outcome on the UI
 * thread. onPreExecute shows a progress dialog that onPostExecute dismisses, relying on AsyncTask
 * calling them in that order. postData builds the form from the Jackson-serialized Highscore, the
 * user's unique id and an optional JPEG. It returns the reply text with backslashes removed, or
 * null on failure, and a null result shows a no-internet message instead of calling the listener.
 */
package de.lanribex.beacon.basis.modul.highscore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.utils.Helper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HighscorePostAsync extends AsyncTask<String, Void, String> {

    /**
     * Called only when postData returned a non-null reply.
     */
    private final OnAsyncHttpPostCompleted asyncHttpPostCompleted;
    private final Context ctxt;
    private final Highscore highscore;
    /**
     * Optional JPEG bytes; when null, no image or fileName parts are sent.
     */
    private final byte[] userImage;
    /**
     * When set, it is appended with a dash to the entity id sent in the id part.
     */
    private final String dyn_challenge_id;
    private ProgressDialog mProgressDialog;

    public HighscorePostAsync(Highscore _highscore, Context _ctxt,
                              OnAsyncHttpPostCompleted _asyncHttpPostCompleted, byte[] _userImage) {
        this.highscore = _highscore;
        this.asyncHttpPostCompleted = _asyncHttpPostCompleted;
        this.ctxt = _ctxt;
        this.userImage = _userImage;
        this.dyn_challenge_id = null;
    }

    public HighscorePostAsync(Highscore _highscore, String dyn_challenge_id, Context _ctxt,
                              OnAsyncHttpPostCompleted _asyncHttpPostCompleted, byte[] _userImage) {
        this.highscore = _highscore;
        this.asyncHttpPostCompleted = _asyncHttpPostCompleted;
        this.ctxt = _ctxt;
        this.userImage = _userImage;
        this.dyn_challenge_id = dyn_challenge_id;
    }

    @Override
    protected final String doInBackground(String... urls) {
        // The string returned by postData is null when the upload failed.
        return postData(urls[0]);
    }

    @Override
    protected final void onPostExecute(String result) {
        // The dialog is dismissed before the result is checked, so it closes on success and on
        // failure alike.
        mProgressDialog.dismiss();
        // Only a completed upload is reported; a failed one leaves the form open with a message.
        if (result == null) {
            Helper.getInstance(ctxt).message(R.string.alert_no_internet_message);
            return;
        }
        asyncHttpPostCompleted.onAsyncHttpPostTaskcompleted();
    }


    @Override
    protected final void onPreExecute() {

        mProgressDialog = Helper.getInstance().progress(ctxt, R.string.progress_default_title);

    }

    public final String postData(String url) {

        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        ObjectMapper mapper = new ObjectMapper();

        try {
            // Serializes only to log the JSON. Jackson's exceptions are IOExceptions, so a failure
            // in the serialization below is caught by the later catch, and postData returns null.
            mapper.writeValueAsString(highscore);
            Log.i("HighscorePostAsync", mapper.writeValueAsString(highscore));
        } catch (JsonGenerationException e1) {
            e1.printStackTrace();
        } catch (JsonMappingException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {

            // The JSON is sent Base64-encoded; Base64.DEFAULT inserts line breaks into longer
            // encoded text.
            String encodedJson = Base64.encodeToString((mapper.writeValueAsString(highscore)).getBytes(), Base64.DEFAULT);

            if (dyn_challenge_id != null) {
                // Example: a resource value X and challenge id 7 give the id "X-7".
                builder.addFormDataPart("id", ctxt.getString(R.string.highscore_entity_id_part) + "-" + dyn_challenge_id);
            } else {
                builder.addFormDataPart("id", ctxt.getString(R.string.highscore_entity_id_part));
            }

            builder.addFormDataPart("task", "upload");

            builder.addFormDataPart("json", encodedJson);
            builder.addFormDataPart("user", Helper.getInstance(ctxt).getUniqueIdFromPrefs());

            if (userImage != null) {

                // get the unique token id of the user
                final String tokenId = Helper.getInstance().getUniqueIdFromPrefs();
                Log.i("UISER ID:", "ID: " + tokenId);

                // replace all : with nothing and build the filename based on token id
                final String removedTokenId = tokenId.replace(":", "");

                // Example: the token "ab:cd" gives "abcd.jpg", which is sent both as the image
                // part's file name and as the fileName field.
                final String imageNameJpg = removedTokenId + ".jpg";

                builder.addFormDataPart("image", imageNameJpg, RequestBody.create(MediaType.parse("image/jpeg"), userImage));
                builder.addFormDataPart("fileName", imageNameJpg);
            }

            RequestBody requestBody = builder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            // execute client
            Response response = client.newCall(request).execute();

            String responseBodyStringcode;

            // Get hold of the response body
            if (response.isSuccessful()) {
                responseBodyStringcode = response.body().string();
                Log.i("HighscorePostAsync", responseBodyStringcode.toString());
                // remove backslashes
                responseBodyStringcode = responseBodyStringcode.replace("\\", "");
                return responseBodyStringcode;
            } else {
                Log.i("HighscorePostAsync", "Fehler beim HTTP POst: ");
                // Only this non-success branch closes the response; control then falls through to
                // return null.
                response.close();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Reached after a non-success status or any IOException, including a failed serialization.
        return null;
    }

}
