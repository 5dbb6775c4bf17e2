package com.elvarel.launcher.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Ringer modes. Silent and leaving it need Do Not Disturb access from API 24; without it the
 * platform throws, and the caller tells the user.
 */
public class ProfileManager {

    public static void setSilent(Context context) {
        setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
    }

    public static void setNormalMode(Context context) {
        setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
    }

    public static void setVibrateMode(Context context) {
        setRingerMode(context, AudioManager.RINGER_MODE_VIBRATE);
    }

    private static void setRingerMode(Context context, int mode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setRingerMode(mode);
        }
    }
}
