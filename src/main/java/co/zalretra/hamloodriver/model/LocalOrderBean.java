/*
 * Wraps a server OrderBean with local extras (a PackageColor, a return flag and a list of
 * LocalOriginBean stops) and parcels the whole set. Setters let callers change any part after
 * construction. writeToParcel and the Parcel constructor must keep the field order orderBean,
 * color, hasReturn, addresses.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LocalOrderBean implements Parcelable {
    private OrderBean orderBean;
    private PackageColor color;
    /**
     * Both constructors overwrite this false initializer, one from its argument and one from the
     * parcel.
     */
    private boolean hasReturn = false;
    private ArrayList<LocalOriginBean> addresses;

    public LocalOrderBean(OrderBean orderBean, PackageColor color, boolean hasReturn, ArrayList<LocalOriginBean> addresses) {
        this.orderBean = orderBean;
        this.color = color;
        this.hasReturn = hasReturn;
        this.addresses = addresses;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }

    public PackageColor getColor() {
        return color;
    }

    public boolean isHasReturn() {
        return hasReturn;
    }

    public ArrayList<LocalOriginBean> getAddresses() {
        return addresses;
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    public void setColor(PackageColor color) {
        this.color = color;
    }

    public void setHasReturn(boolean hasReturn) {
        this.hasReturn = hasReturn;
    }

    public void setAddresses(ArrayList<LocalOriginBean> addresses) {
        this.addresses = addresses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.orderBean, flags);
        // The enum is stored as its ordinal, with -1 marking null. For example, a constant at
        // ordinal 2 is written as 2 and read back as values()[2], so reordering PackageColor
        // constants changes what an already written parcel decodes to.
        dest.writeInt(this.color == null ? -1 : this.color.ordinal());
        dest.writeByte(this.hasReturn ? (byte) 1 : (byte) 0);
        // A null list is written as a -1 count and read back as null by createTypedArrayList, so
        // null and empty lists stay distinct after the round trip.
        dest.writeTypedList(this.addresses);
    }

    protected LocalOrderBean(Parcel in) {
        this.orderBean = in.readParcelable(OrderBean.class.getClassLoader());
        int tmpColor = in.readInt();
        this.color = tmpColor == -1 ? null : PackageColor.values()[tmpColor];
        this.hasReturn = in.readByte() != 0;
        this.addresses = in.createTypedArrayList(LocalOriginBean.CREATOR);
    }

    public static final Parcelable.Creator<LocalOrderBean> CREATOR = new Parcelable.Creator<LocalOrderBean>() {
        @Override
        public LocalOrderBean createFromParcel(Parcel source) {
            return new LocalOrderBean(source);
        }

        @Override
        public LocalOrderBean[] newArray(int size) {
            return new LocalOrderBean[size];
        }
    };
}
