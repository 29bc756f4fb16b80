/*
 * Holds the order id, address id and rate that link an order to one address. Gson maps them from
 * JSON, and they are parceled as two ints followed by a double.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PivotBean implements Parcelable {

    @SerializedName("order_id")
    private int order_id;

    @SerializedName("address_id")
    private int address_id;

    @SerializedName("rate")
    private double rate;

    /**
     * The rate argument is an int and is widened into the double field, so 4 is stored as 4.0.
     * Fractional rates arrive only through Gson or a Parcel.
     */
    public PivotBean(int order_id, int address_id, int rate) {
        this.order_id = order_id;
        this.address_id = address_id;
        this.rate = rate;
    }

    public int getOrder_id() {
        return order_id;
    }

    public int getAddress_id() {
        return address_id;
    }

    public double getRate() {
        return rate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.order_id);
        dest.writeInt(this.address_id);
        dest.writeDouble(this.rate);
    }

    protected PivotBean(Parcel in) {
        this.order_id = in.readInt();
        this.address_id = in.readInt();
        this.rate = in.readDouble();
    }

    public static final Parcelable.Creator<PivotBean> CREATOR = new Parcelable.Creator<PivotBean>() {
        @Override
        public PivotBean createFromParcel(Parcel source) {
            return new PivotBean(source);
        }

        @Override
        public PivotBean[] newArray(int size) {
            return new PivotBean[size];
        }
    };
}
