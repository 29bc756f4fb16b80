/*
 * Parcelable wrapper around one list of LocalOrderBean, so a whole set of local orders can be
 * passed as a single Parcelable value.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LocalOrdersBean implements Parcelable {
    private ArrayList<LocalOrderBean> localOrderBeen;

    public LocalOrdersBean(ArrayList<LocalOrderBean> localOrderBeen) {
        this.localOrderBeen = localOrderBeen;
    }

    public ArrayList<LocalOrderBean> getLocalOrderBeen() {
        return localOrderBeen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Elements are flattened through LocalOrderBean.writeToParcel without their class names,
        // so the reader must use LocalOrderBean.CREATOR. A null list is read back as null.
        dest.writeTypedList(this.localOrderBeen);
    }

    protected LocalOrdersBean(Parcel in) {
        this.localOrderBeen = in.createTypedArrayList(LocalOrderBean.CREATOR);
    }

    public static final Parcelable.Creator<LocalOrdersBean> CREATOR = new Parcelable.Creator<LocalOrdersBean>() {
        @Override
        public LocalOrdersBean createFromParcel(Parcel source) {
            return new LocalOrdersBean(source);
        }

        @Override
        public LocalOrdersBean[] newArray(int size) {
            return new LocalOrdersBean[size];
        }
    };
}
