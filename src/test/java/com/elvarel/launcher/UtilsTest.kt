/*
 * Unit tests of small helpers: initials from a name, reading and updating the stored pads map, the
 * random-in-range extension and alpha scaling.
 */
package com.elvarel.launcher

import com.elvarel.launcher.extension.random
import com.elvarel.launcher.model.SelectedItem
import com.elvarel.launcher.pref.KotlinPrefs
import com.elvarel.launcher.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilsTest : AppTest() {

    @Test
    fun initialsKeepTheFirstTwoWords() {
        assertEquals("GP", Utils.getLetters("Google Play Store"))
        // Repeated and trailing spaces must yield no empty words, and null gives an empty string.
        assertEquals("AL", Utils.getLetters("Ada  Lovelace "))
        assertEquals("", Utils.getLetters(null))
    }

    @Test
    fun unreadableStoredPadsStartAnEmptyList() {
        // Unreadable stored data reads as no pads, and the next save starts a fresh map; removing
        // slot 5, which was never saved, is harmless.
        KotlinPrefs.data = "not json"
        assertTrue(Utils.getPads().isEmpty())
        Utils.savePads(4, SelectedItem("widgets"))
        assertEquals(setOf(4), Utils.getPads().keys)
        Utils.removePads(4)
        Utils.removePads(5)
        assertTrue(Utils.getPads().isEmpty())
    }

    @Test
    fun randomIndexStaysBelowTheEnd() {
        // Over 300 draws, IntRange(0, 2).random() must yield only 0 and 1, so the upper end is
        // excluded.
        val seen = (1..300).map { IntRange(0, 2).random() }.toSet()
        assertEquals(setOf(0, 1), seen)
    }

    @Test
    fun transparencyScalesOnlyTheAlpha() {
        // Alpha 0xFF scaled by 0.5 gives 127.5, which must round to 0x80, while the colour bytes
        // 10 20 30 stay unchanged.
        assertEquals(0x80102030.toInt(), Utils.adjustAlpha(0xFF102030.toInt(), 0.5f))
    }
}
