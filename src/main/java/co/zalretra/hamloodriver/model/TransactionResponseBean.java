/*
 * Carries a list of TransactionBean items between Android components as a Parcelable.
 * writeToParcel writes the list with writeTypedList, and the protected Parcel constructor rebuilds
 * it through TransactionBean.CREATOR, so the two must stay matched. CREATOR is what the framework
 * calls to unparcel.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TransactionResponseBean implements Parcelable {
    private ArrayList<TransactionBean> content;

    public TransactionResponseBean(ArrayList<TransactionBean> content) {
        this.content = content;
    }

    public ArrayList<TransactionBean> getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(content);
    }

    protected TransactionResponseBean(Parcel in) {
        // Reads back exactly what writeTypedList wrote, so a null list written on one side comes
        // back as null rather than empty.
        this.content = in.createTypedArrayList(TransactionBean.CREATOR);
    }

    public static final Parcelable.Creator<TransactionResponseBean> CREATOR = new Parcelable.Creator<TransactionResponseBean>() {
        @Override
        public TransactionResponseBean createFromParcel(Parcel source) {
            return new TransactionResponseBean(source);
        }

        @Override
        public TransactionResponseBean[] newArray(int size) {
            return new TransactionResponseBean[size];
        }
    };
}
