/*
 * Creates the notification channel, then after 900 ms opens MainActivity if overlay permission is
 * held, or SettingsActivity otherwise.
 */
package com.elvarel.launcher

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.elvarel.launcher.utils.NotificationTools
import com.elvarel.launcher.utils.Utils

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        NotificationTools.createNotificationChannel(this)
        Handler().postDelayed({
            if (Utils.checkOverlayPermission(this)){
                startActivity(Intent(this, MainActivity::class.java))
            }else{
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            // Finishing keeps the splash out of the back stack, so Back from the next screen does
            // not return here.
            this@SplashActivity.finish()
        }, 900)
    }

    override fun onBackPressed() {
        // Back is ignored while the splash screen is shown
    }

}
