/*
 * Holds one period's order count, total income, total hours worked and its list of IncomeBean
 * entries, and moves them between components as a Parcelable. writeToParcel and the protected
 * Parcel constructor are mirror images: each field is written and read in the same fixed sequence,
 * and CREATOR drives the rebuild.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WeekMonthBean implements Parcelable {
    private int orders_count;
    private int total_income;
    private double total_hours;
    private ArrayList<IncomeBean> income;

    public WeekMonthBean(int orders_count, int total_income, double total_hours, ArrayList<IncomeBean> income) {
        this.orders_count = orders_count;
        this.total_income = total_income;
        this.total_hours = total_hours;
        this.income = income;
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

    public ArrayList<IncomeBean> getIncome() {
        return income;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no field names, so this order (int, int, double, list) must match the reads
        // in the Parcel constructor exactly. Swapping two int writes would silently swap
        // orders_count and total_income.
        dest.writeInt(this.orders_count);
        dest.writeInt(this.total_income);
        dest.writeDouble(this.total_hours);
        // A null income list is written as a marker and comes back as null from
        // createTypedArrayList, not as an empty list.
        dest.writeTypedList(income);
    }

    protected WeekMonthBean(Parcel in) {
        this.orders_count = in.readInt();
        this.total_income = in.readInt();
        this.total_hours = in.readDouble();
        this.income = in.createTypedArrayList(IncomeBean.CREATOR);
    }

    public static final Parcelable.Creator<WeekMonthBean> CREATOR = new Parcelable.Creator<WeekMonthBean>() {
        @Override
        public WeekMonthBean createFromParcel(Parcel source) {
            return new WeekMonthBean(source);
        }

        @Override
        public WeekMonthBean[] newArray(int size) {
            return new WeekMonthBean[size];
        }
    };
}
