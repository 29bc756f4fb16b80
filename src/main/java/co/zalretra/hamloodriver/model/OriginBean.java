/*
 * Holds one address stop of an order, as read from JSON through the Gson names in its annotations.
 * It carries contact details, district and user ids, a start and finish time, a list of location
 * strings and a nested PivotBean. Fields are set only in the constructors and exposed through
 * getters, so an instance does not change once built. writeToParcel and the Parcel constructor
 * walk the same 23 fields in the same order. The Parcel format has no field tags, so any added or
 * reordered field must change both methods together.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OriginBean implements Parcelable {

    @SerializedName("title")
    private String title;

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("province")
    private String province;

    @SerializedName("phone")
    private String phone;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("plate")
    private String plate;

    @SerializedName("unit")
    private String unit;

    @SerializedName("more")
    private String more;

    @SerializedName("type")
    private String type;

    @SerializedName("status")
    private int status;

    @SerializedName("user_id")
    private int user_id;

    @SerializedName("district_id")
    private int district_id;

    @SerializedName("created_at")
    private String created_at;

    /**
     * Kept as strings, and nothing here parses the entries into numbers.
     */
    @SerializedName("location")
    private ArrayList<String> location;

    @SerializedName("start_datetime")
    private String start_datetime;

    @SerializedName("finish_datetime")
    private String finish_datetime;

    @SerializedName("idx")
    private int idx;

    @SerializedName("order_id")
    private int order_id;

    @SerializedName("address_id")
    private int address_id;

    @SerializedName("uid")
    private String uid;

    /**
     * Nested link record with its own order_id, address_id and rate. It is parceled last, through
     * its own format.
     */
    @SerializedName("pivot")
    private PivotBean pivot;


    /**
     * Takes all 23 values positionally, in declaration order. Many neighbouring parameters share
     * the type String or int, so swapped arguments still compile, and callers must match this
     * order exactly.
     */
    public OriginBean(String title, String name, String address, String city, String province, String phone, String mobile, String plate, String unit, String more, String type, int status, int user_id, int district_id, String created_at, ArrayList<String> location, String start_datetime, String finish_datetime, int idx, int order_id, int address_id, String uid, PivotBean pivot) {
        this.title = title;
        this.name = name;
        this.address = address;
        this.city = city;
        this.province = province;
        this.phone = phone;
        this.mobile = mobile;
        this.plate = plate;
        this.unit = unit;
        this.more = more;
        this.type = type;
        this.status = status;
        this.user_id = user_id;
        this.district_id = district_id;
        this.created_at = created_at;
        this.location = location;
        this.start_datetime = start_datetime;
        this.finish_datetime = finish_datetime;
        this.idx = idx;
        this.order_id = order_id;
        this.address_id = address_id;
        this.uid = uid;
        this.pivot = pivot;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPlate() {
        return plate;
    }

    public String getUnit() {
        return unit;
    }

    public String getMore() {
        return more;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public ArrayList<String> getLocation() {
        return location;
    }

    public String getStart_datetime() {
        return start_datetime;
    }

    public String getFinish_datetime() {
        return finish_datetime;
    }

    public int getIdx() {
        return idx;
    }

    public int getOrder_id() {
        return order_id;
    }

    public int getAddress_id() {
        return address_id;
    }

    public String getUid() {
        return uid;
    }

    public PivotBean getPivot() {
        return pivot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings, ints and the list are written strictly in field declaration order, and the
        // Parcel constructor reads them back in the same sequence.
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.phone);
        dest.writeString(this.mobile);
        dest.writeString(this.plate);
        dest.writeString(this.unit);
        dest.writeString(this.more);
        dest.writeString(this.type);
        dest.writeInt(this.status);
        dest.writeInt(this.user_id);
        dest.writeInt(this.district_id);
        dest.writeString(this.created_at);
        // writeStringList also handles a null list by writing a marker, which
        // createStringArrayList turns back into null.
        dest.writeStringList(this.location);
        dest.writeString(this.start_datetime);
        dest.writeString(this.finish_datetime);
        dest.writeInt(this.idx);
        dest.writeInt(this.order_id);
        dest.writeInt(this.address_id);
        dest.writeString(this.uid);
        // Delegates to PivotBean.writeToParcel. A null pivot is written as a null marker and read
        // back as null.
        dest.writeParcelable(this.pivot, flags);
    }

    protected OriginBean(Parcel in) {
        this.title = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.province = in.readString();
        this.phone = in.readString();
        this.mobile = in.readString();
        this.plate = in.readString();
        this.unit = in.readString();
        this.more = in.readString();
        this.type = in.readString();
        this.status = in.readInt();
        this.user_id = in.readInt();
        this.district_id = in.readInt();
        this.created_at = in.readString();
        this.location = in.createStringArrayList();
        this.start_datetime = in.readString();
        this.finish_datetime = in.readString();
        this.idx = in.readInt();
        this.order_id = in.readInt();
        this.address_id = in.readInt();
        this.uid = in.readString();
        // Passing PivotBean's class loader lets readParcelable find PivotBean.CREATOR even when
        // the default loader does not know app classes.
        this.pivot = in.readParcelable(PivotBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<OriginBean> CREATOR = new Parcelable.Creator<OriginBean>() {
        @Override
        public OriginBean createFromParcel(Parcel source) {
            return new OriginBean(source);
        }

        @Override
        public OriginBean[] newArray(int size) {
            return new OriginBean[size];
        }
    };
}
