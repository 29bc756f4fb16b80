/*
 * Holds one set of bank account details: account number, holder, IBAN and card number as strings,
 * and the bank as an int code. It also exposes a fixed list of bank-name strings, kept in a static
 * field that is filled on the first request and then shared by every instance. The details move
 * between Android components as a Parcelable, written and read back in one fixed field order.
 */
package co.zalretra.hamloodriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BankInfoBean implements Parcelable {
    private String account_number;
    /**
     * Stored as an int, not text, and parcelled with writeInt/readInt, unlike the string fields
     * around it.
     */
    private int bank_name;
    private String account_holder;

    /**
     * Static and public, so all instances share one list and any code may assign it; it stays null
     * until getBank_names fills it.
     */
    public static ArrayList<String> bank_names;

    /**
     * Builds the list lazily. The first call finds null and adds the 29 fixed entries below in
     * order, so positions run 0 to 28. Later calls return the same list without rebuilding it. If
     * other code has already assigned a non-null list to the field, that list is returned as it
     * is.
     */
    public ArrayList<String> getBank_names() {
        if (bank_names == null) {
            bank_names = new ArrayList<>();
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0645\u0644\u0651\u06cc \u0627\u06cc\u0631\u0627\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0633\u067e\u0647");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u062a\u0648\u0633\u0639\u0647 \u0635\u0627\u062f\u0631\u0627\u062a \u0627\u06cc\u0631\u0627\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0635\u0646\u0639\u062a \u0648 \u0645\u0639\u062f\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u06a9\u0634\u0627\u0648\u0631\u0632\u06cc");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0645\u0633\u06a9\u0646");
            bank_names.add("\u067e\u0633\u062a \u0628\u0627\u0646\u06a9 \u0627\u06cc\u0631\u0627\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u062a\u0648\u0633\u0639\u0647 \u062a\u0639\u0627\u0648\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0627\u0642\u062a\u0635\u0627\u062f \u0646\u0648\u06cc\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u067e\u0627\u0631\u0633\u06cc\u0627\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u067e\u0627\u0633\u0627\u0631\u06af\u0627\u062f");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u06a9\u0627\u0631\u0622\u0641\u0631\u06cc\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0633\u0627\u0645\u0627\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0633\u06cc\u0646\u0627");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0633\u0631\u0645\u0627\u06cc\u0647");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0634\u0647\u0631");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u062f\u06cc");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0635\u0627\u062f\u0631\u0627\u062a");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0645\u0644\u062a");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u062a\u062c\u0627\u0631\u062a");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0631\u0641\u0627\u0647");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u062d\u06a9\u0645\u062a \u0627\u06cc\u0631\u0627\u0646\u06cc\u0627\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u06af\u0631\u062f\u0634\u06af\u0631\u06cc");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0627\u06cc\u0631\u0627\u0646 \u0632\u0645\u06cc\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0642\u0648\u0627\u0645\u06cc\u0646");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0627\u0646\u0635\u0627\u0631");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u062e\u0627\u0648\u0631 \u0645\u06cc\u0627\u0646\u0647");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0622\u06cc\u0646\u062f\u0647");
            bank_names.add("\u0628\u0627\u0646\u06a9 \u0631\u0633\u0627\u0644\u062a");
        }
        return bank_names;
    }

    /**
     * Declared after the name list but parcelled right after account_holder; where a field sits in
     * the source has no effect on parcel order.
     */
    private String iban;
    private String credit_card_number;

    /**
     * Argument order (number, bank code, holder, IBAN, card) matches the parcel order.
     */
    public BankInfoBean(String account_number, int bank_name, String account_holder, String iban, String credit_card_number) {
        this.account_number = account_number;
        this.bank_name = bank_name;
        this.account_holder = account_holder;
        this.iban = iban;
        this.credit_card_number = credit_card_number;
    }

    public String getAccount_number() {
        return account_number;
    }

    public int getBank_name() {
        return bank_name;
    }

    public String getAccount_holder() {
        return account_holder;
    }

    public String getIban() {
        return iban;
    }

    public String getCredit_card_number() {
        return credit_card_number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes string, int, string, string, string. The Parcel constructor must read the same types
     * in the same order, or each later field picks up the wrong data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account_number);
        dest.writeInt(bank_name);
        dest.writeString(account_holder);
        dest.writeString(iban);
        dest.writeString(credit_card_number);
    }

    public static final Parcelable.Creator<BankInfoBean> CREATOR = new Parcelable.Creator<BankInfoBean>() {
        public BankInfoBean createFromParcel(Parcel in) {
            return new BankInfoBean(in);
        }

        public BankInfoBean[] newArray(int size) {
            return new BankInfoBean[size];
        }
    };

    protected BankInfoBean(Parcel in) {
        account_number = in.readString();
        bank_name = in.readInt();
        account_holder = in.readString();
        iban = in.readString();
        credit_card_number = in.readString();
    }
}
