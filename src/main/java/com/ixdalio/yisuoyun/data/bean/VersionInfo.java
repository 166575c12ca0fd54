/*
 * Holds a version status and two URLs read from JSON by Gson through the SerializedName keys. It
 * can be passed between Android components as a Parcelable.
 */
package com.ixdalio.yisuoyun.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VersionInfo implements Parcelable {

    @SerializedName("version_status")
    private int versionStatus;

    @SerializedName("url_main")
    private String urlMain;

    @SerializedName("url_upgrade")
    private String urlUpgrade;

    public void setVersionStatus(int versionStatus) {
        this.versionStatus = versionStatus;
    }

    public int getVersionStatus() {
        return versionStatus;
    }

    public void setUrlMain(String urlMain) {
        this.urlMain = urlMain;
    }

    public String getUrlMain() {
        return urlMain;
    }

    public void setUrlUpgrade(String urlUpgrade) {
        this.urlUpgrade = urlUpgrade;
    }

    public String getUrlUpgrade() {
        return urlUpgrade;
    }

    /**
     * Writes int, string, string; createFromParcel must read them back in exactly this order, or
     * fields will be filled from the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.versionStatus);
        dest.writeString(this.urlMain);
        dest.writeString(this.urlUpgrade);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Creator required by Parcelable. It rebuilds the object through the no-argument constructor
     * and assigns fields directly rather than through setters.
     */
    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel source) {
            VersionInfo v = new VersionInfo();
            v.versionStatus = source.readInt();
            v.urlMain = source.readString();
            v.urlUpgrade = source.readString();
            return v;
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
}
