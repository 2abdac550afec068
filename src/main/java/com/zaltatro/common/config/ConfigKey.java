/*
 * Wraps a string as a parcelable key whose equality and hash follow that string, so keys compare
 * by value after crossing a process boundary. A null string becomes empty, which lets hashCode and
 * equals use the string without null checks.
 */
package com.zaltatro.common.config;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigKey implements Parcelable {

    /**
     * Rebuilds a key from the single string that writeToParcel writes, so the two must stay in
     * step.
     */
    public static final Creator<ConfigKey> CREATOR = new Creator<ConfigKey>() {

        @Override
        public ConfigKey createFromParcel(Parcel source) {
            return new ConfigKey(source.readString());
        }

        @Override
        public ConfigKey[] newArray(int size) {
            return new ConfigKey[size];
        }
    };
    public final String key;

    public ConfigKey(String key) {
        if (key == null) {
            this.key = "";
        } else {
            this.key = key;
        }
    }

    @Override
    public String toString() {
        return this.key;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ConfigKey)) {
            return super.equals(o);
        }
        ConfigKey oo = (ConfigKey) o;
        return this.key.equals(oo.key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }

}
