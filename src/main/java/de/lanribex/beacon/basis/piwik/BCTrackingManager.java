/*
 * Sends Matomo screen-view events with indexed custom variables through the Tracker given to the
 * constructor. Each public method returns without sending when a required argument is null. It
 * joins the path list with "/" into one string that serves as both screen path and title. It then
 * attaches its variables, builds the TrackMe, overwrites URL_PATH with null and passes the result
 * to the tracker. Any exception while building or sending is caught, and that event is dropped
 * without logging.
 */
package de.lanribex.beacon.basis.piwik;

import android.text.TextUtils;

import java.util.List;

import org.matomo.sdk.QueryParams;
import org.matomo.sdk.TrackMe;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.extra.TrackHelper;

public class BCTrackingManager {

    private final String TAG = "BCTrackingManager";
    private final String JOIN_SEPERATOR = "/";
    private Tracker mTracker;

    public BCTrackingManager(Tracker tracker) {
        this.mTracker = tracker;
    }

    private String buildJoinedString(List<String> elements, String seperator) {
        // A null list or separator gives null, not an empty string; for example ["guide", "room1"]
        // with "/" gives "guide/room1".
        if (elements == null || seperator == null) return null;

        return TextUtils.join(seperator, elements);
    }

    public void trackAudioGuideEvent(String documentUUID, String mediaID, String region, String device,
                              String action, List<String> path) {

        // documentUUID and mediaID are not checked here; the branch below picks which one fills
        // slot 1.
        if (region == null || device == null || action == null) return;

        String screenPath = buildJoinedString(path, JOIN_SEPERATOR);

        // Everything from building the screen to sending sits inside this try, so a failure at any
        // step drops only this event.
        try {
            TrackHelper.Screen trackHelper = TrackHelper.track().screen(screenPath).title(screenPath);
            // documentUUID wins over mediaID: with both present, slot 1 carries "document" and
            // mediaID is not sent.
            if (documentUUID != null) {
                trackHelper = trackHelper.variable(1, "document", documentUUID);
            }
            else {
                trackHelper = trackHelper.variable(1, "media", mediaID);
            }

                    // URL_PATH is reset to null after build, replacing the value the screen
                    // builder put there from screenPath.
                    TrackMe trackMe = trackHelper
                    .variable(2, "region", region)
                    .variable(3, "device", device)
                    .variable(4, "action", action).build().set(QueryParams.URL_PATH, null);
            mTracker.track(trackMe);
        } catch (Exception e) {
        }
    }

    public void trackChallenge(String level, String progress,List<String> path) {

        // group is not checked in the group variant below, so a null group still reaches slot 3.
        if (level == null || progress == null) return;

        String screenPath = buildJoinedString(path, JOIN_SEPERATOR);
        try {
            TrackMe trackMe = TrackHelper.track().screen(screenPath).title(screenPath)
                    .variable(1, "clg_level", level)
                    .variable(2, "clg_progress", progress)
                    .build().set(QueryParams.URL_PATH, null);
            mTracker.track(trackMe);
        } catch (Exception e) {
        }
    }

    public void trackGroupChallenge(String level, String progress, String group, List<String> path) {
        if (level == null || progress == null) return;

        String screenPath = buildJoinedString(path, JOIN_SEPERATOR);
        try {
            TrackMe trackMe = TrackHelper.track().screen(screenPath).title(screenPath)
                    .variable(1, "clg_level", level)
                    .variable(2, "clg_progress", progress)
                    .variable(3, "clg_group", group)
                    .build().set(QueryParams.URL_PATH, null);
            mTracker.track(trackMe);
        } catch (Exception e) {
        }
    }

    public void trackNotificationEvent(String device, String region, String action, List<String> path) {

        if (region == null || device == null || action == null) return;

        String screenPath = buildJoinedString(path, JOIN_SEPERATOR);

        try {
            // Slot order differs from the audio guide event: here device is slot 2 and region slot
            // 3, after a fixed notification type in slot 1.
            TrackMe trackMe = TrackHelper.track().screen(screenPath).title(screenPath)
                    .variable(1, "notificationtype", "localnotification")
                    .variable(2, "device", device)
                    .variable(3, "region", region)
                    .variable(4, "action", action)
                    .build().set(QueryParams.URL_PATH, null);
            mTracker.track(trackMe);
        } catch (Exception e) {
        }
    }

}
