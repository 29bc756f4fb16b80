/*
 * Models an order as received through Gson, with each field bound to a JSON key by
 * @SerializedName, and makes it Parcelable so it can move between Android components. Besides
 * scalar order data it nests an OriginBean origin, a list of OriginBean destinations, two
 * DriverBean values, a PaymentBean and a PivotBean, and each of these is parcelled by its own
 * code. Timestamps are kept as raw strings and become Date only through getCreated_at and
 * getFinished_at. Two nested enums supply Persian display text for payment type and payer values.
 * Only status and promotionDiscount have setters.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OrderBean implements Parcelable {
    /**
     * Each SerializedName value equals its field name, so JSON keys and fields match one to one. A
     * field can be renamed in Java without changing its JSON key as long as the annotation keeps
     * the old key.
     */
    @SerializedName("user_id")
    private int user_id;
    @SerializedName("notes")
    private String notes;
    @SerializedName("special_care")
    private int special_care;
    @SerializedName("insurance")
    private int insurance;
    @SerializedName("express")
    private int express;
    @SerializedName("total_cost")
    private int total_cost;
    /**
     * gross_worth is a double while total_cost is an int. The parcel code writes and reads each
     * one with the matching writeDouble or writeInt.
     */
    @SerializedName("gross_worth")
    private double gross_worth;
    @SerializedName("parcel_size_id")
    private int parcel_size_id;
    @SerializedName("parcel_type_id")
    private int parcel_type_id;
    @SerializedName("promotion_id")
    private int promotion_id;
    @SerializedName("payment_id")
    private int payment_id;
    @SerializedName("payment_type")
    private String payment_type;
    @SerializedName("payer")
    private String payer;
    @SerializedName("status")
    private int status;
    /**
     * created_at and finished_at stay as the raw JSON strings. They are parcelled as strings and
     * parsed into Date on every getter call.
     */
    @SerializedName("created_at")
    private String created_at;
    @SerializedName("finished_at")
    private String finished_at;
    @SerializedName("uid")
    private String uid;

    @SerializedName("origin")
    private OriginBean origin;
    @SerializedName("destinations")
    private ArrayList<OriginBean> destinations;
    @SerializedName("activeDriver")
    private DriverBean activeDriver;
    @SerializedName("heroDriver")
    private DriverBean heroDriver;
    @SerializedName("paid")
    private boolean paid;
    @SerializedName("totalDistance")
    private double totalDistance;
    @SerializedName("rate")
    private int rate;
    @SerializedName("payment")
    private PaymentBean payment;
    @SerializedName("pivot")
    private PivotBean pivot;
    /**
     * promotionDiscount is the last field, the last constructor argument and the last value in the
     * parcel. It must stay last in all three places.
     */
    @SerializedName("promotionDiscount")
    private int promotionDiscount;
    public int getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(int promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    /**
     * Takes all twenty-seven fields in declaration order. Many neighbours share int or String
     * types, so swapped arguments compile without error.
     */
    public OrderBean(int user_id, String notes, int special_care, int insurance, int express, int total_cost, double gross_worth, int parcel_size_id, int parcel_type_id, int promotion_id, int payment_id, String payment_type, String payer, int status, String created_at, String finished_at, String uid, OriginBean origin, ArrayList<OriginBean> destinations, DriverBean activeDriver, DriverBean heroDriver, boolean paid, double totalDistance, int rate, PaymentBean payment, PivotBean pivot, int promotionDiscount) {
        this.user_id = user_id;
        this.notes = notes;
        this.special_care = special_care;
        this.insurance = insurance;
        this.express = express;
        this.total_cost = total_cost;
        this.gross_worth = gross_worth;
        this.parcel_size_id = parcel_size_id;
        this.parcel_type_id = parcel_type_id;
        this.promotion_id = promotion_id;
        this.payment_id = payment_id;
        this.payment_type = payment_type;
        this.payer = payer;
        this.status = status;
        this.created_at = created_at;
        this.finished_at = finished_at;
        this.uid = uid;
        this.origin = origin;
        this.destinations = destinations;
        this.activeDriver = activeDriver;
        this.heroDriver = heroDriver;
        this.paid = paid;
        this.totalDistance = totalDistance;
        this.rate = rate;
        this.payment = payment;
        this.pivot = pivot;
        this.promotionDiscount = promotionDiscount;
    }

    public PivotBean getPivot() {
        return pivot;
    }

    public DriverBean getActiveDriver() {
        return activeDriver;
    }

    public DriverBean getHeroDriver() {
        return heroDriver;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getNotes() {
        return notes;
    }

    public int getSpecial_care() {
        return special_care;
    }

    public int getInsurance() {
        return insurance;
    }

    public int getExpress() {
        return express;
    }

    public int getTotal_cost() {
        return total_cost;
    }

    public double getGross_worth() {
        return gross_worth;
    }

    public int getParcel_size_id() {
        return parcel_size_id;
    }

    public int getParcel_type_id() {
        return parcel_type_id;
    }

    public int getPromotion_id() {
        return promotion_id;
    }

    public int getPayment_id() {
        return payment_id;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getPayer() {
        return payer;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Parses created_at with the pattern yyyy-MM-dd HH:mm:ss, in the US locale and the device's
     * default time zone. Any exception, such as one from a null string or from text that does not
     * fit the pattern, is printed and the current time is returned instead, so the result is never
     * null.
     */
    public Date getCreated_at() {
        Date date;
        try {

            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between calls or threads.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            date = simpleDateFormat.parse(created_at);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Uses the same parsing and fallback as getCreated_at, applied to finished_at. A null
     * finished_at therefore yields the current time rather than null.
     */
    public Date getFinished_at() {
        Date date;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            date = simpleDateFormat.parse(finished_at);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Changing status here also changes what the next writeToParcel call stores.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public OriginBean getOrigin() {
        return origin;
    }

    public ArrayList<OriginBean> getDestinations() {
        return destinations;
    }

    public boolean isPaid() {
        return paid;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public int getRate() {
        return rate;
    }

    public PaymentBean getPayment() {
        return payment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in declaration order. A Parcel carries no field names, so any change here must
     * be mirrored at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.user_id);
        dest.writeString(this.notes);
        dest.writeInt(this.special_care);
        dest.writeInt(this.insurance);
        dest.writeInt(this.express);
        dest.writeInt(this.total_cost);
        dest.writeDouble(this.gross_worth);
        dest.writeInt(this.parcel_size_id);
        dest.writeInt(this.parcel_type_id);
        dest.writeInt(this.promotion_id);
        dest.writeInt(this.payment_id);
        dest.writeString(this.payment_type);
        dest.writeString(this.payer);
        dest.writeInt(this.status);
        dest.writeString(this.created_at);
        dest.writeString(this.finished_at);
        dest.writeString(this.uid);
        // Nested objects written with writeParcelable carry their class name and may be null.
        // destinations goes through writeTypedList instead, which stores no per-element class name
        // and writes a -1 count for a null list.
        dest.writeParcelable(this.origin, flags);
        dest.writeTypedList(this.destinations);
        dest.writeParcelable(this.activeDriver, flags);
        dest.writeParcelable(this.heroDriver, flags);
        dest.writeByte(this.paid ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.totalDistance);
        dest.writeInt(this.rate);
        dest.writeParcelable(this.payment, flags);
        dest.writeParcelable(this.pivot, flags);
        dest.writeInt(this.promotionDiscount);
    }

    protected OrderBean(Parcel in) {
        this.user_id = in.readInt();
        this.notes = in.readString();
        this.special_care = in.readInt();
        this.insurance = in.readInt();
        this.express = in.readInt();
        this.total_cost = in.readInt();
        this.gross_worth = in.readDouble();
        this.parcel_size_id = in.readInt();
        this.parcel_type_id = in.readInt();
        this.promotion_id = in.readInt();
        this.payment_id = in.readInt();
        this.payment_type = in.readString();
        this.payer = in.readString();
        this.status = in.readInt();
        this.created_at = in.readString();
        this.finished_at = in.readString();
        this.uid = in.readString();
        this.origin = in.readParcelable(OriginBean.class.getClassLoader());
        // Must use OriginBean.CREATOR to match writeTypedList. A -1 count produces a null list.
        this.destinations = in.createTypedArrayList(OriginBean.CREATOR);
        this.activeDriver = in.readParcelable(DriverBean.class.getClassLoader());
        this.heroDriver = in.readParcelable(DriverBean.class.getClassLoader());
        this.paid = in.readByte() != 0;
        this.totalDistance = in.readDouble();
        this.rate = in.readInt();
        this.payment = in.readParcelable(PaymentBean.class.getClassLoader());
        this.pivot = in.readParcelable(PivotBean.class.getClassLoader());
        this.promotionDiscount = in.readInt();
    }

    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel source) {
            return new OrderBean(source);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };

    /**
     * toString is overridden to return a Persian display label. Code that needs the constant's own
     * text, such as cash, must use name(), and valueOf still expects the English constant names.
     */
    public enum PaymentType {
        cash, credit;

        @Override
        public String toString() {
            String s;
            switch (this) {
                case cash:
                    s = "نقدی";
                    break;
                case credit:
                    s = "اعتباری";
                    break;
                default:
                    s = name();
                    break;
            }
            return s;
        }
    }

    /**
     * Follows the same pattern as PaymentType: toString gives a Persian label, while name() and
     * valueOf still work with sender and recipient.
     */
    public enum Payer {
        sender, recipient;

        @Override
        public String toString() {
            String s;
            switch (this) {
                case sender:
                    s = "فرستنده";
                    break;
                case recipient:
                    s = "گیرنده";
                    break;
                default:
                    s = name();
                    break;
            }
            return s;
        }
    }
}
