/*
 * Registers the single channel, id "default", that the app's notifications post to. It is named
 * after the app and set to low importance, so its notifications make no sound.
 */
package com.elvarel.launcher.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.elvarel.launcher.R;

public class NotificationTools {

    public static final String NOTIFICATION_CHANNEL_DEFAULT_ID = "default";

    /**
     * Channels exist from API 26; below that notifications need none.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // Creating a channel that already exists only updates its name, so this can run at
                // every start. The splash test checks that the channel exists.
                notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_DEFAULT_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }
}
