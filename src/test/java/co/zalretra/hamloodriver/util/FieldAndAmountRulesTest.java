/*
 * Checks rules in AppUtils that need no server: email and mobile validation, the online flags
 * derived from the saved status, and digit parsing and thousand grouping of amounts.
 */
package co.zalretra.hamloodriver.util;

import static org.junit.Assert.assertEquals;

import co.zalretra.hamloodriver.model.StatusResponseBean;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules that the invoice, status and money screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FieldAndAmountRulesTest {

    @Test
    public void invoiceRecipientChecks() {
        String[] emails = {"driver@example.com", "friend.name@mail.example.ir"};
        // Rejected cases: a domain without a dot, no @, a space, empty and null; null must return
        // false, not throw.
        String[] notEmails = {"friend@example", "friend.example.com", "a b@example.com", "", null};
        String[] mobiles = {"09121234567", "09351234567"};
        // Valid mobiles are 11 digits starting with 09; the rejects drop the 0, start with 08,
        // have 12 digits or contain a dash.
        String[] notMobiles = {"9121234567", "08121234567", "091212345678", "0912-123456", "", null};
        // Each input is the assertion message, so a failure names it.
        for (String s : emails) assertEquals(s, true, AppUtils.isValidEmail(s));
        for (String s : notEmails) assertEquals(s, false, AppUtils.isValidEmail(s));
        for (String s : mobiles) assertEquals(s, true, AppUtils.isValidPhoneNumber(s));
        for (String s : notMobiles) assertEquals(s, false, AppUtils.isValidPhoneNumber(s));
    }

    @Test
    public void onlineFollowsTheSavedStatus() {
        // Before any status is saved, both flags are false.
        assertEquals(false, AppUtils.isOnline());
        assertEquals(false, AppUtils.hasActiveStatus());
        // as the server answers it and StatusFragment saves it
        Gson gson = new Gson();
        // Only the status field changes between the two saves, so it alone drives both flags.
        AppUtils.saveStatus(gson.fromJson("{\"status\": 1, \"credit\": 500, \"total_orders\": 2}", StatusResponseBean.class));
        assertEquals(true, AppUtils.isOnline());
        assertEquals(true, AppUtils.hasActiveStatus());
        AppUtils.saveStatus(gson.fromJson("{\"status\": 0, \"credit\": 500, \"total_orders\": 2}", StatusResponseBean.class));
        assertEquals(false, AppUtils.isOnline());
        assertEquals(false, AppUtils.hasActiveStatus());
    }

    @Test
    public void amountsAndDigits() {
        // parseDigits keeps Persian, Arabic-Indic and ASCII digits alike and drops commas and
        // words, e.g. "١2۳" gives 123; no digits or null give 0.
        assertEquals(10000, AppUtils.parseDigits("۱۰,۰۰۰ تومان"));
        assertEquals(12500, AppUtils.parseDigits("12,500"));
        assertEquals(123, AppUtils.parseDigits("١2۳"));
        assertEquals(0, AppUtils.parseDigits("تومان"));
        assertEquals(0, AppUtils.parseDigits(null));
        // Groups the integer part in threes from the right, keeping the sign and fraction, e.g.
        // "-1500.5" gives "-1,500.5"; text that is not a number comes back unchanged.
        assertEquals("999", AppUtils.addThousandSeparators("999"));
        assertEquals("1,000", AppUtils.addThousandSeparators("1000"));
        assertEquals("1,234,567", AppUtils.addThousandSeparators("1234567"));
        assertEquals("-1,500.5", AppUtils.addThousandSeparators("-1500.5"));
        assertEquals("abc", AppUtils.addThousandSeparators("abc"));
        assertEquals("1,250,000", AppUtils.formatPrice("1250000"));
        // the add-credit field shows a grouped amount and reads it back
        assertEquals(50000, AppUtils.parseDigits(AppUtils.addThousandSeparators("50000") + " تومان"));
    }
}
