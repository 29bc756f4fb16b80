/*
 * Carries an account snapshot: a status code, credit, rate, commission, bank information, an order
 * count and a total time. It moves between components as a Parcelable. The nested BankInfoBean is
 * parceled with writeParcelable between the commission and the order count, and the Parcel
 * constructor reads the same seven values in the same order.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusResponseBean implements Parcelable {

    private int status;
    private double credit;
    private double rate;
    private double commission;
    private BankInfoBean bank_info;
    private int total_orders;
    private double total_time;


    /**
     * The bankInfo argument fills the bank_info field; every other argument maps to the field of
     * the same name.
     */
    public StatusResponseBean(int status, double credit, double rate, double commission, BankInfoBean bankInfo, int total_orders, double total_time) {
        this.status = status;
        this.credit = credit;
        this.rate = rate;
        this.commission = commission;
        this.bank_info = bankInfo;
        this.total_orders = total_orders;
        this.total_time = total_time;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Narrows the stored double with a cast, dropping the fraction toward zero, so 1250.75 becomes
     * 1250 and -3.9 becomes -3. writeToParcel still keeps the full double.
     */
    public int getCredit() {
        return (int) credit;
    }

    public double getRate() {
        return rate;
    }

    public double getCommission() {
        return commission;
    }

    public BankInfoBean getBank_info() {
        return bank_info;
    }

    public int getTotal_orders() {
        return total_orders;
    }

    public double getTotal_time() {
        return total_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeDouble(this.credit);
        dest.writeDouble(this.rate);
        dest.writeDouble(this.commission);
        dest.writeParcelable(this.bank_info, flags);
        dest.writeInt(this.total_orders);
        dest.writeDouble(this.total_time);
    }

    protected StatusResponseBean(Parcel in) {
        this.status = in.readInt();
        this.credit = in.readDouble();
        this.rate = in.readDouble();
        this.commission = in.readDouble();
        // BankInfoBean's class loader lets readParcelable locate its CREATOR. A null bank_info
        // that was written earlier comes back as null.
        this.bank_info = in.readParcelable(BankInfoBean.class.getClassLoader());
        this.total_orders = in.readInt();
        this.total_time = in.readDouble();
    }

    public static final Parcelable.Creator<StatusResponseBean> CREATOR = new Parcelable.Creator<StatusResponseBean>() {
        @Override
        public StatusResponseBean createFromParcel(Parcel source) {
            return new StatusResponseBean(source);
        }

        @Override
        public StatusResponseBean[] newArray(int size) {
            return new StatusResponseBean[size];
        }
    };
}
