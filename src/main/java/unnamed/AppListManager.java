/*
 * Keeps the user's app selection as a string set under "app_list" in the shared settings.
 * getAppInfos filters the launcher query by that set and adds a trailing null, and setAppInfos
 * saves only the package names, skipping that null. Order always comes from the launcher query,
 * never from the saved set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.galrerel.rec.model.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The apps the user chose to record, kept by package name. Until a choice is made, every
 * launchable app is chosen; this app itself always is.
 */
public class AppListManager {

    private final Context context;

    public AppListManager(Context context) {
        this.context = context;
    }

    /**
     * The chosen apps, in launcher order, then null for the tile that opens the app manager.
     */
    public ArrayList<AppInfo> getAppInfos() {
        // The set stays null until setAppInfos first runs, and then every launchable app passes
        // the filter below.
        Set<String> chosen = AppSettings.prefs(context).getStringSet("app_list", null);
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        for (AppInfo appInfo : getLaunchableApps(context)) {
            String packageName = appInfo.getPackageName();
            // This app's own package passes even when the saved set leaves it out, for example
            // when the saved set is empty.
            if (chosen == null || chosen.contains(packageName) || packageName.equals(context.getPackageName())) {
                appInfos.add(appInfo);
            }
        }
        // Callers get one null entry at the end and must allow for it.
        appInfos.add(null);
        return appInfos;
    }

    public void setAppInfos(ArrayList<AppInfo> appInfos) {
        // A HashSet drops both duplicates and order, so the saved order has no effect on what is
        // shown later.
        Set<String> chosen = new HashSet<>();
        for (AppInfo appInfo : appInfos) {
            if (appInfo != null) {
                chosen.add(appInfo.getPackageName());
            }
        }
        AppSettings.prefs(context).edit().putStringSet("app_list", chosen).apply();
    }

    /**
     * Every installed app with a launcher entry, once each.
     */
    public static ArrayList<AppInfo> getLaunchableApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> seen = new HashSet<>();
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // A package with several launcher activities appears once, with the label of the first
            // one the query returns.
            if (seen.add(info.activityInfo.packageName)) {
                apps.add(new AppInfo(info.activityInfo.packageName, info.loadLabel(pm).toString()));
            }
        }
        return apps;
    }
}
