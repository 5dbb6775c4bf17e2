/*
 * Checks the first screens. The splash waits, then opens either the settings screen or the main
 * screen depending on the overlay permission. The settings Done button moves on only once that
 * permission is granted.
 */
package com.elvarel.launcher

import android.app.NotificationManager
import android.support.v7.widget.SwitchCompat
import android.widget.Button
import com.elvarel.launcher.utils.NotificationTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

class LaunchTest : AppTest() {

    /**
     * Builds a fresh splash on each call and checks that the channel was created at start. It then
     * checks that nothing opens until 900 ms of main-looper time pass. Finally it returns the
     * class of the activity the splash opened before finishing.
     */
    private fun splashOpens(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val manager = app.getSystemService(NotificationManager::class.java)
        assertNotNull(manager.getNotificationChannel(NotificationTools.NOTIFICATION_CHANNEL_DEFAULT_ID))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(900)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun splashOpensSettingsWithoutOverlayPermissionAndMainWithIt() {
        assertEquals(SettingsActivity::class.java.name, splashOpens())
        // The only change between the two splash runs is this permission.
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(MainActivity::class.java.name, splashOpens())
    }

    @Test
    fun doneLeavesThePermissionsScreenOnlyWithOverlayPermission() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertFalse(settings.findViewById<SwitchCompat>(R.id.switchAccessibility).isChecked)
        val done = settings.findViewById<Button>(R.id.btnDone)
        done.performClick()
        // Without the overlay permission the screen stays, shows a toast and opens nothing.
        assertEquals("Please enable permissions", ShadowToast.getTextOfLatestToast())
        assertFalse(settings.isFinishing)
        assertNull(shadowOf(settings).nextStartedActivity)

        // The accessibility switch is still unchecked, so the overlay permission alone is enough
        // to move on.
        ShadowSettings.setCanDrawOverlays(true)
        done.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertTrue(settings.isFinishing)
    }
}
