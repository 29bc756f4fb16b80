/*
 * Flat holder for the fields of an order carried by a notification, mostly strings and ints under
 * their incoming names, plus an optional list of OriginBean destinations. The public constructor
 * sets every field except destinations, which stays null until setDestinations is called. notif_id
 * can also be replaced later. writeToParcel and the Parcel constructor must list the fourteen
 * values in one identical order, and that order differs from the declaration order: exp comes
 * before dest, and notif_id comes just before destinations.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NotifOrderBean implements Parcelable {
    private String uid;
    private int notif_id;
    private int exp;
    private String dest;
    private String orig;
    private int t;
    private String p_size;
    private int inc;
    private boolean mdest;
    private String type;
    private String p_type;
    /**
     * lat and lon are stored as strings here, while NotifOrderBean2 stores its coordinates as
     * doubles.
     */
    private String lat;
    private String lon;
    private List<OriginBean> destinations;


    /**
     * notif_id is the last parameter even though it is declared second. Many neighbouring
     * parameters share String or int types, so swapped arguments compile without error.
     */
    public NotifOrderBean(String uid, int exp, String dest, String orig, int t, String p_size, int inc, boolean mdest, String type, String p_type, String lat, String lon, int notif_id) {
        this.uid = uid;
        this.exp = exp;
        this.dest = dest;
        this.orig = orig;
        this.t = t;
        this.p_size = p_size;
        this.inc = inc;
        this.mdest = mdest;
        this.type = type;
        this.p_type = p_type;
        this.lat = lat;
        this.lon = lon;
        this.notif_id = notif_id;
    }

    public String getUid() {
        return uid;
    }

    public int getExp() {
        return exp;
    }

    public String getDest() {
        return dest;
    }

    public String getOrig() {
        return orig;
    }

    public int getT() {
        return t;
    }

    public String getP_size() {
        return p_size;
    }

    public int getInc() {
        return inc;
    }

    public boolean isMdest() {
        return mdest;
    }

    public String getType() {
        return type;
    }

    public String getP_type() {
        return p_type;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public int getNotif_id() {
        return notif_id;
    }

    public void setNotif_id(int notif_id) {
        this.notif_id = notif_id;
    }



    /**
     * Returns null for an object built by the public constructor until setDestinations has been
     * called.
     */
    public List<OriginBean> getDestinations() {
        return destinations;
    }

    public void setDestinations(List<OriginBean> destinations) {
        this.destinations = destinations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parameter named dest shadows the dest field, which is why that field is written as
     * this.dest. Any new field must be added at the same position here and in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeInt(this.exp);
        dest.writeString(this.dest);
        dest.writeString(this.orig);
        dest.writeInt(this.t);
        dest.writeString(this.p_size);
        dest.writeInt(this.inc);
        dest.writeByte(this.mdest ? (byte) 1 : (byte) 0);
        dest.writeString(this.type);
        dest.writeString(this.p_type);
        dest.writeString(this.lat);
        dest.writeString(this.lon);
        dest.writeInt(this.notif_id);
        // destinations is written last. If it was never set, writeTypedList writes a -1 count and
        // the reader gets null back.
        dest.writeTypedList(this.destinations);
    }

    protected NotifOrderBean(Parcel in) {
        this.uid = in.readString();
        this.exp = in.readInt();
        this.dest = in.readString();
        this.orig = in.readString();
        this.t = in.readInt();
        this.p_size = in.readString();
        this.inc = in.readInt();
        this.mdest = in.readByte() != 0;
        this.type = in.readString();
        this.p_type = in.readString();
        this.lat = in.readString();
        this.lon = in.readString();
        this.notif_id = in.readInt();
        // OriginBean.CREATOR must be used here because writeTypedList stores no per-element class
        // name.
        this.destinations = in.createTypedArrayList(OriginBean.CREATOR);
    }

    public static final Creator<NotifOrderBean> CREATOR = new Creator<NotifOrderBean>() {
        @Override
        public NotifOrderBean createFromParcel(Parcel source) {
            return new NotifOrderBean(source);
        }

        @Override
        public NotifOrderBean[] newArray(int size) {
            return new NotifOrderBean[size];
        }
    };
}
