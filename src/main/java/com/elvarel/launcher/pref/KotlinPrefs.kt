/*
 * Persists app settings in SharedPreferences through Kotpref: boolean flags, a swipe float and
 * colour, a long, a string, and an Int-keyed SelectedItem map saved as Gson JSON.
 */
package com.elvarel.launcher.pref

import android.graphics.Color
import com.elvarel.launcher.model.SelectedItem
import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.gsonpref.gsonPref

object KotlinPrefs : KotprefModel() {
    var IS_HINT_SHOWN by booleanPref(false)
    var IS_INTRO_SHOWN by booleanPref(false)
    var IS_VIBRATE by booleanPref(false)
    var IS_SWIPE by booleanPref(true)
    var IS_RT by booleanPref(true)
    var IS_RB by booleanPref(false)
    var IS_LT by booleanPref(false)
    var IS_LB by booleanPref(false)
    var list: HashMap<Int, SelectedItem> by gsonPref(HashMap())
    /**
     * With commitByDefault, writes use a synchronous commit rather than apply.
     */
    var data by stringPref(commitByDefault = true)
    var A_swipe by floatPref(0.86f)
    var C_swipe by intPref(Color.BLACK)
    var AD_INT_LOAD by longPref(0L)
}
