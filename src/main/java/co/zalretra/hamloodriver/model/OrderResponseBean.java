/*
 * Pairs one OrderBean with an integer income so the two can move between Android components as a
 * Parcelable. The nested order goes through its own writeParcelable format first, and the income
 * follows it, so the Parcel constructor must read them in that same order.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderResponseBean implements Parcelable {

    private OrderBean order;

    private int income;

    public OrderResponseBean(OrderBean order, int income) {
        this.order = order;
        this.income = income;
    }

    public OrderBean getOrder() {
        return order;
    }

    public int getIncome() {
        return income;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.order, flags);
        dest.writeInt(this.income);
    }

    /**
     * Resolves the order with OrderBean's class loader so readParcelable can find its CREATOR,
     * then reads the income. Swapping these two reads would misalign the stream.
     */
    protected OrderResponseBean(Parcel in) {
        this.order = in.readParcelable(OrderBean.class.getClassLoader());
        this.income = in.readInt();
    }

    public static final Parcelable.Creator<OrderResponseBean> CREATOR = new Parcelable.Creator<OrderResponseBean>() {
        @Override
        public OrderResponseBean createFromParcel(Parcel source) {
            return new OrderResponseBean(source);
        }

        @Override
        public OrderResponseBean[] newArray(int size) {
            return new OrderResponseBean[size];
        }
    };
}
