/*
 * Shows a two-column grid dialog of installed applications that have a launch intent, sorted by
 * label, and passes the pick on through a PadActivity.OnItemSelected callback. show() either
 * reuses the list cached in the static result field or starts LoadApplications. LoadApplications
 * queries, filters and sorts off the UI thread, then calls setAdapter on the UI thread, which
 * stores the list and calls showDialog. Because result is static, the first non-empty load serves
 * every later ContactDialog, and apps installed afterwards are not picked up while that list is
 * held.
 */
package com.elvarel.launcher.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.elvarel.launcher.R;
import com.elvarel.launcher.activity.PadActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactDialog {

    private Context                   context;
    private PackageManager            packageManager;
    private static List<ApplicationInfo> result;
    private PadActivity.OnItemSelected onItemSelected;

    ContactDialog(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    public void show() {

        // An empty cached list counts as not loaded, so a load that found no launchable apps is
        // run again on every show.
        if (result != null && result.size() > 0) {
            setAdapter(result);
        } else {
            new LoadApplications().execute();
        }
    }

    /**
     * Reads result and onItemSelected when it runs, so the callback must be set before loading
     * ends, or before show() when the list is already cached.
     */
    private void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Applications");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View                 view         = inflater.inflate(R.layout.dialog_apps, null);
        builder.setView(view);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created before the adapter so the adapter can be handed it and close it
        // after a pick.
        AlertDialog dialog = builder.create();

        ContactAdapter adapter = new ContactAdapter(context, result);
        adapter.setItemSelected(onItemSelected);
        adapter.setDialog(dialog);
        recyclerView.setAdapter(adapter);
        // Any exception from show() is caught and dropped, so no dialog appears and nothing is
        // reported.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public void setItemSelected(PadActivity.OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    private class LoadApplications extends AsyncTask<Void, Void, List<ApplicationInfo>> {

        private ProgressDialog progress = null;

        @Override
        protected List<ApplicationInfo> doInBackground(Void... params) {
            List<ApplicationInfo> applications = packageManager.getInstalledApplications(
                    PackageManager.GET_META_DATA);

            applications = checkForLaunchIntent(applications);
            // Labels are loaded inside each comparison and compared with String.compareTo, which
            // is case-sensitive: "Zoom" sorts before "camera" because 'Z' is below 'c'.
            Collections.sort(applications, new Comparator<ApplicationInfo>() {
                @Override
                public int compare(ApplicationInfo o1, ApplicationInfo o2) {
                    return o1.loadLabel(packageManager).toString().compareTo(
                            o2.loadLabel(packageManager).toString());
                }
            });

            return applications;
        }

        @Override
        protected void onPostExecute(List<ApplicationInfo> result) {
            if (progress != null) {
                progress.dismiss();
            }
            super.onPostExecute(result);
            setAdapter(result);
        }

        @Override
        protected void onPreExecute() {

            progress = ProgressDialog.show(context, null, "Loading applications...");
            super.onPreExecute();
        }

    }

    /**
     * Keeps only packages for which the package manager returns a launch intent; a package whose
     * lookup throws is logged and skipped, and the rest are still checked.
     */
    private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
        ArrayList<ApplicationInfo> applist = new ArrayList<>();
        for (ApplicationInfo info : list) {
            try {
                if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                    applist.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applist;
    }

    private void setAdapter(List<ApplicationInfo> result) {
        // A null list leaves the cache untouched and shows nothing.
        if (result == null) {
            return;
        }
        ContactDialog.result = result;
        showDialog();
    }
}
