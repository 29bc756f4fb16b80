/*
 * Tests the add-credit screen from the amount field to the payment's return link. A valid amount
 * creates a deposit and opens its payment page in the browser. The page's return link, sent back
 * into the main screen by returnTo, shows the profile with a message and the new credit. credit
 * reads the server's own balance, so the test can compare it with the shown label.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import co.zalretra.hamloodriver.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddCreditFragmentTest extends ScreenTest {

    private EditText amount() {
        return (EditText) shown().getView().findViewById(R.id.amount);
    }

    private void openAddCredit() throws Exception {
        logInAsDriver();
        openMain(null);
        tap(R.id.tab2);
        tap(R.id.add_credit);
    }

    /** Starts the app from a return link of the payment page and answers the message it shows. */
    private String returnTo(String link) throws Exception {
        openMain(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(shown() instanceof ProfileFragment);
        // Returns the text of the dialog the return link raises on the profile screen.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message);
    }

    private static int credit() throws Exception {
        return serverState().getJSONArray("users").getJSONObject(0).getJSONObject("driver").getInt("credit");
    }

    @Test
    public void typedAmountIsDepositedOnThePaymentPageAndTheReturnLinkShowsIt() throws Exception {
        openAddCredit();
        // The field starts at 10,000, and the fifty button replaces it with 50,000.
        assertEquals("10,000 تومان", amount().getText().toString());
        tap(R.id.fifty);
        assertEquals("50,000 تومان", amount().getText().toString());
        // Text with Persian digits and a thousands separator is accepted: the deposit below is
        // created with amount 25000.
        amount().setText("۲۵,۰۰۰ تومان");
        tap(R.id.bank);
        List<String> opened = new ArrayList<>();
        // started() is drained into opened until it yields something; addAll returns true once an
        // entry was added.
        waitFor(() -> opened.addAll(started()));
        JSONObject deposit = serverState().getJSONArray("deposits").getJSONObject(0);
        assertEquals(25000, deposit.getInt("amount"));
        String page = "https://api.example/pay/" + deposit.getInt("id");
        // The payment page opens in the browser as a VIEW Intent on the deposit's own address.
        assertEquals("android.intent.action.VIEW " + page, opened.get(0));

        // The driver pays on the page, which sends the browser back to the app.
        int credit = credit() + 25000;
        String link = follow(page + "/confirm");
        assertEquals("hamloodriver://buysuccessful", link);
        assertEquals("اعتبار شما افزایش یافت", returnTo(link));
        assertEquals(credit, credit());
        // The label uses US grouping: for example, 125000 is shown as "125,000 تومان".
        waitFor(() -> text(R.id.credit).equals(String.format(Locale.US, "%,d تومان", credit)));
    }

    @Test
    public void amountChecksAndRefusedPayment() throws Exception {
        openAddCredit();
        // A decimal, a zero, an empty field and an oversized amount are each refused with the same
        // field error.
        for (String typed : new String[]{"12.5", "0 تومان", "", "99,999,999,999"}) {
            amount().setText(typed);
            tap(R.id.bank);
            assertEquals(typed, "مبلغ درست نیست", String.valueOf(amount().getError()));
        }
        tap(R.id.twenty);
        assertEquals("20,000 تومان", amount().getText().toString());
        runFor(500);
        // None of the refused amounts, nor the twenty button by itself, created a deposit.
        assertEquals(0, serverState().getJSONArray("deposits").length());

        tap(R.id.bank);
        waitFor(() -> serverState().getJSONArray("deposits").length() == 1);
        // The only deposit has id 1, so its refuse address is known without reading it back.
        String link = follow("https://api.example/pay/1/refuse");
        assertEquals("hamloodriver://buyfailed", link);
        assertEquals("پرداخت انجام نشد", returnTo(link));
        assertEquals("refused", serverState().getJSONArray("deposits").getJSONObject(0).getString("status"));
    }
}
