package de.lanribex.beacon.basis.modul.highscore;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.lanribex.beacon.basis.utils.Helper;

/**
 * One entry of the highscore list. Its getters give the keys of the uploaded JSON. An entry the
 * server marks as the requesting user's ("user": true) gets this device's id as user id.
 */
public class Highscore {

    private final String imageFile;
    private final String name;
    private final String points;
    private final String userID;
    private final String timeStamp;
    private final boolean user;
    private final String challengeGroupId;
    private final String imagesBaseUrl;
    private Bitmap userImage;

    public Highscore(String imageFile, String name, String points, String userId, String timeStamp,
                     boolean user, Context ctxt, String imagesBaseUrl) {
        this(imageFile, name, points, userId, timeStamp, user, ctxt, null, imagesBaseUrl);
    }

    public Highscore(String imageFile, String name, String points, String userId, String timeStamp,
                     boolean user, Context ctxt, String challengeGroupId, String imagesBaseUrl) {
        this.imageFile = imageFile;
        this.name = name;
        this.points = points;
        this.userID = (userId == null && user) ? Helper.getInstance(ctxt).getUniqueIdFromPrefs() : userId;
        this.timeStamp = timeStamp;
        this.user = user;
        this.challengeGroupId = challengeGroupId;
        this.imagesBaseUrl = imagesBaseUrl;
    }

    /**
     * The own score to upload.
     */
    public Highscore(String userId, String name, String points, String timeStamp, boolean user, Context ctxt) {
        this(null, name, points, userId, timeStamp, user, ctxt, null, null);
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getName() {
        return name;
    }

    public String getPoints() {
        return points;
    }

    public String getUserID() {
        return userID;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public boolean isUser() {
        return user;
    }

    public String getChallengeGroupId() {
        return challengeGroupId;
    }

    @JsonIgnore
    public Bitmap getUserImage() {
        return userImage;
    }

    /**
     * Downloads imagesBaseUrl + imageFile in the background; on the UI thread the image is kept,
     * the adapter refreshed and the callback called. Entries without an image load nothing.
     */
    public void loadImage(final HighscoreBaseAdapter adapter, final OnUserImageDownloadCompleted callback) {
        if (imagesBaseUrl == null || imageFile == null || imageFile.length() < 1) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = Helper.getInstance().getBitmapFromURL(imagesBaseUrl + imageFile);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        userImage = bitmap;
                        adapter.notifyDataSetChanged();
                        callback.userImageDonwloadComplteted();
                    }
                });
            }
        }.start();
    }
}
