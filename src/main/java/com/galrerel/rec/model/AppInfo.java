/*
 * Immutable pair of a package name and a display name, carried between screens and through intent
 * extras as a Parcelable.
 */
package com.galrerel.rec.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app that can be recorded.
 */
public class AppInfo implements Parcelable {

    private final String packageName;
    private final String appName;

    public AppInfo(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order createFromParcel reads them back: package name first, then app
        // name.
        dest.writeString(packageName);
        dest.writeString(appName);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is the package name.
            return new AppInfo(in.readString(), in.readString());
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
