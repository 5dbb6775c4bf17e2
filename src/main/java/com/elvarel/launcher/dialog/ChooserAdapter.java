/*
 * Shows one row per ChooserItem in the shared app-row layout, with the item's type as its label
 * and an empty second line. The host sets the OnItemSelected callback and the AlertDialog that
 * holds the grid. A click dismisses that dialog and then branches on the type string:
 * "Applications" opens ContactDialog, "Widgets" opens WidgetDialog, and "Contacts" opens
 * PadActivity's contact picker. Each is handed the same callback. A type other than these three
 * only closes the dialog.
 */
package com.elvarel.launcher.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvarel.launcher.R;
import com.elvarel.launcher.activity.PadActivity;
import com.elvarel.launcher.model.ChooserItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid adapter for the chooser entries. A click closes the chooser and opens the picker of its
 * kind, which reports the pick to the same OnItemSelected.
 */
public class ChooserAdapter extends RecyclerView.Adapter<ChooserAdapter.MyHolder> {
    private Context         context;
    private LayoutInflater  layoutInflater;
    private ArrayList<ChooserItem> chooserList = null;
    private PadActivity.OnItemSelected onItemSelected;
    private AlertDialog                alertDialog;

    public ChooserAdapter(Context context, ArrayList<ChooserItem> values) {

        this.context = context;
        chooserList = values;
        layoutInflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        return (chooserList != null) ? chooserList.size() : 0;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View myView = layoutInflater.inflate(R.layout.row_apps, parent, false);
        return new MyHolder(myView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        ChooserItem item = chooserList.get(position);
        holder.appName.setText(item.getType());
        // The shared row layout has a package line, which chooser entries leave empty.
        holder.packageName.setText("");

        // Glide ties the request to the view, so when a recycled row is bound again its earlier
        // load gives way to this one.
        Glide.with(holder.iconView).load(
                item.getIcon()).into(holder.iconView);

        // The position travels in the tag. The listener reads it back at click time instead of
        // capturing the bound value.
        holder.linear.setTag(position);
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = (int) view.getTag();
                // Dismissing first means the chooser is already closed when the next picker shows.
                // Without setDialog the picker still opens, but the chooser stays up behind it.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                switch (chooserList.get(position).getType()) {
                    case "Applications":
                        ContactDialog contactDialog = new ContactDialog(context);
                        // The callback field is read at click time, so setItemSelected may come
                        // after the adapter is attached, as long as it comes before any click.
                        contactDialog.setItemSelected(onItemSelected);
                        contactDialog.show();
                        break;
                    case "Widgets":
                        WidgetDialog widgetDialog = new WidgetDialog(context);
                        widgetDialog.setItemSelected(onItemSelected);
                        widgetDialog.show();
                        break;
                    case "Contacts":
                        // The pick is started only once the contact permission is held; the
                        // permission prompt asks the user to choose again afterwards.
                        PadActivity padActivity = (PadActivity) context;
                        // This cast requires the adapter's context to be the PadActivity itself.
                        if (padActivity.checkContactPermission()) {
                            padActivity.pickContact(onItemSelected);
                        }
                        break;
                }
            }
        });
    }

    public void setItemSelected(PadActivity.OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    public void setDialog(AlertDialog dialog) {
        this.alertDialog = dialog;
    }

    protected class MyHolder extends RecyclerView.ViewHolder {
        private TextView  appName;
        private TextView  packageName;
        private LinearLayout linear;

        private ImageView iconView;

        MyHolder(View v) {
            super(v);
            appName = v.findViewById(R.id.app_name);
            packageName = v.findViewById(R.id.app_paackage);
            iconView = v.findViewById(R.id.app_icon);
            linear = v.findViewById(R.id.linear);
        }
    }
}
