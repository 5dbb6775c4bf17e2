/*
 * Launches the app in Robolectric the way the home screen would, then reports what the first
 * screen after the splash shows. The launch intent names the splash activity. After 900 ms of
 * main-looper time, the intent that the splash has started names the next activity, which is built
 * from that intent. Visible texts are printed in tree order, and the decor view is drawn at its
 * laid-out size into a bitmap.
 */
package com.elvarel.launcher

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command, not a test: starts the app as the launcher does, runs the splash
 * hand-off, then prints the screen that opens and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Loads whatever class the launch intent names, so the activity the manifest marks as
        // launcher is the one that runs.
        val splash = Robolectric.buildActivity(Activity::class.java.classLoader!!.loadClass(launch.component!!.className)
                .asSubclass(Activity::class.java), launch).setup().get()
        // If the splash has started nothing after these 900 ms, next is null and the following
        // next.component throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        val next = shadowOf(splash).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val decor = screen.window.decorView
        println("Screen: " + screen.javaClass.name)
        texts(decor).forEach { println("  " + it) }
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory, and opening the stream fails if the
        // target folder does not exist.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start-screen.png")
    }

    /**
     * Collects non-empty texts depth-first. A view that is not shown hides its whole subtree, and
     * leaves that are not TextViews add nothing.
     */
    private fun texts(view: View): List<CharSequence> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
