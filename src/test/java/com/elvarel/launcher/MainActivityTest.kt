package com.elvarel.launcher

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PermissionInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import cn.refactor.library.SmoothCheckBox
import com.elvarel.launcher.pref.KotlinPrefs
import com.elvarel.launcher.service.WakeUpService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/**
 * Drives MainActivity after setup with the overlay permission granted. The swipe and corner
 * settings reach KotlinPrefs, and transparency and colour are checked with the overlay service
 * running. The help, menu, device-admin and back paths open the expected intents, dialogs and
 * toasts. AppTest resets the singletons after each test, so each case starts from default
 * preferences.
 */
class MainActivityTest : AppTest() {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun open() {
        // Granted before setup, so the activity opens as it would after the permissions screen: it
        // starts the service and schedules the wake-up job.
        ShadowSettings.setCanDrawOverlays(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Each read removes the next queued started intent, so consecutive calls return the intents in
     * the order they were started.
     */
    private fun nextStarted() = shadowOf(activity).nextStartedActivity

    @Test
    fun swipeToggleStoresItAndRestartsTheServiceWhileTheJobIsScheduled() {
        // Opening the activity has already started the overlay service and put WakeUpService on a
        // repeating alarm of 300,000 ms, which is five minutes.
        val started = shadowOf(app).nextStartedService
        assertEquals(SwipeLauncherService::class.java.name, started.component!!.className)
        val job = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(WakeUpService::class.java.name, shadowOf(job.operation).savedIntent.component!!.className)
        assertEquals(300_000L, job.interval)

        // Swipe is on by default, so one click turns it off. The activity stores false and then
        // starts the service again.
        activity.findViewById<SmoothCheckBox>(R.id.chkSwipeNavigation).performClick()
        assertFalse(KotlinPrefs.IS_SWIPE)
        assertEquals(SwipeLauncherService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun cornerCheckBoxesAreStored() {
        // From the asserts, LB starts off and RT starts on, so one click flips each. LT and RB are
        // not clicked and stay off.
        activity.findViewById<CheckBox>(R.id.chkLB).performClick()
        activity.findViewById<CheckBox>(R.id.chkRT).performClick()
        assertTrue(KotlinPrefs.IS_LB)
        assertFalse(KotlinPrefs.IS_RT)
        assertFalse(KotlinPrefs.IS_LT || KotlinPrefs.IS_RB)
    }

    @Test
    fun transparencyReachesTheServiceWithItsFloorAndResets() {
        startOverlayService()
        // The service's change receiver is registered with a signature-level permission, so only
        // apps signed with the same key can send it settings changes.
        val listener = shadowOf(app).registeredReceivers.single { it.intentFilter.hasAction(SwipeLauncherService.MyEventBroadcast.ACTION_LISTEN_CHANGES) }
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.packageManager.getPermissionInfo(listener.broadcastPermission, 0).protection)
        // Progress 5 is stored as 0.10, while progress 46 further down is stored as 0.46. Small
        // values therefore do not map one to one.
        activity.findViewById<SeekBar>(R.id.seekBarSizeSwipe).progress = 5
        // Runs the queued main-looper work, including the broadcast delivery, before the stored
        // value is read.
        idle()
        assertEquals(0.10f, KotlinPrefs.A_swipe, 0.0001f)

        // Reset moves the bar back to 46, and that value is stored as 0.46.
        activity.findViewById<View>(R.id.txtResetDefaultSwipe).performClick()
        idle()
        assertEquals(46, activity.findViewById<SeekBar>(R.id.seekBarSizeSwipe).progress)
        assertEquals(0.46f, KotlinPrefs.A_swipe, 0.0001f)
    }

    @Test
    fun chosenColourRepaintsTheSwatchAndIsStoredByTheService() {
        startOverlayService()
        val swatch = activity.findViewById<ImageView>(R.id.imgSwipeColor)
        swatch.performClick()
        idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("color_dialog") as DialogFragment).dialog as AlertDialog
        // Takes the second ColorItem in view order, which matches index 1 of demo_colors checked
        // below.
        val red = dialog.window!!.decorView.all().filter { it.javaClass.simpleName == "ColorItem" }[1]
        red.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val chosen = activity.resources.getIntArray(R.array.demo_colors)[1]
        assertEquals(chosen, KotlinPrefs.C_swipe)
        // The swatch shows the colour as a GradientDrawable fill, so its default colour must equal
        // the stored one.
        assertEquals(chosen, (swatch.background as GradientDrawable).color!!.defaultColor)
    }

    @Test
    fun helpDialogAndTour() {
        // The first opening has already run the tour: the hint flag is set and one prompt is on
        // screen. The help menu item below adds a second prompt.
        assertTrue(KotlinPrefs.IS_HINT_SHOWN)
        fun prompts() = activity.window.decorView.all().count { it.javaClass.simpleName == "PromptView" }
        assertEquals(1, prompts())

        activity.findViewById<TextView>(R.id.txtIssues).performClick()
        val help = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(help.findViewById<TextView>(android.R.id.message)!!.text.startsWith("If you face any difficulties"))
        help.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        // The neutral button of the help dialog opens the store page through its market link.
        assertEquals("market://details?id=com.elvarel.launcher", nextStarted().dataString)

        shadowOf(activity).clickMenuItem(R.id.action_help)
        idle()
        assertEquals(2, prompts())
    }

    @Test
    fun menuAndDeviceAdmin() {
        val admin = ComponentName(app, MyPolicy.PolicyAdmin::class.java)
        val policy = app.getSystemService(DevicePolicyManager::class.java)
        shadowOf(activity).clickMenuItem(R.id.action_share)
        val share = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
                .contains("https://play.google.com/store/apps/details?id=com.elvarel.launcher"))

        // The admin is made active before uninstall, and uninstall removes it before asking the
        // system to delete the package.
        shadowOf(policy).setActiveAdmin(admin)
        shadowOf(activity).clickMenuItem(R.id.action_uninstall)
        assertFalse(policy.isAdminActive(admin))
        val delete = nextStarted()
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("package:com.elvarel.launcher", delete.dataString)

        shadowOf(activity).clickMenuItem(R.id.action_about_us)
        assertEquals("market://details?id=com.elvarel.launcher", nextStarted().dataString)
        shadowOf(activity).clickMenuItem(R.id.action_privacy)
        assertTrue(nextStarted().dataString!!.startsWith("https://"))

        // Made active again, since uninstall removed it. The disable text then removes it and
        // confirms with a toast.
        shadowOf(policy).setActiveAdmin(admin)
        activity.findViewById<TextView>(R.id.txtDisableAdmin).performClick()
        assertFalse(policy.isAdminActive(admin))
        assertEquals("Device admin disabled", ShadowToast.getTextOfLatestToast())

        // With activity checking on, an intent that no activity resolves is not started. The
        // market link has no handler here, so the click starts nothing and still does not throw.
        shadowOf(app).checkActivities(true)
        shadowOf(activity).clickMenuItem(R.id.action_about_us)
        assertNull(nextStarted())
    }

    @Test
    fun foregroundWhileAnActivityIsStarted() {
        // The lifecycle counter set the flag when the activity started. Pausing and stopping the
        // only activity brings the count to zero.
        assertTrue(AppDelegate.isActivityForeground)
        controller.pause().stop()
        assertFalse(AppDelegate.isActivityForeground)
    }

    @Test
    fun backAsksForTheInterstitialThenLeaves() {
        // The first back press only shows a toast. The second finishes the activity, and its
        // layout still holds the ad view.
        activity.onBackPressed()
        assertEquals("Press back again", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNotNull(activity.findViewById(R.id.adView))
    }
}
