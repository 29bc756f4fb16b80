/*
 * Notification payload that carries driver details (name, avatar URL, plate, driver id), a status,
 * coordinates as doubles, and the strings img and sign, and parcels all twelve fields. There are
 * no setters, so every value comes from the constructor or from the parcel. Declaration,
 * constructor, write and read orders all match: uid, type, status, driver_name, avatar_url, lon,
 * lat, plate, driver_id, idx, img, sign.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifOrderBean2 implements Parcelable{
    private String uid;
    private String type;
    private int status;
    private String driver_name;
    private String avatar_url;
    /**
     * lon is declared, passed and parcelled before lat. Both are doubles, so swapping them in any
     * one place still compiles but exchanges the coordinates.
     */
    private double lon;
    private double lat;
    private String plate;
    private int driver_id;
    private int idx;
    private String img;
    private String sign;

    /**
     * Several neighbouring parameters share types (status, driver_id and idx are ints, and most of
     * the rest are Strings), so a misplaced argument compiles without error.
     */
    public NotifOrderBean2(String uid, String type, int status, String driver_name, String avatar_url, double lon, double lat, String plate, int driver_id, int idx, String img, String sign) {
        this.uid = uid;
        this.type = type;
        this.status = status;
        this.driver_name = driver_name;
        this.avatar_url = avatar_url;
        this.lon = lon;
        this.lat = lat;
        this.plate = plate;
        this.driver_id = driver_id;
        this.idx = idx;
        this.img = img;
        this.sign = sign;
    }

    public String getUid() {
        return uid;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getPlate() {
        return plate;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public int getIdx() {
        return idx;
    }

    public String getImg() {
        return img;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.driver_name);
        dest.writeString(this.avatar_url);
        // Doubles are written at full precision, so coordinates come back unchanged. They must be
        // read in this same lon-then-lat order.
        dest.writeDouble(this.lon);
        dest.writeDouble(this.lat);
        dest.writeString(this.plate);
        dest.writeInt(this.driver_id);
        dest.writeInt(this.idx);
        dest.writeString(this.img);
        dest.writeString(this.sign);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding a field means inserting it at the
     * same position in both methods.
     */
    protected NotifOrderBean2(Parcel in) {
        this.uid = in.readString();
        this.type = in.readString();
        this.status = in.readInt();
        this.driver_name = in.readString();
        this.avatar_url = in.readString();
        this.lon = in.readDouble();
        this.lat = in.readDouble();
        this.plate = in.readString();
        this.driver_id = in.readInt();
        this.idx = in.readInt();
        this.img = in.readString();
        this.sign = in.readString();
    }

    public static final Parcelable.Creator<NotifOrderBean2> CREATOR = new Parcelable.Creator<NotifOrderBean2>() {
        @Override
        public NotifOrderBean2 createFromParcel(Parcel source) {
            return new NotifOrderBean2(source);
        }

        @Override
        public NotifOrderBean2[] newArray(int size) {
            return new NotifOrderBean2[size];
        }
    };
}
