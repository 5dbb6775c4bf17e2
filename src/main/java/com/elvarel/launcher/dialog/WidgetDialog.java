/*
 * Shows a dialog with a two-column grid of a fixed set of built-in widget actions and reports the
 * chosen one through a PadActivity.OnItemSelected callback. show() builds the list from getList()
 * and wraps it in a WidgetAdapter. It gives that adapter both the callback and the dialog, so a
 * pick closes the dialog. Each entry's identity is the ordinal of its WIDGETS constant, so that
 * enum fixes the numbers that selected items carry.
 */
package com.elvarel.launcher.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.elvarel.launcher.R;
import com.elvarel.launcher.activity.PadActivity;
import com.elvarel.launcher.model.ChooserItem;

import java.util.ArrayList;

public class WidgetDialog {

    private Context              context;
    private PadActivity.OnItemSelected onItemSelected;

    WidgetDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds a new dialog and list on every call; the callback must be set before this, because it
     * is copied into the adapter here.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Widgets");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View                 view         = inflater.inflate(R.layout.dialog_apps, null);
        builder.setView(view);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        // The positive button is labelled CANCEL and only dismisses, so closing without a pick
        // sends nothing to the callback.
        builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Created before the adapter so the adapter can be handed the dialog and close it after a
        // pick.
        AlertDialog dialog = builder.create();

        WidgetAdapter adapter = new WidgetAdapter(context, getList());
        adapter.setItemSelected(onItemSelected);
        adapter.setDialog(dialog);
        recyclerView.setAdapter(adapter);
        dialog.show();

    }

    public void setItemSelected(PadActivity.OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    /**
     * Returns 17 entries in display order, which differs from enum order: Flash Light (ordinal 20)
     * comes before Camera (ordinal 11).
     */
    private static ArrayList<ChooserItem> getList() {

        ArrayList<ChooserItem> addList = new ArrayList<>();

        addList.add(new ChooserItem("Dialer", R.drawable.ic_dialer, WIDGETS.DIALER.ordinal()));
        addList.add(new ChooserItem("Wifi Toggle", R.drawable.ic_wifi_toggle, WIDGETS.WIFI_TOGGLE.ordinal()));
        addList.add(new ChooserItem("Wifi On", R.drawable.ic_wifi_on, WIDGETS.WIFI_ON.ordinal()));
        addList.add(new ChooserItem("Wifi OFF", R.drawable.ic_wifi_off, WIDGETS.WIFI_OFF.ordinal()));
        addList.add(new ChooserItem("Lock Screen", R.drawable.ic_screen_lock, WIDGETS.LOCK_SCREEN.ordinal()));
        addList.add(new ChooserItem("Power Menu", R.drawable.ic_power_menu, WIDGETS.POWER_MENU.ordinal()));
        addList.add(new ChooserItem("Settings", R.drawable.ic_settings, WIDGETS.SETTINGS.ordinal()));
        addList.add(new ChooserItem("Split Screen", R.drawable.ic_split_screen, WIDGETS.SPLIT_SCREEN.ordinal()));
        addList.add(new ChooserItem("Wifi Hotspot On", R.drawable.ic_hotspot_on, WIDGETS.HOTSPOT_ON.ordinal()));
        addList.add(new ChooserItem("Wifi Hotspot Off", R.drawable.ic_hotspot_off, WIDGETS.HOTSPOT_OFF.ordinal()));
        addList.add(new ChooserItem("Flash Light", R.drawable.ic_flash, WIDGETS.FLASH_LIGHT.ordinal()));
        addList.add(new ChooserItem("Bluetooth", R.drawable.ic_bt_on, WIDGETS.BT_TOGGLE.ordinal()));
        addList.add(new ChooserItem("Camera", R.drawable.ic_camera, WIDGETS.CAMERA.ordinal()));
        addList.add(new ChooserItem("Volume Control", R.drawable.ic_volume_control, WIDGETS.VOLUME_CONTROL.ordinal()));
        addList.add(new ChooserItem("Silent", R.drawable.ic_ringer_silent, WIDGETS.RINGER_SILENT.ordinal()));
        addList.add(new ChooserItem("Ringer", R.drawable.ic_ringer_normal, WIDGETS.RINGER_NORMAL.ordinal()));
        addList.add(new ChooserItem("Vibrate", R.drawable.ic_vibrate, WIDGETS.VIBRATE.ordinal()));

        return addList;
    }
    
    /**
     * Identities are ordinals, so inserting or reordering constants renumbers every later one.
     * NONE holds 0, so no listed entry uses 0, and HOME, BACK and RECENT (17 to 19) have no entry
     * in getList().
     */
    public enum WIDGETS {
        NONE,
        DIALER,
        WIFI_TOGGLE,
        WIFI_ON,
        WIFI_OFF,
        LOCK_SCREEN,
        POWER_MENU,
        SETTINGS,
        SPLIT_SCREEN,
        HOTSPOT_ON,
        HOTSPOT_OFF,
        CAMERA,
        VOLUME_CONTROL,
        RINGER_SILENT,
        RINGER_NORMAL,
        VIBRATE,
        BT_TOGGLE,
        HOME,
        BACK,
        RECENT,
        FLASH_LIGHT,
    }
}
