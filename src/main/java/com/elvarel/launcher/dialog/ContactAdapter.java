/*
 * Lists the given ApplicationInfo entries in the app-row layout, showing the label, package name
 * and icon loaded through the PackageManager. On a click it builds a SelectedItem of type "app"
 * that carries the package name and hands it to the OnItemSelected set by the host. Only after
 * that does it dismiss the dialog set through setDialog, so the callback runs while the dialog is
 * still showing.
 */
package com.elvarel.launcher.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import com.elvarel.launcher.model.SelectedItem;

import java.util.List;

/**
 * Grid adapter for the launchable applications. A click reports the app as an "app"
 * SelectedItem with its package name and then closes the dialog.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyHolder> {
    private Context         context;
    private LayoutInflater  layoutInflater;
    private PackageManager  packageManager;
    private List<ApplicationInfo> appsList = null;
    private PadActivity.OnItemSelected onItemSelected;
    private AlertDialog                alertDialog;

    public ContactAdapter(Context context, List<ApplicationInfo> values) {

        this.context = context;
        appsList = values;
        // Kept once, so each bind loads the label and icon without looking the manager up again.
        packageManager = context.getPackageManager();
        layoutInflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return (appsList != null) ? appsList.size() : 0;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View myView = layoutInflater.inflate(R.layout.row_apps, parent, false);
        return new MyHolder(myView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        ApplicationInfo info = appsList.get(position);
        // Label and icon are loaded on the main thread each time a row is bound, for example when
        // it scrolls into view.
        holder.appName.setText(info.loadLabel(packageManager));
        holder.packageName.setText(info.packageName);
        holder.iconView.setImageDrawable(info.loadIcon(packageManager));

        // The position is stored in the tag and read back when the click happens, not captured at
        // bind time.
        holder.linear.setTag(position);
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = (int) view.getTag();
                SelectedItem selectedItem = new SelectedItem("app");
                selectedItem.setPackageName(appsList.get(position).packageName);
                // setItemSelected must be called before the first click, because the callback is
                // read only when the click happens.
                onItemSelected.onItemSelected(selectedItem);
                // Closing comes after the callback, so the callback can still act while the dialog
                // is up. Without setDialog the dialog stays open.
                if (alertDialog != null) {
                    alertDialog.dismiss();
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
