/*
 * Binds a list of ChooserItem entries to grid cells that show the item's type as the label and its
 * icon loaded through Glide. Each cell's LinearLayout carries its position as a tag. A click reads
 * that tag back, builds a SelectedItem of kind "widgets" from the entry, hands it to the callback
 * from setItemSelected, and closes the dialog given to setDialog, if any. setItemSelected must be
 * called before any cell is clicked, since the callback is used without a null check.
 */
package com.elvarel.launcher.dialog;

import android.content.Context;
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
import com.elvarel.launcher.model.ChooserItem;
import com.elvarel.launcher.model.SelectedItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.MyHolder> {
    private Context         context;
    private LayoutInflater  layoutInflater;
    private PackageManager  packageManager;
    private ArrayList<ChooserItem> appsList      = null;
    private PadActivity.OnItemSelected onItemSelected;
    private AlertDialog                alertDialog;

    public WidgetAdapter(Context context, ArrayList<ChooserItem> values) {

        this.context = context;
        appsList = values;
        packageManager = context.getPackageManager();
        layoutInflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid rather than failing.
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
        ChooserItem item = appsList.get(position);
        holder.appName.setText(item.getType());
        // Cleared so a reused row holder never keeps text from an earlier binding.
        holder.packageName.setText("");

        Glide.with(holder.iconView).load(
                item.getIcon()).into(holder.iconView);

        // The position is stored on the view because the listener runs later and reads it back
        // from the tag, casting it to int.
        holder.linear.setTag(position);
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = (int) view.getTag();
                SelectedItem selectedItem = new SelectedItem("widgets");
                selectedItem.setIcon(appsList.get(position).getIcon());
                // The item's type text is stored as the package name, so a receiver finds the
                // widget's label there, not a real package.
                selectedItem.setPackageName(appsList.get(position).getType());
                selectedItem.setIdentity(appsList.get(position).getIdentity());
                onItemSelected.onItemSelected(selectedItem);
                // A null dialog skips closing, so the adapter also works when setDialog was never
                // called.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    public void setItemSelected(PadActivity.OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    /**
     * IDs equal positions, e.g. the third item has ID 2, so an item's ID changes if the list order
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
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
