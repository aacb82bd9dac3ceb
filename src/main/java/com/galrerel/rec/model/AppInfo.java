package com.galrerel.rec.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app that can be recorded.
 */
public class AppInfo implements Parcelable {

    private final String packageName;
    private final String appName;
    private final int recordMode;

    public AppInfo(String packageName, String appName) {
        this(packageName, appName, 0);
    }

    private AppInfo(String packageName, String appName, int recordMode) {
        this.packageName = packageName;
        this.appName = appName;
        this.recordMode = recordMode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getRecordMode() {
        return recordMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeInt(recordMode);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
