/*
 * Adds Kotlin extensions that show a short toast from a nullable Activity or Service, and pick a
 * random Int from an Int range.
 */
package com.elvarel.launcher.extension

import android.app.Activity
import android.app.Service
import android.widget.Toast
import java.util.Random
import kotlin.ranges.ClosedRange

fun Activity?.appToast(msg: String?) {

    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Service?.appToast(msg: String?) {

    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

}
//random integer from start (inclusive) up to endInclusive (exclusive)
fun ClosedRange<Int>.random() =
        Random().nextInt(endInclusive - start) + start
