/*
 * Asks the user to confirm a call to the number passed in the "number" extra. Either button
 * finishes the activity. The dialog is not cancelable, so Back or an outside touch cannot dismiss
 * it without a choice.
 */
package com.elvarel.launcher.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.elvarel.launcher.R

class CallConfirmActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_confirm)
    }


    /**
     * Kept so onStop can dismiss the dialog; each onStart replaces it with a new one.
     */
    private var dialog: AlertDialog? = null

    override fun onStart() {
        super.onStart()
        // Read in onStart, so the dialog is shown again each time the activity becomes visible;
        // onStop dismisses the one shown before.
        val number = intent.getStringExtra("number")

        dialog = AlertDialog.Builder(this)
                .setTitle("Call")
                .setMessage("Are you sure you want to call?")
                .setCancelable(false)
                .setPositiveButton("CALL"){ dialogInterface: DialogInterface, i: Int ->

                    val intentCall = Intent(Intent.ACTION_CALL)
                    // The !! throws only when CALL is pressed and the extra was missing.
                    intentCall.data = Uri.parse("tel:"+number!!)
                    // Without CALL_PHONE permission, the call is skipped with no message, but the
                    // activity still finishes.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                        startActivity(intentCall)
                    }
                    finish()
                }

                .setNegativeButton("CANCEL", fun(dialogInterface: DialogInterface, i: Int){
                    finish()
                }).show()


    }

    override fun onStop() {
        super.onStop()
        dialog?.dismiss()
    }
}
