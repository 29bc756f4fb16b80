/*
 * Describes one contact shown for a call: id, name, avatar, mobile number, address, and a flag
 * telling whether it is the origin. Fields are set only at construction and move between Android
 * components as a Parcelable.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CallBean implements Parcelable {
    private int id;
    private String name;
    private String avatar;
    private String mobile;
    private String address;
    private boolean isOrigin;

    public CallBean(int id, String name, String avatar, String mobile, String address, boolean isOrigin) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.mobile = mobile;
        this.address = address;
        this.isOrigin = isOrigin;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public boolean isOrigin() {
        return isOrigin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the contract the Parcel constructor reads back, so any new field must be
     * added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.mobile);
        dest.writeString(this.address);
        // The flag is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isOrigin ? (byte) 1 : (byte) 0);
    }

    protected CallBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.avatar = in.readString();
        this.mobile = in.readString();
        this.address = in.readString();
        // Any non-zero byte reads as true, so only a 0 byte gives false.
        this.isOrigin = in.readByte() != 0;
    }

    public static final Creator<CallBean> CREATOR = new Creator<CallBean>() {
        @Override
        public CallBean createFromParcel(Parcel source) {
            return new CallBean(source);
        }

        @Override
        public CallBean[] newArray(int size) {
            return new CallBean[size];
        }
    };
}
