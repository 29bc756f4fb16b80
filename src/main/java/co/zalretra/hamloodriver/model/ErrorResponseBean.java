/*
 * Holds a list of error message strings and passes it between Android components as a Parcelable.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ErrorResponseBean implements Parcelable {

    private List<String> errors;

    /**
     * Keeps the given list object itself, without copying it.
     */
    public ErrorResponseBean(List<String> errors) {
        this.errors = errors;
    }

    /**
     * Starts with an empty list, so getErrors on a bean built this way never returns null.
     */
    public ErrorResponseBean() {
        this.errors = new ArrayList<>();
    }

    public List<String> getErrors() {
        return errors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The whole list is one parcel entry, read back by createStringArrayList in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(errors);
    }

    public static final Parcelable.Creator<ErrorResponseBean> CREATOR = new Parcelable.Creator<ErrorResponseBean>() {
        public ErrorResponseBean createFromParcel(Parcel in) {
            return new ErrorResponseBean(in);
        }

        public ErrorResponseBean[] newArray(int size) {
            return new ErrorResponseBean[size];
        }
    };

    protected ErrorResponseBean(Parcel in) {
        errors = in.createStringArrayList();
    }
}
