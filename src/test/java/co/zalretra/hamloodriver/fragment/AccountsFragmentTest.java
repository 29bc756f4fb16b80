/*
 * Tests the bank accounts screen reached from the profile tab. It shows the saved account, sends
 * edits to the server, checks fields locally before any request, and ignores a 401 that arrives
 * after the screen was left. The field, bank and error helpers read the currently shown fragment's
 * views, so they only work after openAccounts. bankInfo reads what the server actually stored,
 * which lets each test tell a sent update from one that was blocked.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.HEditTextView;
import co.zalretra.hamloodriver.widget.HSpinnerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class AccountsFragmentTest extends ScreenTest {

    /**
     * This order is the order fill assigns values in. It is also the column order of the case
     * table in the field-check test, where the fifth column is an index into this array.
     */
    private static final int[] FIELDS = {R.id.account_number, R.id.iban, R.id.account_holder_name, R.id.card_number};

    private HEditTextView field(int id) {
        return (HEditTextView) shown().getView().findViewById(id);
    }

    private Spinner bank() {
        return ((HSpinnerView) shown().getView().findViewById(R.id.bank_name)).getSpinner();
    }

    /** The message under the field, null when none shows. */
    private String error(int id) {
        // Child 2 of an HEditTextView is read as its error line. A hidden line counts as no error,
        // so the helper returns null.
        TextView error = (TextView) field(id).getChildAt(2);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /** The accounts screen as the profile opens it, once the profile has saved the server's status. */
    private void openAccounts() throws Exception {
        logInAsDriver();
        openMain(null);
        tap(R.id.tab2);
        // The accounts screen is filled from the saved status, so it is opened only after the
        // profile has stored one.
        waitFor(() -> AppUtils.loadStatus() != null);
        tap(R.id.accounts);
    }

    private void fill(String... values) {
        // Only the first four values are used. This lets the case rows carry two extra columns; a
        // shorter array would throw.
        for (int i = 0; i < FIELDS.length; i++) {
            field(FIELDS[i]).setText(values[i]);
        }
    }

    private static JSONObject bankInfo() throws Exception {
        return serverState().getJSONArray("users").getJSONObject(0).getJSONObject("driver").getJSONObject("bank_info");
    }

    @Test
    public void savedAccountIsShownAndUpdated() throws Exception {
        openAccounts();
        assertEquals("0101234567001", field(R.id.account_number).getText());
        assertEquals("IR820540102680020817909002", field(R.id.iban).getText());
        assertEquals("علی رضایی", field(R.id.account_holder_name).getText());
        assertEquals("6037991234567890", field(R.id.card_number).getText());
        // The bank spinner is placed at position 1 from the saved status.
        assertEquals(1, bank().getSelectedItemPosition());
        assertEquals("بانک سپه", bank().getSelectedItem());

        fill("0209876543001", "IR120170000000123456789012", "مریم احمدی", "5022291234567890");
        // The spinner position is stored as the bank_name number, so position 4 is saved as 4.
        bank().setSelection(4);
        tap(R.id.edit);
        waitFor(() -> "اطلاعات بانکی ذخیره شد".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = bankInfo();
        assertEquals("0209876543001", saved.getString("account_number"));
        assertEquals(4, saved.getInt("bank_name"));
        assertEquals("IR120170000000123456789012", saved.getString("iban"));
        assertEquals("مریم احمدی", saved.getString("account_holder"));
        assertEquals("5022291234567890", saved.getString("credit_card_number"));
        // The saved update also replaces the locally stored status, not only the server's copy.
        assertEquals("IR120170000000123456789012", AppUtils.loadStatus().getBank_info().getIban());
        assertEquals(4, AppUtils.loadStatus().getBank_info().getBank_name());
    }

    /** The status that follows a saved update comes back 401 after the screen was left: it is dropped. */
    @Test
    public void statusAfterAnUpdateIsDroppedOnceTheScreenIsLeft() throws Exception {
        openAccounts();
        fill("0209876543001", "IR120170000000123456789012", "مریم احمدی", "5022291234567890");
        tap(R.id.edit);
        // The screen is left straight after the update is sent, so the status request that follows
        // the save is answered only after another tab is shown.
        tap(R.id.tab3);
        long end = System.currentTimeMillis() + 20000;
        while (!bankInfo().getString("account_number").equals("0209876543001") && System.currentTimeMillis() < end) {
            Thread.sleep(20);   // the answer waits on the main thread meanwhile
        }
        // Expiring the token now makes that later status request come back 401. An empty started
        // list then shows that login was not opened for it.
        preferences().edit().putString("PREF_TOKEN", "expired").commit();
        runFor(2000);
        assertEquals(Collections.emptyList(), started());
    }

    @Test
    public void fieldChecksStopAtTheFirstFaultAndTheServerChecksTheRest() throws Exception {
        openAccounts();
        String empty = "این بخش نباید خالی باشد";
        // Each row holds four field values, the index of the one field expected to show an error,
        // and that error. For example, in the row {"1", "", "", "", "1", empty} the IBAN at index
        // 1 is the first fault; the holder and card are empty too but show nothing, because
        // checking stops there.
        String[][] cases = {
                {" ", "IR820540102680020817909002", "a", "1", "0", empty},
                {"1", "", "", "", "1", empty},
                {"1", "ir820540102680020817909002", "", "", "1", "شماره شبا باید با IR شروع شود"},
                {"1", "IR820540102680020817909002", " ", "", "2", empty},
                {"1", "IR820540102680020817909002", "a", "", "3", empty}};
        for (String[] c : cases) {
            fill(c);
            tap(R.id.edit);
            int faulty = Integer.parseInt(c[4]);
            for (int i = 0; i < FIELDS.length; i++) {
                // The expected index is also the assertion message, which names the failing row.
                assertEquals(c[4], i == faulty ? c[5] : null, error(FIELDS[i]));
            }
        }
        // Every row failed a local check, so no request went out and the stored account number is
        // still the original one.
        runFor(500);
        assertEquals("0101234567001", bankInfo().getString("account_number"));

        // "IR82" is not empty and starts with IR, so it passes the local checks. The server
        // rejects it, a toast shows, and nothing is saved.
        fill("1", "IR82", "a", "6037991234567890");
        tap(R.id.edit);
        waitFor(() -> "شماره شبا نامعتبر است".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0101234567001", bankInfo().getString("account_number"));
    }
}
