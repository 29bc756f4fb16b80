/*
 * Models one account transaction. It holds an id, a title and description, a double amount, a
 * sign, a type string, a resulting credit, user and support user ids, a status and a creation
 * timestamp string. getDate turns that timestamp into a Date, and the nested Type enum supplies a
 * display label for each of five transaction kinds through toString. Instances are built once and
 * moved between components as Parcelables, with writeToParcel and the Parcel constructor sharing
 * one fixed field order.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Transaction model class
 */
public class TransactionBean implements Parcelable {

    private int id;
    private String title;
    private String description;
    private int payment_id;
    private double amount;
    private int sign;
    private String type;
    private double credit;
    private int user_id;
    private int support_user_id;
    private int status;
    private String created_at;

    /**
     * @param id              identifier of the transaction
     * @param title           transaction title
     * @param description     transaction description
     * @param payment_id      payment identifier
     * @param amount          amount of the transaction
     * @param sign            transaction sign
     * @param type            transaction type
     * @param credit          credit
     * @param user_id         user identifier
     * @param support_user_id support user identifier
     * @param status          transaction status
     * @param created_at      transaction creating timestamp
     */
    public TransactionBean(int id, String title, String description, int payment_id, double amount, int sign, String type, double credit, int user_id, int support_user_id, int status, String created_at) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.payment_id = payment_id;
        this.amount = amount;
        this.sign = sign;
        this.type = type;
        this.credit = credit;
        this.user_id = user_id;
        this.support_user_id = support_user_id;
        this.status = status;
        this.created_at = created_at;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Casts the double amount to int, dropping the fraction toward zero, so 15000.6 returns 15000
     * and -20.4 returns -20. The full value is still what gets parceled.
     */
    public int getAmount() {
        return (int) amount;
    }

    public int getSign() {
        return sign;
    }

    public String getType() {
        return type;
    }

    public double getCredit() {
        return credit;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getSupport_user_id() {
        return support_user_id;
    }

    public int getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * Parses created_at with the pattern year-month-day hour:minute:second and reads it as GMT, so
     * the returned Date is the same instant whatever the device's time zone.
     */
    public Date getDate() {
        Date date;
        try {
            // Locale.US keeps parsing of the fields fixed whatever the device locale is. Building
            // a fresh formatter on each call avoids sharing a SimpleDateFormat, which is not
            // thread-safe.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = formatter.parse(this.created_at);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Labels the five transaction kinds. The constant names are lower case, and toString returns a
     * fixed localized label instead of the name, so use name() wherever the raw identifier is
     * needed.
     */
    public enum Type {

        deposit,            // افزایش موجودی
        clearing,           // تسویه حساب
        withdraw,            // کاهش موجودی
        wage,                // درآمد
        repair;

        @Override
        public String toString() {
            // The switch assigns a label for every constant. This initial value exists only to
            // satisfy the compiler's definite-assignment rule for a switch without a default.
            String res = "";
            switch (this) {
                case deposit:
                    res = "\u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc";
                    break;
                case clearing:
                    res = "\u062a\u0633\u0648\u06cc\u0647 \u062d\u0633\u0627\u0628";
                    break;
                case withdraw:
                    res = "\u06a9\u0627\u0647\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc";
                    break;
                case wage:
                    res = "\u062f\u0631\u0622\u0645\u062f";
                    break;
                case repair:
                    res = "\u0627\u0635\u0644\u0627\u062d \u062d\u0633\u0627\u0628";
                    break;
            }
            return res;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, title, description, amount, sign, type, credit, the two user ids, status and
        // created_at, in that order. The Parcel constructor must read them in the same sequence.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeDouble(this.amount);
        dest.writeInt(this.sign);
        dest.writeString(this.type);
        dest.writeDouble(this.credit);
        dest.writeInt(this.user_id);
        dest.writeInt(this.support_user_id);
        dest.writeInt(this.status);
        dest.writeString(this.created_at);
    }

    protected TransactionBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.amount = in.readDouble();
        this.sign = in.readInt();
        this.type = in.readString();
        this.credit = in.readDouble();
        this.user_id = in.readInt();
        this.support_user_id = in.readInt();
        this.status = in.readInt();
        this.created_at = in.readString();
    }

    public static final Parcelable.Creator<TransactionBean> CREATOR = new Parcelable.Creator<TransactionBean>() {
        @Override
        public TransactionBean createFromParcel(Parcel source) {
            return new TransactionBean(source);
        }

        @Override
        public TransactionBean[] newArray(int size) {
            return new TransactionBean[size];
        }
    };
}
