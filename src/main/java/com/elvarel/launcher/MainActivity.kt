/*
 * Settings screen for a swipe launcher service. It loads KotlinPrefs flags into checkboxes, a seek
 * bar and a color swatch, saves user changes back to KotlinPrefs, and sends transparency and color
 * changes straight to SwipeLauncherService. On Android M and above, each onResume sends the user
 * to the overlay-permission page until it is granted; overlaySettingsOpen and onActivityResult
 * keep that page from opening twice. A chain of tap-target prompts tours the controls on first
 * launch and from the help menu. A banner ad loads on create and an interstitial is preloaded for
 * the first back press, after which the next back press exits.
 */
package com.elvarel.launcher

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.Toast

import cn.refactor.library.SmoothCheckBox

import com.elvarel.launcher.activity.PadActivity
import com.elvarel.launcher.firebase.FirebaseSchedule
import com.elvarel.launcher.pref.KotlinPrefs
import com.elvarel.launcher.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.thebluealliance.spectrum.SpectrumDialog

import kotlinx.android.synthetic.main.activity_main.*

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

class MainActivity : AppCompatActivity() {

    /**
     * Set true by the first back press and never reset, so every later back press finishes the
     * activity.
     */
    private var back:Boolean=false

    companion object {

        val MIN_SIZE = 20

        /**
         * Request code that links the overlay-settings launch in checkPermission to its result in
         * onActivityResult.
         */
        val REQ_SETTINGS = 100

        val TAG = "MainActivity.java"


        /**
         * Builds a plain-text share with the app name as subject and a store link made from
         * packageName; the chooser lets the user pick the target app.
         */
        fun shareApplication(ctx: Context) {
            try {
                val i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                i.putExtra(Intent.EXTRA_SUBJECT,
                        ctx.getString(R.string.app_name))
                i.putExtra(Intent.EXTRA_TEXT,
                        "\n" + "Recommend this application"
                                + "\n\n"
                                + "https://play.google.com/store/apps/details?id="
                                + ctx.packageName + " \n\n")
                ctx.startActivity(Intent.createChooser(i, "Choose one"))
            } catch (e: Exception) {
            }

        }

        /**
         * Opens this package's page through the market: scheme.
         */
        fun rateUs(ctx: Context) {
            try {
                // If no app handles market: URIs, startActivity throws ActivityNotFoundException,
                // which is caught, so nothing opens.
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.packageName)))
            } catch (e: ActivityNotFoundException) {
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //initialize all views
        chkSwipeNavigation!!.setChecked(KotlinPrefs.IS_SWIPE)
        // The listener is attached after the saved state is restored, so that restore does not
        // write the preference again or restart the service.
        chkSwipeNavigation!!.setOnCheckedChangeListener(object : SmoothCheckBox.OnCheckedChangeListener {
            override fun onCheckedChanged(checkBox: SmoothCheckBox?, isChecked: Boolean) {
                onClickCheckBox(checkBox!!)
            }

        })


        // These four corner boxes get no listener here; onClickCheckBox maps their ids to the
        // matching KotlinPrefs flags.
        chkRT!!.setChecked(KotlinPrefs.IS_RT)
        chkRB!!.setChecked(KotlinPrefs.IS_RB)
        chkLT!!.setChecked(KotlinPrefs.IS_LT)
        chkLB!!.setChecked(KotlinPrefs.IS_LB)

        if (!KotlinPrefs.IS_HINT_SHOWN) {
            // The flag is saved before the tour starts, so the tour runs once even if the user
            // leaves partway through; the help menu can replay it.
            KotlinPrefs.IS_HINT_SHOWN = true
            showNavFloatingHint(chkSwipeNavigation!!)
        }

        // Scheduling happens only when swipe is enabled at creation time.
        if (KotlinPrefs.IS_SWIPE)
            FirebaseSchedule.scheduleJobDispatcher(applicationContext)

        txtIssues!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showHint()
            }

        })
        linearOpenPad!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, PadActivity::class.java))
            }
        })

        txtDisableAdmin!!.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    // The toast appears only if removeFromDeviceAdmin returns without throwing.
                    MyPolicy.removeFromDeviceAdmin(this@MainActivity)
                    Toast.makeText(this@MainActivity, "Device admin disabled", Toast.LENGTH_SHORT).show()
                } catch (e: java.lang.Exception) {

                }
            }

        })


        // A_swipe is stored as a fraction and the bar works in percent: 0.46 gives progress 46,
        // and toInt truncates, so 0.465 also gives 46.
        seekBarSizeSwipe!!.progress = (KotlinPrefs.A_swipe * 100).toInt()
        seekBarSizeSwipe!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The raw progress goes to the service on every change; fromUser is not checked,
                // so changes set from code, such as the reset, are sent too.
                SwipeLauncherService.sendSwipeButtonTransparency(seekBar?.context, progress)
            }

        })

        Utils.setViewBackgroundColor(imgSwipeColor!!, KotlinPrefs.C_swipe, Color.BLACK)
        imgSwipeColor!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog opens with the saved swipe color already selected; the "swipe" type
                // sends the chosen color to the service.
                openColorDialog("swipe", v, KotlinPrefs.C_swipe)
            }

        })

        if (KotlinPrefs.IS_SWIPE)
            // The service starts here only if swipe is enabled; toggling the switch later starts
            // it through onClickCheckBox.
            SwipeLauncherService.startService(applicationContext)

        loadBanner()
        // Preloads with show=false so the ad is ready but not shown until back is pressed.
        loadInterstitial(false)



    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Each handled item returns true; any other id falls through to super.
            shareApplication(this)
            return true
        } else if (id == R.id.action_uninstall) {
            uninstall()
            return true
        } else if (id == R.id.action_about_us) {
            rateUs(this)
            return true
        } else if (id == R.id.action_help) {
            // Replays the tour from its first prompt, whatever IS_HINT_SHOWN holds.
            showNavFloatingHint(chkSwipeNavigation!!)
            return true
        } else if (id == R.id.action_privacy) {
            privacyPolicy()
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onResume() {
        super.onResume()
        // Checked on every resume, so returning from the settings page without granting the
        // permission sends the user back there.
        checkPermission()
    }

    /**
     * True while the overlay settings page is believed to be open, so that checkPermission
     * launches it at most once at a time.
     */
    private var overlaySettingsOpen = false

    //check permission
    private fun checkPermission():Boolean{
        // canDrawOverlays exists only from API 23; on older versions the check is skipped and the
        // method reports true.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(applicationContext)){
                // Settings returns through onActivityResult with REQ_SETTINGS, which opens it again
                // until the permission is granted; the onResume that follows finds it open.
                if(!overlaySettingsOpen)
                    // The package: URI opens the overlay page for this app rather than the general
                    // list.
                    startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+packageName)), REQ_SETTINGS)
                overlaySettingsOpen = true
                return false
            }
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==REQ_SETTINGS){
            // Cleared before checkPermission runs again, so a permission that is still missing
            // starts the settings page once more.
            overlaySettingsOpen = false
            if(!checkPermission())
                return
        }
    }

    fun onClickCheckBox(v:View){
        // Handles both plain CheckBox and SmoothCheckBox views; any other view counts as
        // unchecked.
        val isChecked =
        when(v){
            is CheckBox->v.isChecked
            is SmoothCheckBox->v.isChecked
            else->false
        }

        var needRestart = false
        when(v.id){
            // Toggling the switch saves IS_SWIPE first, then starts the service on both check and
            // uncheck, so the service starts with the new value already saved.
            R.id.chkSwipeNavigation->{KotlinPrefs.IS_SWIPE =isChecked
            needRestart = true}
        }
        when(v.id){
            // Corner boxes only save their flag and do not contact the service.
            R.id.chkRB->KotlinPrefs.IS_RB=isChecked
            R.id.chkRT->KotlinPrefs.IS_RT=isChecked
            R.id.chkLB->KotlinPrefs.IS_LB=isChecked
            R.id.chkLT->KotlinPrefs.IS_LT=isChecked
        }

        if(needRestart)
            SwipeLauncherService.startService(applicationContext)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Asks the service to tear down through a start intent that carries type "destroy"; the
        // service decides what that means.
        val i = Intent(applicationContext, SwipeLauncherService::class.java)
        i.putExtra("type", "destroy")
        startService(i)
    }


    fun onClickReset(v: View) {
        when(v.id) {
            R.id.txtResetDefaultSwipe -> {
                // Moving the bar also fires its change listener, which sends the value to the
                // service.
                seekBarSizeSwipe!!.progress = 46


                // Resets to 46 percent: 46/100 = 0.46, which is above the 0.1 floor, so A_swipe
                // becomes 0.46; any value under 0.1 would be raised to 0.1.
                var f = (46 / 100f)
                if (f < 0.1f)
                    f = 0.1f

                KotlinPrefs.A_swipe = f
                SwipeLauncherService.sendSwipeButtonTransparency(v.context, 46)
            }
        }
    }


    /**
     * Only the swipe color uses this dialog today; defaultColor preselects a swatch, and when it
     * is null the dialog opens with no preset.
     */
    private fun openColorDialog(type: String, v: View, defaultColor: Int? = null) {
        val dialog = SpectrumDialog.Builder(this).apply {
            setColors(R.array.demo_colors)
            // The dialog stays open after a swatch is tapped, so the user confirms with OK.
            setDismissOnColorSelected(false)
            setOutlineWidth(2)
            setFixedColumnCount(5)
            setPositiveButtonText("OK")
            if (defaultColor != null) {
                setSelectedColor(defaultColor)
            }

            setOnColorSelectedListener(object : SpectrumDialog.OnColorSelectedListener {
                override fun onColorSelected(positiveResult: Boolean, color: Int) {
                    Log.i(TAG, "color->" + color)
                    Utils.setViewBackgroundColor(v, color, Color.BLACK)
                    // Every type recolors the tapped view; only "swipe" also sends the color to
                    // the service.
                    if (type == "swipe") {
                        SwipeLauncherService.sendSwipeButtonSrcColor(this@MainActivity, color)
                    }
                }
            })

        }
        dialog.build().show(supportFragmentManager, "color_dialog")
    }


    /**
     * Null until the first loadInterstitial call; replaced by a new instance whenever the current
     * one has not finished loading.
     */
    private var mInterstitialAd:InterstitialAd?=null
    private fun loadBanner(){
        adView!!.loadAd(AdRequest.Builder().build())
    }

    /**
     * With show=true the ad is shown as soon as it is ready: if the current ad is already loaded
     * it is shown through load(); otherwise a new ad is requested and its onAdLoaded calls load().
     */
    private fun loadInterstitial(show:Boolean){
        // A request that is still in flight is dropped along with its listener, so only the newest
        // show flag counts.
        if(mInterstitialAd==null || !mInterstitialAd!!.isLoaded) {
            mInterstitialAd = InterstitialAd(this)
            mInterstitialAd!!.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

            mInterstitialAd!!.adListener = (object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The listener keeps the show value from the call that created it, so the
                    // onCreate preload never shows an ad.
                    if(show)
                        load()
                }
            })
            mInterstitialAd!!.loadAd(AdRequest.Builder().build())
        }
        else
            load()
    }

    /**
     * This assumes mInterstitialAd is non-null; it is reached only after loadInterstitial has
     * assigned it.
     */
    private fun load(){
        // When not yet loaded, this hands off to loadInterstitial(true), whose onAdLoaded comes
        // back here once the ad is loaded and shows it.
        if(mInterstitialAd!!.isLoaded)
            mInterstitialAd!!.show()
        else loadInterstitial(true)
    }


    override fun onBackPressed() {
        // First press warns with a toast and tries to show the interstitial; the second press
        // exits.
        if(!back){
            back=true
            Toast.makeText(this,"Press back again",Toast.LENGTH_SHORT).show()
            loadInterstitial(true)
        }
        else
            super.onBackPressed()
    }




    private fun showHint(){
        val builder = AlertDialog.Builder(this)
        builder.apply {
            setTitle("Help!")
            setMessage("If you face any difficulties then follow the steps, Clear Application Data from application settings and restart application. If still have issue then uninstall and re-install using play store.\nWrite us if you have any trouble. You can find developer email at play store. Thanks and Enjoy the day.")
            setPositiveButton("OK",object :DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                }

            })

            // The neutral button opens the store page through rateUs.
            setNeutralButton("EMAIL", object:DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    rateUs(this@MainActivity)
                }

            })
            setNegativeButton("CANCEL", object:DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    dialog!!.dismiss()
                }

            })
        }
        val dialog =builder.create()
        dialog.show()
    }

    private fun privacyPolicy(){
        // Opens the privacy document in whatever app handles the link.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/s/privacy/swipe_launcher.docx?dl=0")))
    }

    private fun checkDeviceAdmin(){
        val policy=MyPolicy(this)
        if(policy.isAdminActive)
            return
        policy.initAdmin()
    }

    private fun uninstall(){
        try {
            // Android does not uninstall an app that is still an active device admin, so admin is
            // removed first; an exception is ignored and the uninstall prompt still opens.
            MyPolicy.removeFromDeviceAdmin(this)
        }
        catch(e:Exception){}
        val packageURI = Uri.parse("package:" + packageName)
        val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
        startActivity(uninstallIntent)
    }



    /**
     * This is the first step of the tour. When a prompt is tapped or dismissed, it opens the next
     * one: swipe toggle, pad, corner checkbox, then the how-it-works prompt.
     */
    private fun showNavFloatingHint(v:View){
        MaterialTapTargetPrompt.Builder(this)
                .setTarget(v)
                .setPrimaryText("Enable/Disable Swipe Launcher")
                .setSecondaryText("Click to enable or disable Swipe Launcher.")
                .setPromptStateChangeListener(object : MaterialTapTargetPrompt.PromptStateChangeListener{
                    override fun onPromptStateChanged(prompt: MaterialTapTargetPrompt, state: Int) {
                        when(state){
                            // Either tapping the target or dismissing the prompt moves the tour
                            // on, so skipping a step still shows the rest.
                            MaterialTapTargetPrompt.STATE_FOCAL_PRESSED, MaterialTapTargetPrompt.STATE_DISMISSED->
                                showFloatingHint()
                        }
                    }

                })
                .show()
    }

    private fun showFloatingHint(){
        MaterialTapTargetPrompt.Builder(this)
                .setTarget(imgSwipePad!!)
                .setPrimaryText("Swipe Launcher Pad")
                .setSecondaryText("Add Applications, Contacts and Widgets to Swipe Launcher.")
                .setPromptStateChangeListener(object : MaterialTapTargetPrompt.PromptStateChangeListener{
                    override fun onPromptStateChanged(prompt: MaterialTapTargetPrompt, state: Int) {
                        when(state){
                            MaterialTapTargetPrompt.STATE_FOCAL_PRESSED, MaterialTapTargetPrompt.STATE_DISMISSED->
                                showFloatingHintBack()
                        }
                    }

                })
                .show()
    }

    private fun showFloatingHintBack(){
        MaterialTapTargetPrompt.Builder(this)
                .setTarget(chkRT!!)
                .setPrimaryText("Swipe Direction")
                .setSecondaryText("Set swipe direction to swipe from top-right, top-left, bottom-right and bottom-left.")
                .setPromptStateChangeListener(object : MaterialTapTargetPrompt.PromptStateChangeListener{
                    override fun onPromptStateChanged(prompt: MaterialTapTargetPrompt, state: Int) {
                        when(state){
                            MaterialTapTargetPrompt.STATE_FOCAL_PRESSED, MaterialTapTargetPrompt.STATE_DISMISSED->
                                showFloatingWorks()
                        }
                    }

                })
                .show()
    }

    private fun showFloatingWorks(){
        MaterialTapTargetPrompt.Builder(this)
                .setTarget(0f,100f)
                .setPrimaryText("How Launcher Works")
                .setSecondaryText("Swipe from Green Bar to launch apps, widgets and contacts. Click on green strip, move you finger on screen. You will see the launcher. Note that Green Bar will be present invisible at its position after you exit from this application." )
                .setPromptStateChangeListener(object : MaterialTapTargetPrompt.PromptStateChangeListener{
                    // The listener does nothing, so the tour ends here.
                    override fun onPromptStateChanged(prompt: MaterialTapTargetPrompt, state: Int) {

                    }

                })
                .show()
    }
}
