/*
 * Carries a login result: a token string, a UserBean and a driver flag. It parcels them in the
 * order token, user, is_driver. There are no setters, so values come only from the public
 * constructor or from the Parcel constructor.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResponseBean implements Parcelable {
    private String token;
    private UserBean user;
    private boolean is_driver;

    public LoginResponseBean(String token, UserBean user, boolean is_driver) {
        this.token = token;
        this.user = user;
        this.is_driver = is_driver;
    }

    public String getToken() {
        return token;
    }

    public UserBean getUser() {
        return user;
    }

    public boolean is_driver() {
        return is_driver;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a missing token is read back as null instead of causing a
        // failure.
        dest.writeString(this.token);
        dest.writeParcelable(this.user, flags);
        // The flag is written as one byte, 1 or 0. The constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.is_driver ? (byte) 1 : (byte) 0);
    }

    protected LoginResponseBean(Parcel in) {
        this.token = in.readString();
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.is_driver = in.readByte() != 0;
    }

    public static final Creator<LoginResponseBean> CREATOR = new Creator<LoginResponseBean>() {
        @Override
        public LoginResponseBean createFromParcel(Parcel source) {
            return new LoginResponseBean(source);
        }

        @Override
        public LoginResponseBean[] newArray(int size) {
            return new LoginResponseBean[size];
        }
    };
}
