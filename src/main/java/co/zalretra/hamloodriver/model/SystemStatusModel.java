/*
 * Represents the server's system status, bound to JSON keys by Gson annotations. It holds a
 * message, a version, whether the service is enabled, whether an update is forced and from which
 * version, and a redirect URL. It has a no-argument constructor and setters for every field except
 * the URL, so it can be built empty and filled in later. It implements Parcelable, storing its two
 * booleans as single bytes.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SystemStatusModel implements Parcelable {

    @SerializedName("message")
    private String mMessage;

    @SerializedName("version")
    private int mVersion;

    @SerializedName("enabled")
    private boolean mEnable;

    @SerializedName("force_update")
    private boolean mForceUpdate;

    @SerializedName("force_update_version")
    private int mForceUpdateVersion;

    /**
     * Filled from the JSON key redirect, and it can only be read; it has no setter.
     */
    @SerializedName("redirect")
    private String mUrl;

    /**
     * Leaves the strings null, the ints 0 and both flags false until setters or Gson assign them.
     */
    public SystemStatusModel() {
    }

    public SystemStatusModel(String mMessage, int mVersion, boolean mEnable, boolean mForceUpdate, int mForceUpdateVersion, String mUrl) {
        this.mMessage = mMessage;
        this.mVersion = mVersion;
        this.mEnable = mEnable;
        this.mForceUpdate = mForceUpdate;
        this.mForceUpdateVersion = mForceUpdateVersion;
        this.mUrl = mUrl;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    public int getForceUpdateVersion() {
        return mForceUpdateVersion;
    }

    public void setForceUpdateVersion(int forceUpdateVersion) {
        mForceUpdateVersion = forceUpdateVersion;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMessage);
        dest.writeInt(this.mVersion);
        // Each boolean is written as a byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.mEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mForceUpdate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mForceUpdateVersion);
        dest.writeString(this.mUrl);
    }

    /**
     * Reads the message, the version, the two flag bytes, the forced version and the URL, in
     * exactly the write order.
     */
    protected SystemStatusModel(Parcel in) {
        this.mMessage = in.readString();
        this.mVersion = in.readInt();
        this.mEnable = in.readByte() != 0;
        this.mForceUpdate = in.readByte() != 0;
        this.mForceUpdateVersion = in.readInt();
        this.mUrl = in.readString();
    }

    public static final Parcelable.Creator<SystemStatusModel> CREATOR = new Parcelable.Creator<SystemStatusModel>() {
        @Override
        public SystemStatusModel createFromParcel(Parcel source) {
            return new SystemStatusModel(source);
        }

        @Override
        public SystemStatusModel[] newArray(int size) {
            return new SystemStatusModel[size];
        }
    };
}
