/*
 * Parcelable carrier with no fields: writeToParcel writes nothing and createFromParcel builds a
 * fresh instance, so every copy is equal in content.
 */
package com.galrerel.rec.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A column of the main screen, handed to its fragment; the record screen is the only one.
 */
public class Column implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, matching the creator below, which reads nothing back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Column> CREATOR = new Creator<Column>() {
        @Override
        public Column createFromParcel(Parcel in) {
            return new Column();
        }

        @Override
        public Column[] newArray(int size) {
            return new Column[size];
        }
    };
}
