/*
 * Robolectric tests of SwipeLauncherService, the accessibility service that puts swipe strips on
 * screen edges and opens a pad's item when a swipe is released over it. The file also covers
 * CallConfirmActivity, the wake-up alarm and the check for whether the service is enabled. Pads
 * and preferences are written through Utils and KotlinPrefs before the service is started, or
 * restarted with onStartCommand. Its overlay windows are then read through overlays(). Swipes are
 * replayed as MotionEvents on the top-right strip, and widget actions are called directly by
 * reflection on startWidgetAction. Results are read from the shadows of the application, the
 * system services and the toasts.
 */
package com.elvarel.launcher

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.elvarel.launcher.activity.CallConfirmActivity
import com.elvarel.launcher.dialog.WidgetDialog.WIDGETS
import com.elvarel.launcher.firebase.FirebaseSchedule
import com.elvarel.launcher.model.SelectedItem
import com.elvarel.launcher.pref.KotlinPrefs
import com.elvarel.launcher.service.WakeUpService
import com.elvarel.launcher.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SwipeLauncherServiceTest : AppTest() {

    /**
     * The ids of the four corner strips found across all overlays; a strip id appears once for
     * each view that carries it.
     */
    private fun strips() = overlays().flatMap { it.all() }.map { it.id }.filter {
        it in listOf(R.id.relativeTouchViewRT, R.id.relativeTouchViewRB, R.id.relativeTouchViewLT, R.id.relativeTouchViewLB)
    }

    /**
     * Calls onStartCommand directly with startId 2, then idles with 600 before the overlays are
     * read again.
     */
    private fun restart(service: SwipeLauncherService, intent: Intent? = null) {
        service.onStartCommand(intent, 0, 2)
        idle(600)
    }

    /**
     * Throws unless exactly one view has this id and its background is a ColorDrawable.
     */
    private fun stripColour(id: Int) = (overlays().flatMap { it.all() }.single { it.id == id }.background as ColorDrawable).color

    @Test
    fun overlaysFollowSwipeAndCornersAndAreTintedOnlyInForeground() {
        // With IS_LB on, three overlay windows are expected, holding just the top-right and
        // bottom-left strips, and they are transparent while no activity is in the foreground.
        KotlinPrefs.IS_LB = true
        val service = startOverlayService()
        assertEquals(3, overlays().size)
        assertEquals(listOf(R.id.relativeTouchViewRT, R.id.relativeTouchViewLB).sorted(), strips().sorted())
        assertEquals(Color.TRANSPARENT, stripColour(R.id.relativeTouchViewRT))

        // With isActivityForeground set, a restart carrying type=destroy still leaves three
        // overlays, and the strips become #DD4CAF50, green at alpha 0xDD.
        AppDelegate.isActivityForeground = true
        restart(service, Intent().putExtra("type", "destroy"))
        assertEquals(3, overlays().size)
        assertEquals(Color.parseColor("#DD4CAF50"), stripColour(R.id.relativeTouchViewLB))

        // Turning IS_LB off and restarting drops the bottom-left strip.
        KotlinPrefs.IS_LB = false
        restart(service)
        assertEquals(listOf(R.id.relativeTouchViewRT), strips())

        // With IS_SWIPE off, the service removes every overlay and stops itself.
        KotlinPrefs.IS_SWIPE = false
        restart(service)
        assertTrue(overlays().isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /**
     * Down time of the current gesture; it is set at each swipe start and shared by all events of
     * that swipe, so they read as one stream.
     */
    private var time = 0L

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // The arguments are down time, event time (now), action, x, y and meta state 0.
        val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
        // Idles after each event, so work the event posts runs before the next step.
        idle()
    }

    /** Swipes from the top right strip and releases over the pad with this tag; returns the label shown on the way. */
    private fun swipeTo(tag: Int): CharSequence {
        val strip = overlays().flatMap { it.all() }.single { it.id == R.id.relativeTouchViewRT }
        time = SystemClock.uptimeMillis()
        // A down at (300, 200) and a 30 px move left start the gesture, and the pad views must
        // exist after this first move.
        touch(strip, MotionEvent.ACTION_DOWN, 300f, 200f)
        touch(strip, MotionEvent.ACTION_MOVE, 270f, 200f)
        // Views are collected once here; the pad and the label are both read from this snapshot.
        val views = overlays().flatMap { it.all() }
        val pad = views.single { it.tag == tag.toString() }
        val location = IntArray(2).also { pad.getLocationOnScreen(it) }
        // Aims at the pad's centre in screen coordinates; for example, a pad at (100, 400) sized
        // 80 by 80 gives (140, 440).
        val x = location[0] + pad.width / 2f
        val y = location[1] + pad.height / 2f
        touch(strip, MotionEvent.ACTION_MOVE, x, y)
        // The label is read while the finger still hovers, before release.
        val label = views.filterIsInstance<TextView>().single { it.id == R.id.txtApp }.text
        touch(strip, MotionEvent.ACTION_UP, x, y)
        // Idles with 500 after the release, so launch work is done before the caller reads started
        // activities.
        idle(500)
        return label
    }

    @Test
    fun swipeReleasedOverAPadOpensIt() {
        installApp("com.example.mail", "Mail")
        Utils.savePads(1, SelectedItem("app").also { it.packageName = "com.example.mail" })
        Utils.savePads(2, SelectedItem("contacts").also { it.cId = "7"; it.cName = "Ada"; it.cNumber = "5551234" })
        Utils.savePads(3, SelectedItem("widgets").also { it.icon = R.drawable.ic_settings; it.packageName = "Settings"; it.identity = WIDGETS.SETTINGS.ordinal })
        startOverlayService()

        // An app pad starts an activity of its package.
        assertEquals("Mail", swipeTo(1))
        assertEquals("com.example.mail", shadowOf(app).nextStartedActivity.component!!.packageName)
        // A contact pad starts CallConfirmActivity with the number in the "number" extra, not a
        // call.
        assertEquals("Ada", swipeTo(2))
        val call = shadowOf(app).nextStartedActivity
        assertEquals(CallConfirmActivity::class.java.name, call.component!!.className)
        assertEquals("5551234", call.getStringExtra("number"))
        assertEquals("Settings", swipeTo(3))
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // Releasing over the view tagged 101 must start SplashActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        swipeTo(101)
        val home = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, home.component!!.className)
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // A 20 px swipe released on the strip itself, away from any pad, must start nothing.
        val strip = overlays().flatMap { it.all() }.single { it.id == R.id.relativeTouchViewRT }
        time = SystemClock.uptimeMillis()
        touch(strip, MotionEvent.ACTION_DOWN, 300f, 200f)
        touch(strip, MotionEvent.ACTION_MOVE, 280f, 200f)
        touch(strip, MotionEvent.ACTION_UP, 280f, 200f)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private fun SwipeLauncherService.run(widget: WIDGETS) {
        // getDeclaredMethod finds only methods declared on SwipeLauncherService itself, so
        // renaming startWidgetAction or moving it to a parent class breaks these tests.
        val action = SwipeLauncherService::class.java.getDeclaredMethod("startWidgetAction", SelectedItem::class.java)
        action.isAccessible = true
        action.invoke(this, SelectedItem("widgets").also { it.identity = widget.ordinal })
    }

    @Test
    fun widgetActionsReachThePlatform() {
        val service = startOverlayService()
        // Each call takes one intent off the shadow's queue, so the checks stay in step only if
        // each widget starts exactly one activity.
        fun started() = shadowOf(app).nextStartedActivity.action
        service.run(WIDGETS.DIALER); assertEquals(Intent.ACTION_DIAL, started())
        service.run(WIDGETS.SETTINGS); assertEquals(Settings.ACTION_SETTINGS, started())
        service.run(WIDGETS.CAMERA); assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started())

        val wifi = app.getSystemService(WifiManager::class.java)
        // The toggle is checked against the state it started from, so it holds for either starting
        // state; ON and OFF are checked as absolute states.
        val wifiWas = wifi.isWifiEnabled
        service.run(WIDGETS.WIFI_TOGGLE); assertEquals(!wifiWas, wifi.isWifiEnabled)
        service.run(WIDGETS.WIFI_ON); assertTrue(wifi.isWifiEnabled)
        service.run(WIDGETS.WIFI_OFF); assertFalse(wifi.isWifiEnabled)

        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        val bluetoothWas = bluetooth.isEnabled
        service.run(WIDGETS.BT_TOGGLE); assertEquals(!bluetoothWas, bluetooth.isEnabled)

        val audio = app.getSystemService(AudioManager::class.java)
        // The ringer modes are checked as absolute results, and VOLUME_CONTROL must leave the
        // music volume where it was.
        service.run(WIDGETS.RINGER_SILENT); assertEquals(AudioManager.RINGER_MODE_SILENT, audio.ringerMode)
        service.run(WIDGETS.VIBRATE); assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.ringerMode)
        service.run(WIDGETS.RINGER_NORMAL); assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.ringerMode)
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        service.run(WIDGETS.VOLUME_CONTROL); assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // Both are expected as global actions, recorded in this order on the service's
        // AccessibilityService shadow.
        service.run(WIDGETS.POWER_MENU)
        service.run(WIDGETS.SPLIT_SCREEN)
        assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN),
                shadowOf(service as AccessibilityService).globalActionsPerformed)

        // Hotspot on and off first run with write settings allowed, and nothing is asserted for
        // them. Once the app-op is denied, hotspot on must show the permission toast instead.
        service.run(WIDGETS.HOTSPOT_ON)
        service.run(WIDGETS.HOTSPOT_OFF)
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        service.run(WIDGETS.HOTSPOT_ON)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Give permission to perform action."))
    }

    @Test
    fun lockScreenAndFlashLightNeedAdminAndAFlash() {
        val service = startOverlayService()
        val keyguard = app.getSystemService(KeyguardManager::class.java)
        // Without an active admin, lock screen only shows a toast and the keyguard stays unlocked.
        // Once MyPolicy.PolicyAdmin is made the active admin, the same action locks it.
        service.run(WIDGETS.LOCK_SCREEN)
        assertEquals("Please enable device admin to turn off screen.", ShadowToast.getTextOfLatestToast())
        assertFalse(keyguard.isKeyguardLocked)
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(ComponentName(app, MyPolicy.PolicyAdmin::class.java))
        service.run(WIDGETS.LOCK_SCREEN)
        assertTrue(keyguard.isKeyguardLocked)

        // Without FEATURE_CAMERA_FLASH the action only shows a toast. With camera "0" reporting a
        // flash unit, each run toggles torch mode: on, then off.
        service.run(WIDGETS.FLASH_LIGHT)
        assertEquals("You have no Flash Light.", ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val camera = app.getSystemService(CameraManager::class.java)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(camera).addCamera("0", characteristics)
        service.run(WIDGETS.FLASH_LIGHT)
        assertTrue(shadowOf(camera).getTorchMode("0"))
        service.run(WIDGETS.FLASH_LIGHT)
        assertFalse(shadowOf(camera).getTorchMode("0"))
    }

    @Test
    fun wakeUpJobRestartsTheServiceAndARemovedTaskAsksForItOnce() {
        val service = startOverlayService()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Starting the service schedules exactly one repeating alarm every 300,000 ms, which is 5
        // minutes. A task removal while that alarm exists must not add a second one.
        val job = alarms.scheduledAlarms.single()
        assertEquals(300_000L, job.interval)
        service.onTaskRemoved(null)
        assertEquals(job.interval, alarms.scheduledAlarms.single().interval)

        // Runs the intent saved in the alarm's PendingIntent through WakeUpService. It must
        // restart SwipeLauncherService with the extra wake="wake" and then stop itself.
        val wake = Robolectric.buildService(WakeUpService::class.java, shadowOf(job.operation).savedIntent).create().startCommand(0, 1)
        val restarted = shadowOf(app).nextStartedService
        assertEquals(SwipeLauncherService::class.java.name, restarted.component!!.className)
        assertEquals("wake", restarted.getStringExtra("wake"))
        assertTrue(shadowOf(wake.get()).isStoppedBySelf)

        // Once the repeating alarm is cancelled, a task removal schedules a single one-shot alarm,
        // with interval 0, due no later than now.
        FirebaseSchedule.cancelJobDispatcher(app)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        service.onTaskRemoved(null)
        val once = alarms.scheduledAlarms.single()
        assertEquals(0L, once.interval)
        assertTrue(once.triggerAtTime <= SystemClock.elapsedRealtime())
    }

    @Test
    fun callConfirmCallsOnlyOnCall() {
        val intent = Intent(app, CallConfirmActivity::class.java).putExtra("number", "5551234")
        // The same intent is used for both activities. Cancel must finish without starting
        // anything; after CALL_PHONE is granted, confirm must start ACTION_CALL for tel:5551234
        // and finish.
        val cancel = Robolectric.buildActivity(CallConfirmActivity::class.java, intent).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(cancel.isFinishing)
        assertNull(shadowOf(cancel).nextStartedActivity)

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val call = Robolectric.buildActivity(CallConfirmActivity::class.java, intent).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val placed = shadowOf(call).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, placed.action)
        assertEquals("tel:5551234", placed.dataString)
        assertTrue(call.isFinishing)
    }

    @Test
    fun accessibilityServiceIsDeclaredAndFoundWhenEnabled() {
        // The service must be declared under the accessibility SERVICE_INTERFACE for this package.
        val declared = app.packageManager.queryIntentServices(Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.packageName), 0)
        assertEquals(SwipeLauncherService::class.java.name, declared.single().serviceInfo.name)
        assertFalse(Utils.isAccessibilitySettingsOn(app))
        // The check must pass once accessibility is enabled and this service's package/class entry
        // sits in the colon-separated list, even when it is not the first entry.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/x.Y:" + app.packageName + "/" + SwipeLauncherService::class.java.name)
        assertTrue(Utils.isAccessibilitySettingsOn(app))
    }
}
