package de.lanribex.beacon.basis.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.lanribex.beacon.basis.BeaconCMSApp;
import de.lanribex.beacon.basis.R;
import de.lanribex.beacon.basis.beaconwrapper.Region;
import de.lanribex.beacon.basis.main.MainMenuFragmentActivity;
import de.lanribex.beacon.basis.main.action.PlaceAction;
import de.lanribex.beacon.basis.main.config.MessageConfig;

/**
 * Builds the local notification of a place action that fired for a region. A tap opens the
 * MainMenuFragmentActivity with the extras PlaceActionID, DeviceID, RegionID and TitleNotification.
 */
public class NotificationBuilder {

    private static final String CHANNEL_ID = "place_actions";

    private final PlaceAction placeAction;
    private final Region beaconRegion;
    private final Integer regionId;

    public NotificationBuilder(PlaceAction placeAction, Region beaconRegion, Integer regionId) {
        this.placeAction = placeAction;
        this.beaconRegion = beaconRegion;
        this.regionId = regionId;
    }

    /**
     * Posts the notification (after the delay of the place action), if the action is a push; the
     * texts are the action's message in the current language.
     */
    public void post(final Context context) {
        if (!placeAction.isPush()) return;
        Runnable poster = new Runnable() {
            @Override
            public void run() {
                show(context);
            }
        };
        if (placeAction.getDelay() > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(poster, placeAction.getDelay() * 1000L);
        } else {
            poster.run();
        }
    }

    private void show(Context context) {
        MessageConfig message = placeAction.getMessage(BeaconCMSApp.getDefaultLang());
        String title = message != null ? message.getTitle() : context.getString(R.string.app_name);
        String text = message != null ? message.getText() : "";
        int placeActionId = Integer.parseInt(placeAction.getId());

        Intent intent = new Intent(context, MainMenuFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PlaceActionID", placeActionId);
        intent.putExtra("DeviceID", beaconRegion.getIdentifier());
        intent.putExtra("RegionID", String.valueOf(regionId));
        intent.putExtra("TitleNotification", title);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, placeActionId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_place_actions), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_place_action)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        Log.d("PlaceAction", "NotificationBuilder: post place-" + placeActionId + " region " + regionId);
        manager.notify(placeActionId, builder.build());
    }
}
