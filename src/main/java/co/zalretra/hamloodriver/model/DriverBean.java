/*
 * Models a driver record parsed from JSON by Gson, whose @SerializedName keys tie each field to a
 * JSON property of the same name. The record carries identity and contact strings, integer status
 * codes and ids, a list of location strings, credit and an avatar. It moves between Android
 * components as a Parcelable, written and read in one fixed field order that the two parcel
 * methods share.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DriverBean implements Parcelable {
    /**
     * Because the JSON key is set by the annotation, renaming a Java field keeps it bound to the
     * same key as long as the annotation stays.
     */
    @SerializedName(value = "id")
    private int id;
    @SerializedName(value = "first_name")
    private String first_name;
    @SerializedName(value = "last_name")
    private String last_name;
    @SerializedName(value = "email")
    private String email;
    @SerializedName(value = "mobile")
    private String mobile;
    @SerializedName(value = "phone")
    private String phone;
    @SerializedName(value = "status")
    private int status;
    @SerializedName(value = "driver_status")
    private int driver_status;
    /**
     * Held as a list of strings, and parcelled as a string list.
     */
    @SerializedName(value = "location")
    private ArrayList<String> location;
    @SerializedName(value = "user_id")
    private int user_id;
    @SerializedName(value = "order_id")
    private int order_id;
    @SerializedName(value = "last_address_id")
    private int last_address_id;
    @SerializedName(value = "uid")
    private String uid;
    @SerializedName(value = "credit")
    private int credit;
    @SerializedName(value = "avatar")
    private String avatar;


    /**
     * Argument order differs from field order, since first_name comes before id, so callers
     * passing positional values must follow this signature.
     */
    public DriverBean(String first_name, int id, String last_name, String email, String mobile, String phone, int status, int driver_status, ArrayList<String> location, int user_id, int order_id, int last_address_id, String uid, int credit, String avatar) {
        this.first_name = first_name;
        this.id = id;
        this.last_name = last_name;
        this.email = email;
        this.mobile = mobile;
        this.phone = phone;
        this.status = status;
        this.driver_status = driver_status;
        this.location = location;
        this.user_id = user_id;
        this.order_id = order_id;
        this.last_address_id = last_address_id;
        this.uid = uid;
        this.credit = credit;
        this.avatar = avatar;
    }

    // Getters
    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public int getDriver_status() {
        return driver_status;
    }

    /**
     * Returns the bean's own list object, so changes made through it also change this bean.
     */
    public ArrayList<String> getLocation() {
        return location;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public int getLast_address_id() {
        return last_address_id;
    }

    public String getUid() {
        return uid;
    }

    public int getCredit() {
        return credit;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence here (id, five strings, two ints, the string list, three ints, uid, credit,
     * avatar) must match the Parcel constructor exactly; reordering or adding a field on one side
     * only shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(phone);
        dest.writeInt(status);
        dest.writeInt(driver_status);
        // The list goes in as a string list, so the Parcel constructor must rebuild it with
        // createStringArrayList at this same point.
        dest.writeStringList(location);
        dest.writeInt(user_id);
        dest.writeInt(order_id);
        dest.writeInt(last_address_id);
        dest.writeString(uid);
        dest.writeInt(credit);
        dest.writeString(avatar);
    }

    public static final Parcelable.Creator<DriverBean> CREATOR = new Parcelable.Creator<DriverBean>() {
        public DriverBean createFromParcel(Parcel in) {
            return new DriverBean(in);
        }

        public DriverBean[] newArray(int size) {
            return new DriverBean[size];
        }
    };

    /**
     * Reads fields in the write order above, which is not the constructor's argument order, since
     * id comes first here.
     */
    protected DriverBean(Parcel in) {
        id = in.readInt();
        first_name = in.readString();
        last_name = in.readString();
        email = in.readString();
        mobile = in.readString();
        phone = in.readString();
        status = in.readInt();
        driver_status = in.readInt();
        location = in.createStringArrayList();
        user_id = in.readInt();
        order_id = in.readInt();
        last_address_id = in.readInt();
        uid = in.readString();
        credit = in.readInt();
        avatar = in.readString();
    }
}
