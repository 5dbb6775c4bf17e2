/*
 * Wraps DevicePolicyManager for the PolicyAdmin receiver. isAdminActive checks whether that
 * receiver holds admin rights, initAdmin opens the system screen where the user grants them, and
 * removeFromDeviceAdmin revokes them. Each call builds the same ComponentName from the given
 * context, so this nested class name is what identifies the admin.
 */
package com.elvarel.launcher;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * This app's device admin, used to lock the screen.
 */
public class MyPolicy {

    private final Context context;

    public MyPolicy(Context context) {
        this.context = context;
    }

    public boolean isAdminActive() {
        return getDevicePolicyManager(context).isAdminActive(getAdmin(context));
    }

    /**
     * Opens the system screen that asks the user to make this app a device admin.
     */
    public void initAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdmin(context));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Lets the Lock Screen widget turn the screen off.");
        context.startActivity(intent);
    }

    public static void removeFromDeviceAdmin(Context context) {
        getDevicePolicyManager(context).removeActiveAdmin(getAdmin(context));
    }

    private static DevicePolicyManager getDevicePolicyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private static ComponentName getAdmin(Context context) {
        return new ComponentName(context, PolicyAdmin.class);
    }

    /**
     * Empty body: the receiver only has to exist as a DeviceAdminReceiver so the system can grant
     * rights to it. All handling is the base-class default.
     */
    public static class PolicyAdmin extends DeviceAdminReceiver {
    }
}
