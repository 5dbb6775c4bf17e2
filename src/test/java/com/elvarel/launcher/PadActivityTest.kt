/*
 * Robolectric tests of PadActivity, the screen where each numbered slot is tapped to choose what
 * it holds: an installed app, a widget action or a contact. Each test opens the activity and
 * clicks a slot's ImageView, found by its tag. It then walks the choice dialogs through clickRow
 * and checks both what Utils stored for that slot number and the drawable the slot now shows.
 * setUp runs AsyncTask work inline, registers a fake contacts provider and installs one app, so
 * every test starts with the same app and contact available. A slot with nothing assigned is
 * expected to show ic_home.
 */
package com.elvarel.launcher

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amulyakhare.textdrawable.TextDrawable
import com.elvarel.launcher.activity.PadActivity
import com.elvarel.launcher.dialog.WidgetDialog.WIDGETS
import com.elvarel.launcher.model.SelectedItem
import com.elvarel.launcher.utils.ContactManager
import com.elvarel.launcher.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

@Config(qualifiers = "w400dp-h2000dp")
class PadActivityTest : AppTest() {

    /** A contacts provider holding one contact, id 7, with a number and a photo. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Serves both kinds of lookup. A contacts/<id> URI carries the id in its second path
         * segment; any other URI takes it from the first selection argument. Only id 7 yields a
         * row, so an unknown id such as 8 gets an empty cursor with the requested columns.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            // A URI outside contacts/ that comes without selection arguments fails here on args!!.
            val id = if (uri.pathSegments[0] == "contacts") uri.pathSegments[1] else args!![0]
            if (id != "7") return cursor
            val values = mapOf(ContactsContract.Contacts._ID to id, ContactsContract.Contacts.DISPLAY_NAME to "Ada Lovelace",
                    ContactsContract.CommonDataKinds.Phone.NUMBER to "5551234",
                    ContactsContract.Contacts.Photo.PHOTO to byteArrayOf(1, 2, 3))
            // Builds the row in projection order, and a requested column the map lacks is stored
            // as null. For example, the projection [_id, photo] gives the row ["7", the three
            // photo bytes].
            cursor.addRow(projection!!.map { values[it] })
            return cursor
        }
        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * The URI fed back as the picker's result in the contact tests; its last segment, 7, is the
     * only id the provider answers for.
     */
    private val contact = Uri.parse("content://com.android.contacts/contacts/7")

    @Before
    fun setUp() {
        // Makes work that the activity hands to AsyncTask run on the calling thread, so loads
        // finish within the idles that the tests perform.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        installApp("com.example.mail", "Mail")
    }

    /**
     * setup() drives the activity through create, start and resume, and returns the live instance.
     */
    private fun open() = Robolectric.buildActivity(PadActivity::class.java).setup().get()

    /**
     * Each slot is the ImageView tagged with its number as a string; for example, slot 4 is the
     * view tagged "4".
     */
    private fun PadActivity.slot(tag: Int) = window.decorView.findViewWithTag<ImageView>(tag.toString())

    /**
     * Throws a cast error if the newest dialog is not a support AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Clicks the row of the latest dialog that shows this text. */
    private fun clickRow(text: String) {
        // Idles first, so the dialog opened by the previous click is shown and its rows exist.
        idle()
        // Requires an exact text match, takes the first such TextView, and throws
        // NoSuchElementException if none shows the text.
        val row = latestDialog().window!!.decorView.all().filterIsInstance<TextView>().first { it.text.toString() == text }
        (row.parent as View).performClick()
        idle()
    }

    /**
     * Taps the slot, then picks the kind of item, such as "Applications", "Widgets" or "Contacts",
     * from the dialog that opens.
     */
    private fun choose(activity: PadActivity, tag: Int, kind: String) {
        activity.slot(tag).performClick()
        clickRow(kind)
    }

    /**
     * The resource id the slot's current drawable was created from, so slots can be compared by
     * resource rather than by object.
     */
    private fun resourceOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun savedPadsAreShownOnOpen() {
        // Saves three slots before the activity exists, so it must draw them from stored data: an
        // app by package, a widget by icon, and a contact whose id 8 the provider does not know.
        Utils.savePads(1, SelectedItem("app").also { it.packageName = "com.example.mail" })
        Utils.savePads(2, SelectedItem("widgets").also { it.icon = R.drawable.ic_flash })
        Utils.savePads(3, SelectedItem("contacts").also { it.cId = "8"; it.cName = "Grace Hopper" })
        val activity = open()
        // An app slot must show that package's own launcher icon, which differs from the
        // empty-slot ic_home.
        val icon = Utils.getAppInfoFromPackage(app, "com.example.mail")!!.loadIcon(app.packageManager)
        assertEquals(shadowOf(icon).createdFromResId, resourceOf(activity.slot(1)))
        assertNotEquals(R.drawable.ic_home, resourceOf(activity.slot(1)))
        assertEquals(R.drawable.ic_flash, resourceOf(activity.slot(2)))
        // The contact slot fills in after the rest. The loop polls up to 100 times, idling and
        // sleeping 20 ms each time, so it waits about 2 s at most for a TextDrawable to appear.
        for (i in 0 until 100) {
            if (activity.slot(3).drawable is TextDrawable) break
            idle(); Thread.sleep(20)
        }
        assertTrue(activity.slot(3).drawable is TextDrawable)
        // Slot 4 was never saved, so it keeps the placeholder.
        assertEquals(R.drawable.ic_home, resourceOf(activity.slot(4)))
    }

