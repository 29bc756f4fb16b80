/*
 * Describes one payment tied to an order, a user and a support id. It carries a payer, a channel,
 * details, a double amount, a transaction id, a status and a uid, all filled by Gson through the
 * JSON names in its annotations. It does not change after construction. It implements Parcelable
 * by writing the ten fields in declaration order and reading them back in exactly that order in
 * the protected Parcel constructor.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentBean implements Parcelable {

    @SerializedName("payer")
    private String payer;

    @SerializedName("via")
    private String via;

    @SerializedName("payment_details")
    private String payment_details;

    /**
     * Kept as a double so fractional amounts survive both JSON parsing and parceling through
     * writeDouble and readDouble.
     */
    @SerializedName("amount")
    private double amount;

    @SerializedName("transaction_id")
    private int transaction_id;

    @SerializedName("user_id")
    private int user_id;

    @SerializedName("support_id")
    private int support_id;

    @SerializedName("order_id")
    private int order_id;

    @SerializedName("status")
    private int status;

    @SerializedName("uid")
    private String uid;

    /**
     * Arguments follow the field declaration order. Five consecutive int parameters mean a swap
     * among the ids or the status goes unnoticed by the compiler.
     */
    public PaymentBean(String payer, String via, String payment_details, double amount, int transaction_id, int user_id, int support_id, int order_id, int status, String uid) {
        this.payer = payer;
        this.via = via;
        this.payment_details = payment_details;
        this.amount = amount;
        this.transaction_id = transaction_id;
        this.user_id = user_id;
        this.support_id = support_id;
        this.order_id = order_id;
        this.status = status;
        this.uid = uid;
    }

    public String getPayer() {
        return payer;
    }

    public String getVia() {
        return via;
    }

    public String getPayment_details() {
        return payment_details;
    }

    public double getAmount() {
        return amount;
    }

    public int getTransaction_id() {
        return transaction_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getSupport_id() {
        return support_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public int getStatus() {
        return status;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout here is three strings, then a double, then five ints, then a string. The
        // Parcel constructor expects exactly this sequence.
        dest.writeString(this.payer);
        dest.writeString(this.via);
        dest.writeString(this.payment_details);
        dest.writeDouble(this.amount);
        dest.writeInt(this.transaction_id);
        dest.writeInt(this.user_id);
        dest.writeInt(this.support_id);
        dest.writeInt(this.order_id);
        dest.writeInt(this.status);
        dest.writeString(this.uid);
    }

    /**
     * Mirrors writeToParcel read for read. A mismatch would shift every later value, for example
     * reading the double amount as two ints.
     */
    protected PaymentBean(Parcel in) {
        this.payer = in.readString();
        this.via = in.readString();
        this.payment_details = in.readString();
        this.amount = in.readDouble();
        this.transaction_id = in.readInt();
        this.user_id = in.readInt();
        this.support_id = in.readInt();
        this.order_id = in.readInt();
        this.status = in.readInt();
        this.uid = in.readString();
    }

    public static final Parcelable.Creator<PaymentBean> CREATOR = new Parcelable.Creator<PaymentBean>() {
        @Override
        public PaymentBean createFromParcel(Parcel source) {
            return new PaymentBean(source);
        }

        @Override
        public PaymentBean[] newArray(int size) {
            return new PaymentBean[size];
        }
    };
}
