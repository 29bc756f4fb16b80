/*
 * Tests the invoice screen: sending an order's invoice by SMS or email, local recipient checks,
 * and the messages for server refusals. openInvoice creates an order, fetches it through
 * CallFragmentTest's helper and opens FactorFragment on the first local order. deliver sends the
 * order's steps through the web service one at a time. send works the channel dialog; toastSays
 * waits for a message and clears it so the next wait cannot match a stale toast. invoices reads
 * what the server recorded.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.model.LocalOrderBean;
import co.zalretra.hamloodriver.util.AppUtils;

import com.android.volley.Response;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FactorFragmentTest extends AppTest {

    private MainActivity activity;
    private View screen;
    private String uid;

    /** The invoice screen as HomeFragment opens it, for the driver's current order. */
    private void openInvoice() throws Exception {
        // The uid from the stubbed order feeds the status steps and the code line checked on
        // screen.
        uid = stub("orders", "{\"driver_id\": 1}").getJSONObject("order").getString("uid");
        activity = CallFragmentTest.mainWithOrders();
        FactorFragment factor = new FactorFragment();
        Bundle args = new Bundle();
        // The first local order is passed as the current order, as a Parcelable argument.
        args.putParcelable("current_order", (LocalOrderBean) AppUtils.localOrders.get(0));
        factor.setArguments(args);
        activity.switchFragment(factor, "");
        screen = CallFragmentTest.shown(activity, FactorFragment.class).getView();
    }

    /** The order's steps as the home screen sends them, up to its delivery. */
    private void deliver() throws Exception {
        // Each step waits for its response before the next is sent, so the server receives them in
        // order. No error listener is given, so a failed step only shows up as a timeout in
        // waitFor.
        for (int[] step : new int[][]{{3, 0}, {4, 0}, {6, 1}, {7, 0}}) {
            // The anonymous listener cannot assign a local variable, so it sets the array element
            // instead.
            final boolean[] done = {false};
            HamlooWebService.getInstance(activity).setOrderStatus(uid, step[0], step[1], new Response.Listener<String>() {
                public void onResponse(String response) {
                    done[0] = true;
                }
            }, null);
            waitFor(() -> done[0]);
        }
    }

    /** Opens the SMS or email dialog, types the recipient and presses send. */
    private EditText send(int channel, String recipient) {
        screen.findViewById(channel).performClick();
        // The dialog reuses the ids amount and bank for its recipient field and its send button.
        EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.amount);
        field.setText(recipient);
        ShadowDialog.getLatestDialog().findViewById(R.id.bank).performClick();
        return field;
    }

    private void toastSays(final int message) throws Exception {
        waitFor(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private JSONArray invoices() throws Exception {
        JSONArray orders = serverState().getJSONArray("orders");
        // The stubbed order is the last one in the server's list, and its _invoices array records
        // each invoice sent.
        return orders.getJSONObject(orders.length() - 1).getJSONArray("_invoices");
    }

    @Test
    public void invoiceGoesBySmsAndByEmail() throws Exception {
        openInvoice();
        deliver();
        assertEquals(activity.getString(R.string.following_code) + " " + uid,
                ((TextView) screen.findViewById(R.id.code)).getText().toString());
        send(R.id.mobile, "09121112233");
        toastSays(R.string.success_invoice_sent);
        send(R.id.email, "friend@example.com");
        toastSays(R.string.success_invoice_sent);
        JSONArray sent = invoices();
        assertEquals(2, sent.length());
        // Invoices are recorded in sending order, so the SMS comes first.
        assertEquals("sms 09121112233", sent.getJSONObject(0).getString("via") + " " + sent.getJSONObject(0).getString("recipient"));
        assertEquals("email friend@example.com", sent.getJSONObject(1).getString("via") + " " + sent.getJSONObject(1).getString("recipient"));
    }

    @Test
    public void recipientIsCheckedBeforeSending() throws Exception {
        openInvoice();
        // The mobile rows show what is refused: for example, "9121112233" lacks the leading 0,
        // "08121112233" has the wrong prefix, and "091211122334" is one digit too long. A blank
        // email counts as empty, and an address needs both @ and a dotted domain.
        Object[][] cases = {
                {R.id.mobile, "", R.string.error_empty},
                {R.id.mobile, "9121112233", R.string.error_invalid_mobile},
                {R.id.mobile, "08121112233", R.string.error_invalid_mobile},
                {R.id.mobile, "091211122334", R.string.error_invalid_mobile},
                {R.id.email, "  ", R.string.error_empty},
                {R.id.email, "friend@example", R.string.error_invalid_email},
                {R.id.email, "friend.example.com", R.string.error_invalid_email}};
        for (Object[] c : cases) {
            EditText field = send((Integer) c[0], (String) c[1]);
            assertEquals(c[1].toString(), activity.getString((Integer) c[2]), String.valueOf(field.getError()));
        }
        // None of the rejected recipients produced a toast or reached the server.
        runFor(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, invoices().length());

        // opened with no current order: there is no order to send
        FactorFragment none = new FactorFragment();
        none.setArguments(new Bundle());
        activity.switchFragment(none, "", true);
        // Running the pending transaction at once makes the new fragment's view available on the
        // next line.
        activity.getSupportFragmentManager().executePendingTransactions();
        screen = none.getView();
        send(R.id.mobile, "09121112233");
        // A valid recipient with no current order gets the not-found toast, and nothing is sent.
        toastSays(R.string.error_order_not_found);
        send(R.id.email, "friend@example.com");
        toastSays(R.string.error_order_not_found);
        assertEquals(0, invoices().length());
    }

    @Test
    public void serverRefusalsShowTheirMessages() throws Exception {
        openInvoice();
        send(R.id.mobile, "09121112233");        // no parcel delivered yet: 403
        toastSays(R.string.error_invoice_not_allowed);
        deliver();
        send(R.id.mobile, "0912-112233");         // passes the app's check, not the server's: 400
        toastSays(R.string.error_unknown);
        stub("reset", "{}");                       // the server no longer knows the order: 404
        send(R.id.email, "friend@example.com");
        toastSays(R.string.error_order_not_found);
        // After the server's refusal the send dialog is no longer showing.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
