/*
 * Carries a single redirect URL string, readable through its getter and passable between Android
 * components as a Parcelable.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddCreditResponseBean implements Parcelable{
    private String redirect_url;

    public AddCreditResponseBean(String redirect_url) {
        this.redirect_url = redirect_url;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the URL, so the Parcel constructor below must read exactly one string back; the
     * two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redirect_url);
    }

    /**
     * Android finds this creator by the field name CREATOR and uses it to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<AddCreditResponseBean> CREATOR = new Parcelable.Creator<AddCreditResponseBean>() {
        public AddCreditResponseBean createFromParcel(Parcel in) {
            return new AddCreditResponseBean(in);
        }

        public AddCreditResponseBean[] newArray(int size) {
            return new AddCreditResponseBean[size];
        }
    };

    protected AddCreditResponseBean(Parcel in) {
        redirect_url = in.readString();
    }
}
