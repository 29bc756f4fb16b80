/*
 * Holds one device id string and lets it travel between Android components as a Parcelable.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddDeviceTokenBean implements Parcelable {
    private String device_id;

    public AddDeviceTokenBean(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the device id, and the Parcel constructor reads that same single string back, so
     * the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device_id);
    }

    /**
     * Android looks this field up by name to rebuild beans from a Parcel.
     */
    public static final Parcelable.Creator<AddDeviceTokenBean> CREATOR = new Parcelable.Creator<AddDeviceTokenBean>() {
        public AddDeviceTokenBean createFromParcel(Parcel in) {
            return new AddDeviceTokenBean(in);
        }

        public AddDeviceTokenBean[] newArray(int size) {
            return new AddDeviceTokenBean[size];
        }
    };

    protected AddDeviceTokenBean(Parcel in) {
        device_id = in.readString();
    }
}