    @Test
    fun assignAnInstalledApp() {
        val activity = open()
        // Choosing the installed app stores its package for slot 4 and starts
        // SwipeLauncherService.
        choose(activity, 4, "Applications")
        clickRow("com.example.mail")
        assertEquals("com.example.mail", Utils.getPads()[4]!!.packageName)
        assertEquals(SwipeLauncherService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        choose(activity, 5, "Applications")
        // The package is removed after the app list opens but before the pick; the choice must
        // then store nothing for slot 5 and leave ic_home.
        shadowOf(app.packageManager).deletePackage("com.example.mail")
        clickRow("com.example.mail")
        assertNull(Utils.getPads()[5])
        assertEquals(R.drawable.ic_home, resourceOf(activity.slot(5)))
    }

    @Test
    fun assignWidgetsWithThePermissionPromptsTheyNeed() {
        val activity = open()
        choose(activity, 1, "Widgets")
        // The widget choices sit in one RecyclerView, and 17 rows are expected.
        val list = latestDialog().window!!.decorView.all().filterIsInstance<RecyclerView>().single()
        assertEquals(17, list.adapter!!.itemCount)
        clickRow("Lock Screen")
        val pad = Utils.getPads()[1]!!
        // A widget pad is stored as the ordinal of its WIDGETS constant, so reordering that enum
        // changes what already stored pads mean.
        assertEquals(WIDGETS.LOCK_SCREEN.ordinal, pad.identity)
        assertEquals(R.drawable.ic_screen_lock, pad.icon)
        assertEquals(R.drawable.ic_screen_lock, resourceOf(activity.slot(1)))
        // Lock Screen then asks for device admin, and confirming must open the add-device-admin
        // screen.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).nextStartedActivity.action)

        // Denies the write-settings app-op, so the hotspot widget has to send the user to the
        // manage-write-settings screen.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        choose(activity, 2, "Widgets")
        clickRow("Wifi Hotspot On")
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Silent and Flash Light each show an explanation dialog; only the opening words of its
        // message are matched.
        for ((name, prompt) in listOf("Silent" to "To make phone Silent", "Flash Light" to "To make Flash Light")) {
            choose(activity, 3, "Widgets")
            clickRow(name)
            assertTrue(latestDialog().findViewById<TextView>(android.R.id.message)!!.text.startsWith(prompt))
        }
    }

    @Test
    fun assignAPickedContact() {
        // The picker starts only when READ_CONTACTS is granted; the next test covers the case
        // where it is not.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val activity = open()
        choose(activity, 6, "Contacts")
        // Expects a pick from the contacts list for a result, then returns contact 7's URI as a
        // successful result.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.data)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(contact))
        val pad = Utils.getPads()[6]!!
        // Type, id, name and number must all come from the provider's row for id 7.
        assertEquals(listOf("contacts", "7", "Ada Lovelace", "5551234"), listOf(pad.type, pad.cId, pad.cName, pad.cNumber))
        // Only membership in contact_background_color is checked, because the test does not pin
        // which entry is used.
        assertTrue(activity.resources.getIntArray(R.array.contact_background_color).contains(pad.cColor))
        // The contact's photo bytes are expected in the cache directory as FILE_PREFIX followed by
        // the id.
        assertTrue(File(activity.cacheDir, ContactManager.FILE_PREFIX + "7").exists())
    }

    @Test
    fun aContactPickNeedsThePermissionAndACancelledOneStoresNothing() {
        val activity = open()
        choose(activity, 6, "Contacts")
        // Without the permission nothing is started; a dialog explains why contacts access is
        // needed.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(latestDialog().findViewById<TextView>(android.R.id.message)!!.text.startsWith("To add Contact"))

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        choose(activity, 6, "Contacts")
        val pick = shadowOf(activity).nextStartedActivityForResult
        // A cancelled pick with no data must leave slot 6 empty.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertNull(Utils.getPads()[6])
    }

    @Test
    fun removeClearsTheSlot() {
        Utils.savePads(2, SelectedItem("widgets").also { it.icon = R.drawable.ic_flash })
        val activity = open()
        // Tapping an assigned slot opens a dialog whose negative button removes the pad.
        // Afterwards the slot shows ic_home and a service start is recorded.
        activity.slot(2).performClick()
        idle()
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(Utils.getPads()[2])
        assertEquals(R.drawable.ic_home, resourceOf(activity.slot(2)))
        assertNotEquals(null, shadowOf(app).nextStartedService)
    }
}
