/*
 * Holds an income summary of one TodayBean and two WeekMonthBean values, one kept as week and one
 * as month, and makes it Parcelable so it can move between Android components. writeToParcel and
 * the Parcel constructor must handle the three fields in the same order: today, week, then month.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IncomeResponseBean implements Parcelable {
    private TodayBean today;
    private WeekMonthBean week;
    private WeekMonthBean month;

    public IncomeResponseBean(TodayBean today, WeekMonthBean week, WeekMonthBean month) {
        this.today = today;
        this.week = week;
        this.month = month;
    }

    public TodayBean getToday() {
        return today;
    }

    public WeekMonthBean getWeek() {
        return week;
    }

    public WeekMonthBean getMonth() {
        return month;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object is written together with its class name, so a null field survives the
        // round trip and is read back as null.
        dest.writeParcelable(this.today, flags);
        dest.writeParcelable(this.week, flags);
        dest.writeParcelable(this.month, flags);
    }

    protected IncomeResponseBean(Parcel in) {
        // Reads must follow the write order. Because week and month share a type, swapping their
        // lines would silently swap the values instead of failing.
        this.today = in.readParcelable(TodayBean.class.getClassLoader());
        this.week = in.readParcelable(WeekMonthBean.class.getClassLoader());
        this.month = in.readParcelable(WeekMonthBean.class.getClassLoader());
    }

    public static final Creator<IncomeResponseBean> CREATOR = new Creator<IncomeResponseBean>() {
        @Override
        public IncomeResponseBean createFromParcel(Parcel source) {
            return new IncomeResponseBean(source);
        }

        @Override
        public IncomeResponseBean[] newArray(int size) {
            return new IncomeResponseBean[size];
        }
    };
}
