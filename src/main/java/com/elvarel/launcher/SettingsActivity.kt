/*
 * Lets the user grant overlay permission and an accessibility setting, and continues to
 * MainActivity only once overlay permission is held. Each switch mirrors the current state.
 * Checking a switch that is off opens the matching system screen under its own request code.
 * onActivityResult then re-reads that state into the switch.
 */
package com.elvarel.launcher

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.widget.Button
import android.widget.Toast
import com.elvarel.launcher.utils.Utils

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val swtOver = findViewById <SwitchCompat>(R.id.switchDrawing)
        // Set before the listeners are attached, so restoring the initial state opens no settings
        // screen.
        swtOver.isChecked = Utils.checkOverlayPermission(this)
        val swtAcc = findViewById <SwitchCompat>(R.id.switchAccessibility)
        swtAcc.isChecked = Utils.isAccessibilitySettingsOn(this)


        // Acts only on a change to checked while the permission is absent, so a reset to false
        // from onActivityResult passes through harmlessly.
        swtOver.setOnCheckedChangeListener{_, isChecked ->
            if(isChecked && !Utils.checkOverlayPermission(this)){
                openOverlaySettings()
            }
        }
        swtAcc.setOnCheckedChangeListener{_, isChecked ->
            if(isChecked && !Utils.isAccessibilitySettingsOn(this)){
                startActivityForResult(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQ_SETTINGS_ACCESSIBILITY)
            }
        }

        findViewById <Button>(R.id.btnDone).setOnClickListener {
            // The accessibility state does not block this button; only overlay permission does.
            if (Utils.checkOverlayPermission(this)){
                startActivity(Intent(this, MainActivity::class.java))
                this@SettingsActivity.finish()
            }else{
                Toast.makeText(this, "Please enable permissions", Toast.LENGTH_SHORT).show()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == REQ_SETTINGS_OVERLAY){
            val swtOver = findViewById <SwitchCompat>(R.id.switchDrawing)
            swtOver.isChecked = Utils.checkOverlayPermission(this)
        }else if(requestCode == REQ_SETTINGS_ACCESSIBILITY){
            val swtAcc = findViewById <SwitchCompat>(R.id.switchAccessibility)
            swtAcc.isChecked = Utils.isAccessibilitySettingsOn(this)
        }

    }

    /**
     * On API 23 and above, the package: URI opens the overlay screen for this app; older versions
     * open nothing.
     */
    private fun openOverlaySettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            startActivityForResult(intent, REQ_SETTINGS_OVERLAY)
        }
    }

    /**
     * onActivityResult uses these codes to tell which settings screen returned.
     */
    companion object {
        val REQ_SETTINGS_OVERLAY = 501
        val REQ_SETTINGS_ACCESSIBILITY = 502

    }
}
