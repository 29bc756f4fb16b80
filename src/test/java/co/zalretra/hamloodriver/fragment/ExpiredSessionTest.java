/*
 * Tests how screens react to requests answered 401 with an expired token. openMainExpired stores
 * an expired token, a logged-in flag and a local status, opens the main screen, and waits out the
 * main screen's own login start. awaitLogins gathers started screens until it has the expected
 * number, then requires every one of them to be login. In the first test each tap's requests
 * produce their logins; in the second, screens are left before their answers, so nothing must
 * start.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.model.BankInfoBean;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpiredSessionTest extends ScreenTest {

    private static void awaitLogins(int count) throws Exception {
        List<String> seen = new ArrayList<>();
        // If more starts arrive in the same poll than expected, the list grows past count and the
        // equality check fails, so extra logins are caught.
        waitFor(() -> {
            seen.addAll(started());
            return seen.size() >= count;
        });
        assertEquals(Collections.nCopies(count, LoginActivity.class.getName()), seen);
    }

    private void openMainExpired() throws Exception {
        preferences().edit().putString("PREF_TOKEN", "expired").putBoolean("PREF_LOGGED_IN", true).commit();
        // A local status lets the profile and accounts screens open even though the server refuses
        // every request.
        AppUtils.saveStatus(new StatusResponseBean(1, 0, 0, 0.15,
                new BankInfoBean("1", 0, "a", "IR820540102680020817909002", "6037991234567890"), 0, 0));
        openMain(null);
        awaitLogins(1);
    }

    /** Each screen's own requests answered 401 open login, besides the main screen's own check. */
    @Test
    public void everyScreenSendsAnExpiredSessionToLogin() throws Exception {
        openMainExpired();
        tap(R.id.tab2);
        // The profile sends both a status and a profile request, so it produces two logins.
        awaitLogins(2);
        tap(R.id.accounts);
        tap(R.id.edit);
        // Only the bank accounts update is sent, so one login follows.
        awaitLogins(1);
        tap(R.id.tab2);
        awaitLogins(2);
        tap(R.id.add_credit);
        tap(R.id.bank);
        awaitLogins(1);
        tap(R.id.tab3);
        awaitLogins(1);
        tap(R.id.tab4);
        awaitLogins(1);
    }

    /** A 401 that comes after its screen was left is dropped: the screen shown then sent nothing. */
    @Test
    public void screensLeftBeforeTheirAnswerDropIt() throws Exception {
        openMainExpired();
        tap(R.id.tab2);          // profile: status and profile
        tap(R.id.accounts);
        tap(R.id.edit);          // bank accounts update
        tap(R.id.tab3);          // transactions
        tap(R.id.tab4);          // incomes
        tap(R.id.tab1);
        // The toolbar's first child sends a status request. Pressing back right after leaves the
        // home screen showing before any answer.
        tap(main.getToolbar().getChildAt(0));   // status
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof HomeFragment);
        runFor(2000);
        // Every 401 arrived after its screen was gone, so none of them opened login.
        assertEquals(Collections.emptyList(), started());
    }
}
