// Stand-in for the view properties that Kotlin's android-extensions plugin made from
// activity_main.xml; that plugin no longer runs. One property per view MainActivity uses.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import cn.refactor.library.SmoothCheckBox
import com.elvarel.launcher.R
import com.google.android.gms.ads.AdView

/**
 * Each property calls findViewById on every read and gives null when the view is absent, whereas
 * the plugin's generated accessors cached each found view per activity.
 */
val Activity.chkSwipeNavigation: SmoothCheckBox? get() = findViewById(R.id.chkSwipeNavigation)
val Activity.chkRT: CheckBox? get() = findViewById(R.id.chkRT)
val Activity.chkRB: CheckBox? get() = findViewById(R.id.chkRB)
val Activity.chkLT: CheckBox? get() = findViewById(R.id.chkLT)
val Activity.chkLB: CheckBox? get() = findViewById(R.id.chkLB)
val Activity.txtIssues: TextView? get() = findViewById(R.id.txtIssues)
val Activity.linearOpenPad: LinearLayout? get() = findViewById(R.id.linearOpenPad)
val Activity.txtDisableAdmin: TextView? get() = findViewById(R.id.txtDisableAdmin)
val Activity.seekBarSizeSwipe: SeekBar? get() = findViewById(R.id.seekBarSizeSwipe)
val Activity.imgSwipeColor: ImageView? get() = findViewById(R.id.imgSwipeColor)
val Activity.adView: AdView? get() = findViewById(R.id.adView)
val Activity.imgSwipePad: ImageView? get() = findViewById(R.id.imgSwipePad)
