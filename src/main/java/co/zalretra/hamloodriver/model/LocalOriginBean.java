/*
 * Pairs an OriginBean with two flags, isOrigin and isReturn, and parcels them in that order. It is
 * the element type of the address list in LocalOrderBean, which reads it back through CREATOR.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalOriginBean implements Parcelable{
    private OriginBean originBean;
    private boolean isOrigin;
    private boolean isReturn;

    public LocalOriginBean(OriginBean originBean, boolean isOrigin, boolean isReturn) {
        this.originBean = originBean;
        this.isOrigin = isOrigin;
        this.isReturn = isReturn;
    }

    public OriginBean getOriginBean() {
        return originBean;
    }

    public boolean isOrigin() {
        return isOrigin;
    }

    public boolean isReturn() {
        return isReturn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.originBean, flags);
        // Each boolean is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isOrigin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReturn ? (byte) 1 : (byte) 0);
    }

    protected LocalOriginBean(Parcel in) {
        // Reads must follow the write order: originBean, isOrigin, isReturn. The two flags share a
        // type, so swapping them would not fail.
        this.originBean = in.readParcelable(OriginBean.class.getClassLoader());
        this.isOrigin = in.readByte() != 0;
        this.isReturn = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LocalOriginBean> CREATOR = new Parcelable.Creator<LocalOriginBean>() {
        @Override
        public LocalOriginBean createFromParcel(Parcel source) {
            return new LocalOriginBean(source);
        }

        @Override
        public LocalOriginBean[] newArray(int size) {
            return new LocalOriginBean[size];
        }
    };
}
