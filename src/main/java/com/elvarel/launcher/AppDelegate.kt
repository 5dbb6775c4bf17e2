/*
 * Initializes preferences, ads and image loading once at process start, then registers an activity
 * lifecycle callback for the whole app.
 */
package com.elvarel.launcher

import android.app.Application
import com.elvarel.launcher.utils.AppBackgroundForegroundManager
import com.bumptech.glide.request.target.ViewTarget
import com.chibatching.kotpref.Kotpref
import com.chibatching.kotpref.gsonpref.setGson
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson

class AppDelegate : Application() {
    companion object{
        var isActivityForeground: Boolean = false
    }


    override fun onCreate() {
        super.onCreate()
        Kotpref.init(applicationContext)
        // Gives Kotpref a Gson instance for preferences that store objects as JSON.
        Kotpref.setGson(Gson())
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        // Glide keeps its request under this id rather than the plain view tag, so views can still
        // use setTag; it must run before any Glide load.
        ViewTarget.setTagId(R.id.glide_tag)
        registerActivityLifecycleCallbacks(AppBackgroundForegroundManager())
    }

}
