package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Travel time and distance between two points as display texts, read from the Distance Matrix
 * answer by AppUtils.parseTimeDistance.
 */
public class TimeDistanceBean implements Parcelable {
    private String time;
    private String distance;

    public TimeDistanceBean(String time, String distance) {
        this.time = time;
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public String getDistance() {
        return distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeString(this.distance);
    }

    protected TimeDistanceBean(Parcel in) {
        this.time = in.readString();
        this.distance = in.readString();
    }

    public static final Parcelable.Creator<TimeDistanceBean> CREATOR = new Parcelable.Creator<TimeDistanceBean>() {
        @Override
        public TimeDistanceBean createFromParcel(Parcel source) {
            return new TimeDistanceBean(source);
        }

        @Override
        public TimeDistanceBean[] newArray(int size) {
            return new TimeDistanceBean[size];
        }
    };
}
