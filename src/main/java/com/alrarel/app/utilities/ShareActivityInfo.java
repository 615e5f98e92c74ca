/*
 * A minimal ActivityInfo that carries only a package name and an activity name, so share targets
 * can be parcelled and compared by those two values.
 */
package com.alrarel.app.utilities;

import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class ShareActivityInfo extends ActivityInfo {
    /**
     * These private fields hide the public packageName and name inherited through ActivityInfo.
     * Code that reads the inherited fields on this object does not see these values.
     */
    private String packageName;
    private String name;

    public ShareActivityInfo(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    public ShareActivityInfo(Parcel source) {
        packageName = source.readString();
        name = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags){
        // Writes the two strings in the order the Parcel constructor reads them. No other
        // ActivityInfo state is written.
        dest.writeString(packageName);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<ActivityInfo> CREATOR = new Parcelable.Creator<ActivityInfo>() {
        @Override
        public ActivityInfo createFromParcel(Parcel source) {
            return new ShareActivityInfo(source);
        }
        @Override
        public ActivityInfo[] newArray(int size) {
            return new ShareActivityInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Matches when the package names are equal. A blank name on the other object acts as a
        // wildcard, so ("pkg", "A").equals(("pkg", "")) is true, but the reverse is false.
        boolean result = false;

        if (o instanceof ShareActivityInfo) {
            ShareActivityInfo simpleActivityInfo = (ShareActivityInfo) o;
            if (this.packageName.equals(simpleActivityInfo.packageName)) {
                if(Strings.isBlank(simpleActivityInfo.name)) {
                    result = true;
                }
                else if (this.name != null && this.name.equals(simpleActivityInfo.name)) {
                    result = true;
                }
            }
        }

        return result;
    }
}
