/*
 * Wraps a mutable list of OrderBean values, lets orders be appended after construction, and
 * carries the whole list across a Parcel as one untyped list.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrdersResponseBean implements Parcelable {

    private ArrayList<OrderBean> content;

    /**
     * Starts with an empty list so addOrder can append at once.
     */
    public OrdersResponseBean() {
        this.content = new ArrayList<>();
    }

    /**
     * Keeps the given list reference rather than copying it, so later additions also show in the
     * caller's list. A null list makes addOrder throw NullPointerException.
     */
    public OrdersResponseBean(ArrayList<OrderBean> content) {
        this.content = content;
    }

    public ArrayList<OrderBean> getContent() {
        return content;
    }

    public void addOrder(OrderBean order) {
        this.content.add(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.content);
    }

    /**
     * readList fills the fresh list, using OrderBean's class loader to rebuild each element
     * written by writeList.
     */
    protected OrdersResponseBean(Parcel in) {
        this.content = new ArrayList<OrderBean>();
        in.readList(this.content, OrderBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<OrdersResponseBean> CREATOR = new Parcelable.Creator<OrdersResponseBean>() {
        @Override
        public OrdersResponseBean createFromParcel(Parcel source) {
            return new OrdersResponseBean(source);
        }

        @Override
        public OrdersResponseBean[] newArray(int size) {
            return new OrdersResponseBean[size];
        }
    };
}
