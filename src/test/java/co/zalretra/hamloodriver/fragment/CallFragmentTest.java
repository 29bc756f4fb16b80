/*
 * Tests the call list and provides static helpers that FactorFragmentTest reuses. main logs in,
 * saves a location and starts the main screen. mainWithOrders first has the app fetch orders into
 * AppUtils.localOrders and waits for them. shown polls until a fragment tagged with a class's
 * canonical name has its view. The test compares the grid rows with the support line and the
 * order's contacts, then dials one of them.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.socket.OrderEventHandler;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CustomActionbar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CallFragmentTest extends AppTest {

    /** The main screen of a logged-in driver whose location has been reported. */
    static MainActivity main() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logInAsDriver();
        Location location = new Location("gps");
        location.setLatitude(35.75);
        location.setLongitude(51.4);
        // The location is saved before the main screen starts, so the screen starts with it
        // already stored.
        AppUtils.saveLocation(app, location);
        return startMain(null).get();
    }

    /** Lets the app fetch the driver's orders as it does on connecting, then opens the main screen. */
    static MainActivity mainWithOrders() throws Exception {
        logInAsDriver();
        // fetchOrders answers asynchronously, so the wait keeps main() from starting before the
        // orders are stored locally.
        OrderEventHandler.getInstance(RuntimeEnvironment.getApplication()).fetchOrders();
        waitFor(() -> !AppUtils.localOrders.isEmpty());
        return main();
    }

    static Fragment shown(final MainActivity activity, final Class<?> type) throws Exception {
        final Fragment[] found = new Fragment[1];
        // A lambda cannot assign a local variable, so the one-element array carries the fragment
        // out. A fragment without a view yet does not count.
        waitFor(() -> (found[0] = activity.getSupportFragmentManager().findFragmentByTag(type.getCanonicalName())) != null
                && found[0].getView() != null);
        return found[0];
    }

    @Test
    public void callListShowsSupportAndTheOrdersNumbersAndDials() throws Exception {
        // origin and first destination have a mobile, the second only a landline
        stub("orders", "{\"driver_id\": 1, \"destinations\": [1, 2]}");
        MainActivity activity = mainWithOrders();
        // The action bar's right icon opens the call list.
        CustomActionbar.rightIcon.performClick();
        GridView grid = (GridView) shown(activity, CallFragment.class).getView().findViewById(R.id.gridview);
        // populateItems builds the grid's child views, so getChildAt can read the rows.
        shadowOf(grid).populateItems();

        // The support row has no address column and is checked on name and number only, which is
        // why the loop skips the address for row 0.
        String[][] expected = {
                {activity.getString(R.string.support), "02100000000"},
                {"مریم احمدی", "09351234567", activity.getString(R.string.origin)},
                {"سارا محمدی", "09131112233", activity.getString(R.string.dest)},
                {"حسین نوری", "02122223344", activity.getString(R.string.dest)}};
        assertEquals(expected.length, grid.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], ((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
            assertEquals(expected[i][1], ((TextView) grid.getChildAt(i).findViewById(R.id.mobile)).getText().toString());
            if (i > 0) {
                assertEquals(expected[i][2], ((TextView) grid.getChildAt(i).findViewById(R.id.address)).getText().toString());
            }
        }

        // Row 3 is the second destination, so dialing uses its landline. The app uses ACTION_DIAL,
        // so the number is only dialed, not called.
        shadowOf(grid).performItemClick(3);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02122223344", dial.getDataString());
    }
}
