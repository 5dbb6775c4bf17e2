/*
 * Lets the user fill a grid of pad slots with a quick-setting widget, an installed app or a
 * contact. Each slot is an ImageView child of one ConstraintLayout, and each choice is saved
 * through Utils under the slot's numeric tag. onCreate redraws the saved slots. Tapping a slot
 * calls imageClick, which opens a chooser dialog; the choice comes back through the OnItemSelected
 * callback, which draws the icon, saves the pad and starts SwipeLauncherService. Picking a contact
 * spans pickContact and onActivityResult, which pass the callback along in a field, and some
 * widget choices raise permission prompts.
 */
package com.elvarel.launcher.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.elvarel.launcher.GlideApp
import com.elvarel.launcher.MyPolicy
import com.elvarel.launcher.R
import com.elvarel.launcher.SwipeLauncherService
import com.elvarel.launcher.dialog.ChooserAdapter
import com.elvarel.launcher.dialog.WidgetDialog
import com.elvarel.launcher.extension.appToast
import com.elvarel.launcher.extension.random
import com.elvarel.launcher.model.ChooserItem
import com.elvarel.launcher.model.SelectedItem
import com.elvarel.launcher.pref.KotlinPrefs
import com.elvarel.launcher.utils.ContactManager
import com.elvarel.launcher.utils.Utils
import com.amulyakhare.textdrawable.TextDrawable
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import java.io.File

class PadActivity : AppCompatActivity() {

    /**
     * listChooser is shared by every instance, so add() clears it before filling it, and
     * constructing the activity again never duplicates the three entries.
     */
    companion object {
        /**
         * These codes tie each request to its answer: PICK_CONTACT_REQUEST goes to
         * onActivityResult, and CONTACT_REQUEST and CAMERA_REQUEST go to permission requests.
         */
        const val PICK_CONTACT_REQUEST = 107
        const val CAMERA_REQUEST = 105
        const val CONTACT_REQUEST = 106
        val listChooser = ArrayList<ChooserItem>()

        fun add() {
            listChooser.clear()
            // Each top-level entry carries WIDGETS.NONE as its identity, so none of them matches a
            // specific widget branch in imageClick.
            listChooser.add(ChooserItem("Applications", R.drawable.ic_app, WidgetDialog.WIDGETS.NONE.ordinal))
            listChooser.add(ChooserItem("Widgets", R.drawable.ic_shortcut, WidgetDialog.WIDGETS.NONE.ordinal))
            listChooser.add(ChooserItem("Contacts", R.drawable.ic_contacts, WidgetDialog.WIDGETS.NONE.ordinal))
        }
    }

    /**
     * Runs for each new instance and refills the shared chooser list before any dialog can read
     * it.
     */
    init {
        add()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad)

