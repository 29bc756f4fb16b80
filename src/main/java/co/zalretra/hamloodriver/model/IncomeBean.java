package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day's income in the weekly and monthly stats; date is "yyyy/MM/dd".
 */
public class IncomeBean implements Parcelable {
    private String date;
    private int amount;

    public IncomeBean(String date, int amount) {
        this.date = date;
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeInt(this.amount);
    }

    protected IncomeBean(Parcel in) {
        this.date = in.readString();
        this.amount = in.readInt();
    }

    public static final Parcelable.Creator<IncomeBean> CREATOR = new Parcelable.Creator<IncomeBean>() {
        @Override
        public IncomeBean createFromParcel(Parcel source) {
            return new IncomeBean(source);
        }

        @Override
        public IncomeBean[] newArray(int size) {
            return new IncomeBean[size];
        }
    };
}
