package com.elvarel.launcher

import android.os.Looper
import com.bumptech.glide.request.target.ViewTarget
import com.elvarel.launcher.pref.KotlinPrefs
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's singletons outlive a test within one Robolectric sandbox, while the application is
 * made anew for each test: Glide's tag id may be set only once per process, and Kotpref keeps
 * its preferences. Both are reset after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @After
    fun resetSingletons() {
        KotlinPrefs.clear()
        for (name in listOf("tagId", "isTagUsedAtLeastOnce")) {
            val field = ViewTarget::class.java.getDeclaredField(name)
            field.isAccessible = true
            field.set(null, if (name == "tagId") null else false)
        }
    }
}
