package com.elvarel.launcher

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bumptech.glide.request.target.ViewTarget
import com.elvarel.launcher.pref.KotlinPrefs
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/**
 * The app's singletons outlive a test within one Robolectric sandbox, while the application is
 * made anew for each test: Glide's tag id may be set only once per process, Kotpref keeps its
 * preferences, and the foreground flag stays as the last test left it. They are reset after each
 * test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Starts the overlay service as the app does, and runs its delayed rebuild. */
    fun startOverlayService(): SwipeLauncherService {
        val service = Robolectric.buildService(SwipeLauncherService::class.java).create().startCommand(0, 1).get()
        idle(600)
        // The platform hands a receiver the context that registered it, the service; Robolectric
        // hands the sender's base context instead, which MyEventBroadcast cannot cast.
        shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is SwipeLauncherService.MyEventBroadcast }.forEach {
            val receiver = it.broadcastReceiver
            it.broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) = receiver.onReceive(service, intent)
            }
        }
        return service
    }

    /** The overlay windows the service has added. */
    fun overlays(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
            .views.filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    /** Installs a launchable app. */
    fun installApp(packageName: String, label: String) {
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().also {
            it.packageName = packageName
            it.applicationInfo = ApplicationInfo().also { info -> info.packageName = packageName; info.nonLocalizedLabel = label }
        })
        val launcher = ComponentName(packageName, "$packageName.Main")
        packages.addActivityIfNotPresent(launcher)
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).also { it.addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    fun View.all(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    @After
    fun resetSingletons() {
        KotlinPrefs.clear()
        AppDelegate.isActivityForeground = false
        for (name in listOf("tagId", "isTagUsedAtLeastOnce")) {
            val field = ViewTarget::class.java.getDeclaredField(name)
            field.isAccessible = true
            field.set(null, if (name == "tagId") null else false)
        }
    }
}
