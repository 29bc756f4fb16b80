/*
 * Summarises a day's work: an order count, total income, total hours and the list of orders behind
 * them. It is passed between components as a Parcelable. The count and totals are stored as given
 * and are not recomputed from the list.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TodayBean implements Parcelable {

    private int orders_count;
    private int total_income;
    private double total_hours;
    private ArrayList<OrderBean> orders;

    public TodayBean(int orders_count, int total_income, double total_hours, ArrayList<OrderBean> orders) {
        this.orders_count = orders_count;
        this.total_income = total_income;
        this.total_hours = total_hours;
        this.orders = orders;
    }

    public int getOrders_count() {
        return orders_count;
    }

    public int getTotal_income() {
        return total_income;
    }

    public double getTotal_hours() {
        return total_hours;
    }

    public ArrayList<OrderBean> getOrders() {
        return orders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.orders_count);
        dest.writeInt(this.total_income);
        dest.writeDouble(this.total_hours);
        // writeTypedList writes each OrderBean without its class name, so the reader must rebuild
        // them with OrderBean.CREATOR. A null list is written as a marker, and
        // createTypedArrayList returns null for it.
        dest.writeTypedList(this.orders);
    }

    protected TodayBean(Parcel in) {
        this.orders_count = in.readInt();
        this.total_income = in.readInt();
        this.total_hours = in.readDouble();
        this.orders = in.createTypedArrayList(OrderBean.CREATOR);
    }

    public static final Parcelable.Creator<TodayBean> CREATOR = new Parcelable.Creator<TodayBean>() {
        @Override
        public TodayBean createFromParcel(Parcel source) {
            return new TodayBean(source);
        }

        @Override
        public TodayBean[] newArray(int size) {
            return new TodayBean[size];
        }
    };
}
