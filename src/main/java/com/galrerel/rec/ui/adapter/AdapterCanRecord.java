/*
 * Grid adapter over a list of AppInfo whose positions double as item ids. getView inflates
 * item_can_record only when no view is recycled, then rebinds both icon and name every time,
 * because a recycled tile may hold another app's data. setAppInfoList swaps the backing list and
 * redraws.
 */
package com.galrerel.rec.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrerel.rec.R;
import com.galrerel.rec.model.AppInfo;

import java.util.ArrayList;

/**
 * The tiles of the record grid: each app's icon and name, and the app-manager tile for a null
 * item.
 */
public class AdapterCanRecord extends BaseAdapter {

    private final Context context;
    private ArrayList<AppInfo> appInfos;

    public AdapterCanRecord(Context context, ArrayList<AppInfo> appInfos) {
        this.context = context;
        this.appInfos = appInfos;
    }

    /**
     * A copy: the app manager's list is cut from it while the grid keeps its own.
     */
    public ArrayList<AppInfo> getAppInfoList() {
        return new ArrayList<>(appInfos);
    }

    public void setAppInfoList(ArrayList<AppInfo> appInfos) {
        // The list is held as given, not copied, so later changes to it show after the next
        // notifyDataSetChanged.
        this.appInfos = appInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return appInfos.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return appInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false so the grid adds the view itself, while parent still supplies
            // the layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_can_record, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_app_icon);
        TextView name = (TextView) convertView.findViewById(R.id.item_app_name);
        AppInfo appInfo = getItem(position);
        if (appInfo == null) {
            icon.setImageResource(android.R.drawable.ic_input_add);
            name.setText(R.string.manage_apps);
        } else {
            try {
                // An app uninstalled since it was chosen throws NameNotFoundException and falls
                // back to this app's launcher icon; its saved name is still shown.
                icon.setImageDrawable(context.getPackageManager().getApplicationIcon(appInfo.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageResource(R.mipmap.ic_launcher);
            }
            name.setText(appInfo.getAppName());
        }
        return convertView;
    }
}
