/*
 * Makes a deposit through the payment redirect, then checks that the transactions tab lists the
 * driver's transactions from the stub server's state, newest first. The expected list is built
 * from the server's transactions before the screen opens. Each adapter row is then compared field
 * by field: description, grouped amount, status label, Persian-digit date and the plus or minus
 * icon.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import co.zalretra.hamloodriver.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TransactionFragmentTest extends ScreenTest {

    @Test
    public void transactionsTabListsTheDriversTransactionsNewestFirst() throws Exception {
        // The deposit answers with a redirect URL, and following its /confirm path completes the
        // payment, so a 30,000 deposit exists before the server state is read.
        String page = api("POST", "transactions/deposit", "{\"via\": \"ipg\", \"amount\": 30000}").getString("redirect_url");
        follow(page + "/confirm");
        List<JSONObject> own = new ArrayList<>();
        JSONArray all = serverState().getJSONArray("transactions");
        // The server array is walked backwards and filtered to user_id 1, so the last-appended
        // transaction is expected at row 0.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getInt("user_id") == 1) {
                own.add(all.getJSONObject(i));
            }
        }
        logInAsDriver();
        openMain(null);
        tap(R.id.tab3);
        ListView list = (ListView) shown().getView().findViewById(R.id.listview);
        // The adapter is only set once the list has loaded, so the test polls for it instead of
        // reading it at once.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        assertEquals(own.size(), rows.getCount());
        // Row 0 must be the deposit just made.
        assertEquals("افزایش موجودی", text(rows.getView(0, null, list), R.id.status));
        assertEquals("30,000 تومان", text(rows.getView(0, null, list), R.id.income));
        for (int i = 0; i < own.size(); i++) {
            View row = rows.getView(i, null, list);
            JSONObject t = own.get(i);
            assertEquals(t.getString("title"), text(row, R.id.desc));
            // Locale.US groups with commas, so an amount of 30000 is expected as "30,000 تومان".
            assertEquals(String.format(Locale.US, "%,d تومان", t.getInt("amount")), text(row, R.id.income));
            // The inline JSON maps each type to its label, and the type itself is the failure
            // message, so a wrong row names its type.
            assertEquals(t.getString("type"), new JSONObject("{deposit: 'افزایش موجودی', wage: 'درآمد', withdraw: 'کاهش موجودی'}")
                    .getString(t.getString("type")), text(row, R.id.status));
            // Expects Persian digits for the day, a month word, a four-digit year and HH:MM.
            assertTrue(text(row, R.id.date).matches("[۰-۹]+ \\S+ [۰-۹]{4} [۰-۹]{2}:[۰-۹]{2}"));
            ImageView sign = (ImageView) row.findViewById(R.id.is_increase);
            // A positive sign expects the plus drawable and zero or negative the minus one, read
            // from the shadow's source resource.
            assertEquals(t.getInt("sign") > 0 ? R.drawable.plus : R.drawable.minus, shadowOf(sign.getDrawable()).getCreatedFromResId());
        }
    }
}
