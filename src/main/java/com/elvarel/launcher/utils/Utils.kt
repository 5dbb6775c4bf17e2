/*
 * Holds stateless helpers for a launcher that draw view backgrounds, check the overlay,
 * accessibility-service and do-not-disturb permissions, read screen size and convert dp to pixels.
 * They also keep a map of pad positions to SelectedItem as one Gson JSON string in
 * KotlinPrefs.data. getPads, savePads and removePads all read that string again on every call. The
 * two writers change one key and then write the whole map back, so each change shows up in the
 * next read.
 */
package com.elvarel.launcher.utils

import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.provider.Settings
import android.support.annotation.ColorInt
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager

import com.elvarel.launcher.MainActivity
import com.elvarel.launcher.SwipeLauncherService
import com.elvarel.launcher.model.SelectedItem
import com.elvarel.launcher.model.SelectedList
import com.elvarel.launcher.pref.KotlinPrefs
import com.google.gson.Gson

class Utils {
    companion object {
        /**
         * Draws the view as a filled oval; a borderColor of -1 means no border, otherwise a
         * 2-pixel stroke is added. A null view is ignored.
         */
        fun setViewBackgroundColor(v: View?, backgroundColor: Int, borderColor: Int = -1) {
            v ?: return
            val newDrawable = GradientDrawable()
            newDrawable.shape = GradientDrawable.OVAL
            newDrawable.setColor(backgroundColor)
            if (borderColor != -1) {
                newDrawable.setStroke(2, borderColor)
            }
            v.background = newDrawable
        }

        @ColorInt
        fun adjustAlpha(@ColorInt color: Int, factor: Float): Int {
            // Only the alpha channel is scaled, so opaque red with factor 0.5 gives alpha
            // round(255 × 0.5) = 128 and red unchanged.
            val alpha = Math.round(Color.alpha(color) * factor)
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            return Color.argb(alpha, red, green, blue)
        }

        fun setViewBackgroundColorRect(v: View?, backgroundColor: Int) {
            v ?: return
            // Unlike the oval version, the fill is a plain rectangle whose transparency comes from
            // the A_swipe preference.
            val newDrawable = ColorDrawable(adjustAlpha(backgroundColor, KotlinPrefs.A_swipe))
            v.background = newDrawable
        }

        fun checkOverlayPermission(ctx: Context): Boolean {
            // Overlay permission became a runtime grant at API 23, so older versions always report
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(ctx)
            }
            return true
        }

        fun isAccessibilitySettingsOn(ctx: Context): Boolean {
            // Stays 0 when the global setting cannot be read, which sends the method to the
            // disabled branch and a false result.
            var accessibilityEnabled = 0
            // Builds the "package/class" form that the enabled-services setting uses for each
            // entry.
            val service = ctx.packageName + "/" + SwipeLauncherService::class.java.canonicalName
            try {
                accessibilityEnabled = Settings.Secure.getInt(ctx.applicationContext.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED)
                Log.v(MainActivity.TAG, "accessibilityEnabled = $accessibilityEnabled")
            } catch (e: Settings.SettingNotFoundException) {
                Log.e(MainActivity.TAG, "Error finding setting, default accessibility to not found: " + e.message)
            }

            val colonSplitter = TextUtils.SimpleStringSplitter(':')

            // The list of enabled services is only checked when accessibility as a whole is on.
            if (accessibilityEnabled == 1) {
                Log.v(MainActivity.TAG, "***ACCESSIBILITY IS ENABLED*** -----------------")
                val settingValue = Settings.Secure.getString(
                        ctx.applicationContext.contentResolver,
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                )
                if (settingValue != null) {
                    colonSplitter.setString(settingValue)
                    while (colonSplitter.hasNext()) {
                        val accessibilityService = colonSplitter.next()

                        Log.v(MainActivity.TAG, "-------------- > accessibilityService :: $accessibilityService $service")
                        // Entries are colon-separated and compared without regard to case; the
                        // first match returns true.
                        if (accessibilityService.equals(service, ignoreCase = true)) {
                            Log.v(MainActivity.TAG, "We've found the correct setting - accessibility is switched on!")
                            return true
                        }
                    }
                }
            } else {
                Log.v(MainActivity.TAG, "***ACCESSIBILITY IS DISABLED***")
            }

            return false
        }

        fun getDisplayHeight(ctx: Context): Int {
            val displayMetrics = DisplayMetrics()
            (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.defaultDisplay?.getMetrics(displayMetrics)
            // If no WindowManager is available the metrics keep their default zeros, so the result
            // is 0.
            return displayMetrics.heightPixels
        }

        fun getDisplayWidth(ctx: Context): Int {
            val displayMetrics = DisplayMetrics()
            (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.defaultDisplay?.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }

        fun getPads(): HashMap<Int, SelectedItem> {
            val gson = Gson()
            try {
                // Any parse failure falls through to an empty SelectedList, so callers always get
                // a map, never an exception.
                return gson.fromJson(KotlinPrefs.data, SelectedList::class.java).list
            } catch (ignore: Exception) {
            }
            return SelectedList().list
        }

        fun savePads(pos: Int, item: SelectedItem) {
            val gson = Gson()
            var list: SelectedList? = SelectedList()
            try {
                list = gson.fromJson(KotlinPrefs.data, SelectedList::class.java)
            } catch (ignore: Exception) {
            }
            // Covers both a parse exception and Gson returning null for missing or empty data, so
            // a fresh list is used.
            if (list == null) list = SelectedList()
            // Replaces any item already stored at that position.
            list.list[pos] = item
            KotlinPrefs.data = gson.toJson(list)
        }

        fun removePads(pos: Int) {
            val gson = Gson()
            var list: SelectedList? = SelectedList()
            try {
                list = gson.fromJson(KotlinPrefs.data, SelectedList::class.java)
            } catch (ignore: Exception) {
            }
            if (list == null) list = SelectedList()
            // Removing a position that is absent leaves the map unchanged, but the JSON is still
            // written back.
            list.list.remove(pos)
            KotlinPrefs.data = gson.toJson(list)
        }

        fun getAppInfoFromPackage(ctx: Context?, packageName: String?): ApplicationInfo? {
            return try {
                // A null context gives null, and a lookup failure such as an unknown package is
                // caught and also gives null.
                ctx?.packageManager?.getApplicationInfo(packageName, 0)
            } catch (ignore: Exception) {
                null
            }
        }

        fun checkDNDPermission(ctx: Context): Boolean {
            // Notification-policy access was added at API 23; earlier versions report true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager?.let {
                    return notificationManager.isNotificationPolicyAccessGranted
                }
                throw NullPointerException()
            } else {
                return true
            }
        }

        fun getLetters(string: String?): String {
            if (string.isNullOrEmpty()) return ""
            val split = string.split(" ")
            var str = ""
            // Empty pieces from repeated spaces are skipped, and only the first character of each
            // word is kept.
            val words = split.dropLastWhile { it.isEmpty() }
            words.forEach {
                if (it.isNotEmpty()) str += "${it[0]}"
            }

            // Three or more initials are cut to two, so "Big Red Box" gives "BRB" and then "BR";
            // one or two initials are kept whole.
            if (str.length >= 3) str = str.substring(0, 2)
            return str.replace("^[a-z]", "")
        }

        fun getDimen(dp: Int, ctx: Context): Int {
            val displayMetrics = DisplayMetrics()
            (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.defaultDisplay?.getMetrics(displayMetrics)
            // Scales by the display density and truncates, so 10 dp at density 2.625 gives 26.25
            // and returns 26.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics).toInt()
        }
    }
}