        val constraintParent = findViewById<ConstraintLayout>(R.id.constraintParent)
        val list = Utils.getPads()
        // Every child must have a tag that parses to an Int; a child with a missing or non-numeric
        // tag throws NumberFormatException from toInt().
        for (i in 0..constraintParent.childCount - 1) {
            val view = constraintParent.getChildAt(i)
            val tag = view.tag.toString().toInt()
            val item = list[tag]
            // Empty or hidden slots keep whatever image the layout gives them.
            if (item == null || item.hidden) {
                continue
            }
            // These type strings must match the ones imageClick handles and the "contacts" type
            // that onActivityResult builds.
            when (item.type) {
                "widgets" -> (view as ImageView).setImageResource(item.icon!!)

                "app" -> {
                    // When this yields null, the slot keeps its layout image.
                    val applicationInfo = Utils.getAppInfoFromPackage(this, item.packageName)
                    applicationInfo?.let {
                        (view as ImageView).setImageDrawable(it.loadIcon(packageManager))
                    }
                }
                "contacts" -> {
                    // The contact photo is looked up as a cache file named from
                    // ContactManager.FILE_PREFIX plus the contact id.
                    val file = File(cacheDir, ContactManager.FILE_PREFIX + item.cId)
                    // If the file is missing or fails to load, Glide shows the error drawable
                    // instead: the contact's initials in bold white on a rounded rectangle in
                    // cColor, with the corner radius taken from Utils.getDimen(25, this).
                    GlideApp.with(this).load(file)
                            .apply(RequestOptions.circleCropTransform())
                            .error(TextDrawable.builder().beginConfig().bold().textColor(Color.WHITE).toUpperCase().endConfig().buildRoundRect(Utils.getLetters(item.cName), item.cColor, Utils.getDimen(25, this)))
                            .into(view as ImageView)
                }
            }
        }
    }

    /**
     * v must be one of the slot ImageViews with a numeric tag; the tag is the key that is saved
     * and removed.
     */
    fun imageClick(v: View) {
        openChooserDialog(v as ImageView, object : OnItemSelected {
            override fun onItemSelected(item: SelectedItem?) {
                if (item == null) return
                // Stays true for the three known types, so the service is started only after a
                // widget, app or contact branch has run.
                var isServiceUpdate = true
                when (item.type) {
                    "widgets" -> {
                        v.setImageResource(item.icon!!)
                        // The choice is saved before any permission prompt, so it stays saved even
                        // if the user later declines that permission.
                        Utils.savePads(v.tag.toString().toInt(), item)
                        // when takes the first matching identity; widget identities not listed
                        // here need no extra permission.
                        when {
                            item.identity == WidgetDialog.WIDGETS.LOCK_SCREEN.ordinal -> adminPopup()
                            item.identity == WidgetDialog.WIDGETS.HOTSPOT_ON.ordinal || item.identity == WidgetDialog.WIDGETS.HOTSPOT_OFF.ordinal ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this@PadActivity)) {
                                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    startActivity(intent)
                                }
                            item.identity == WidgetDialog.WIDGETS.RINGER_NORMAL.ordinal || item.identity == WidgetDialog.WIDGETS.RINGER_SILENT.ordinal ->
                                checkDNDPermission()
                            item.identity == WidgetDialog.WIDGETS.FLASH_LIGHT.ordinal -> checkCameraPermission()
                        }
                    }
                    "app" -> {
                        val applicationInfo = Utils.getAppInfoFromPackage(this@PadActivity, item.packageName)
                        // The pad is drawn and saved only when the package resolves to app info;
                        // an unresolved package leaves the slot as it was.
                        applicationInfo?.let {
                            v.setImageDrawable(it.loadIcon(packageManager))
                            Utils.savePads(v.tag.toString().toInt(), item)
                        }
                    }
                    "contacts" -> {
                        val file = File(cacheDir, ContactManager.FILE_PREFIX + item.cId)
                        GlideApp.with(this@PadActivity).load(file)
                                .apply(RequestOptions.circleCropTransform())
                                .error(TextDrawable.builder().beginConfig().bold().textColor(Color.WHITE).toUpperCase().endConfig().buildRoundRect(Utils.getLetters(item.cName), item.cColor, Utils.getDimen(25, this@PadActivity)))
                                .into(v)
                        // Saved whether or not the photo loads, since the error drawable covers a
                        // missing photo.
                        Utils.savePads(v.tag.toString().toInt(), item)
                    }
                    else -> isServiceUpdate = false
                }
                if (isServiceUpdate) {
                    SwipeLauncherService.startService(applicationContext)
                }
            }
        })
    }

    /**
     * Explains why device admin is needed first; only PROCEED goes on to checkDeviceAdmin.
     */
    private fun adminPopup() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Bind Device Admin Permission")
        var message = "To make screen On and Off, this app uses the Device Administrator permission. "
        message += "Please give permission to use screen On and Off feature. You can turn off Device Admin Permission from application anytime."
        message += "\nDo you want to proceed?"
        builder.setMessage(message)
        builder.setPositiveButton("PROCEED") { dialog, which ->
            checkDeviceAdmin()
            dialog.cancel()
        }
        builder.setNegativeButton("CANCEL") { dialog, which ->
            Toast.makeText(this@PadActivity, "This feature will not work until you grant permission", Toast.LENGTH_LONG).show()
            dialog.cancel()
        }

        builder.create().show()
    }

    /**
     * The system permission request is made only after the user taps GIVE, and only on API 23 and
     * up.
     */
    private fun checkCameraPermission() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Permission Required")
        var message = "To make Flash Light on and off, we require Camera permission to be granted. "
        message += "Please give permission to use these features."
        builder.setMessage(message)
        builder.setPositiveButton("GIVE") { dialog, which ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this@PadActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this@PadActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), CAMERA_REQUEST)
                }
            }
            dialog.cancel()
        }
        builder.setNegativeButton("CANCEL") { dialog, which ->
            Toast.makeText(this@PadActivity, "This feature will not work until you grant permission", Toast.LENGTH_LONG).show()
            dialog.cancel()
        }
        builder.create().show()
    }

    /**
     * The callback is stored before the picker starts because the picked contact only comes back
     * later, in onActivityResult.
     */
    fun pickContact(onItemSelected: OnItemSelected) {
        itemSelected = onItemSelected
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        startActivityForResult(intent, PICK_CONTACT_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled pick, or one with no stored callback, leaves the slot unchanged.
            PICK_CONTACT_REQUEST -> if (resultCode == RESULT_OK) {
                itemSelected?.let {
                    val item = SelectedItem("contacts")
                    item.cId = ContactManager.retrieveContactID(this, data?.data)
                    item.cName = ContactManager.getContactName(this, data?.data)
                    item.cNumber = ContactManager.retrieveContactNumber(this, data?.data)
                    ContactManager.retrieveContactPhoto(this, data?.data)
                    // The background color for the initials fallback is picked at random from
                    // contact_background_color and stored on the item, so it stays the same after
                    // the pad is saved.
                    item.cColor = this@PadActivity.resources.getIntArray(R.array.contact_background_color).get(IntRange(0, this@PadActivity.resources.getIntArray(R.array.contact_background_color).size).random())
                    // This goes back into imageClick's "contacts" branch, which draws the slot,
                    // saves the pad and starts the service.
                    itemSelected?.onItemSelected(item)
                }
            }
        }
    }

    /**
     * Only CONTACT_REQUEST gets feedback here; the result for any other request code is passed to
     * super and then dropped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CONTACT_REQUEST -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    appToast("You can now add Contacts")
                } else {
                    appToast("Contact permission denied")
                    appToast("You can not able to add Contacts")
                }
                return
            }
        }
    }

    /**
     * When Utils reports the permission as granted, nothing happens. Otherwise the dialog sends
     * the user to the notification policy access settings, and no result is awaited from that
     * screen.
     */
    private fun checkDNDPermission() {
        if (Utils.checkDNDPermission(this)) {

        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Permission Required")
            var message = "To make phone Silent, Ringer and Vibrate, we require the permission to be granted. "
            message += "Please give permission to use these features."
            builder.setMessage(message)
            builder.setPositiveButton("GIVE") { dialog, which ->
                val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                startActivity(intent)
                dialog.cancel()
            }
            builder.setNegativeButton("CANCEL") { dialog, which ->
                Toast.makeText(this@PadActivity, "This feature will not work until you grant permission", Toast.LENGTH_LONG).show()
                dialog.cancel()
            }
            builder.create().show()
        }
    }

    /**
     * Returns true only when contacts can be read right now, including on devices below API 23,
     * where permissions are granted at install. It returns false after showing the dialog, so the
     * caller must let the user try again once the permission is granted.
     */
    fun checkContactPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Permission Required")
            var message = "To add Contact, we require the permission to be granted. "
            message += "Please give permission to use these features."
            builder.setMessage(message)
            builder.setPositiveButton("GIVE") { dialog, which ->
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE), CONTACT_REQUEST)
                dialog.cancel()
            }
            builder.setNegativeButton("CANCEL") { dialog, which ->
                appToast("This feature will not work until you grant permission")
                dialog.cancel()
            }
            builder.create().show()
            return false
        }
        return true
    }

    /**
     * Holds the callback between pickContact and onActivityResult. It is never cleared, so each
     * new pick replaces it.
     */
    private var itemSelected: OnItemSelected? = null

    /**
     * initAdmin is called only when the admin is not already active, so choosing LOCK_SCREEN twice
     * does not ask again.
     */
    private fun checkDeviceAdmin() {
        val policy = MyPolicy(this)
        if (policy.isAdminActive()) {
        } else {
            policy.initAdmin()
        }
    }

    /**
     * The positive button is labelled CANCEL and the negative one REMOVE. REMOVE deletes the saved
     * pad for this slot's tag, shows ic_home again and starts the service, as a new choice would.
     */
    private fun openChooserDialog(view: ImageView, onItemSelected: OnItemSelected) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Choose Item")

        val layoutInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = layoutInflater.inflate(R.layout.dialog_apps, null)
        builder.setView(v)
        val recyclerView = v.findViewById<RecyclerView>(R.id.recyclerView)
        // The chooser shows its entries in two columns.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        val adapter = ChooserAdapter(this, listChooser)
        adapter.setItemSelected(onItemSelected)
        builder.setPositiveButton("CANCEL") { dialog, which -> dialog.cancel() }
        builder.setNegativeButton("REMOVE") { dialog, which ->
            Utils.removePads(view.tag.toString().toInt())
            view.setImageDrawable(null)
            view.setImageResource(R.drawable.ic_home)
            SwipeLauncherService.startService(applicationContext)
            dialog.cancel()
        }
        val dialog = builder.create()
        // The dialog is built before it is handed to the adapter, and the adapter is attached to
        // the RecyclerView only after that.
        adapter.setDialog(dialog)
        recyclerView.adapter = adapter
        dialog.show()
    }

    override fun onBackPressed() {
        // Show an interstitial at most once every five minutes
        if (System.currentTimeMillis() - KotlinPrefs.AD_INT_LOAD > 300000) {
            // Example: if the last ad was shown at time t, a back press at t plus 200000 ms loads
            // nothing, while one at t plus 300001 ms loads an ad. super.onBackPressed still runs
            // at once, and the ad loads in the background.
            loadInterstitial(true)
        }
        super.onBackPressed()
    }

    /**
     * A new InterstitialAd is built on each call. show decides whether it is shown as soon as it
     * loads.
     */
    private fun loadInterstitial(show: Boolean) {
        val ad = InterstitialAd(this)
        ad.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
        ad.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                if (show) {
                    ad.show()
                    // The timestamp is updated only when an ad is actually shown, so an ad that
                    // fails to load does not start the five-minute wait.
                    KotlinPrefs.AD_INT_LOAD = System.currentTimeMillis()
                }
            }
        })
        ad.loadAd(AdRequest.Builder().build())
    }

    /**
     * Receives the chooser's result; imageClick ignores a null item.
     */
    interface OnItemSelected {
        fun onItemSelected(item: SelectedItem?)
    }

}
