/*
 * Plays one order from start to finish and checks the end summary. The status is fetched and saved
 * first, an order with two destinations is created and fetched, and the main screen is opened.
 * Status steps are then sent to the server until EndFragment replaces the home screen, whose OK
 * button must bring HomeFragment back.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.OrderAppTest;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;

import org.junit.Test;

public class EndFragmentTest extends OrderAppTest {

    /**
     * When the server finishes the shown order, the summary shows its stops, distance,
     * income, commission and fare, the stored orders are gone, and End goes back home.
     */
    @Test
    public void finishedOrderIsSummedUpThenHomeComesBack() throws Exception {
        // The saved status is awaited before the order is made, so the summary has it when it
        // opens.
        HamlooWebService.getInstance(app()).getStatus(r -> AppUtils.saveStatus((StatusResponseBean) r), null);
        waitFor(() -> AppUtils.loadStatus() != null);
        String uid = makeOrder("\"destinations\":[1,2],\"total_cost\":40000,\"promotionDiscount\":2000");
        fetchOrders(1);
        final MainActivity main = startMain().get();
        // Each pair is sent as sendStatus's two numbers, one after another in this order. The
        // summary is expected once the last one is sent.
        int[][] steps = {{3, 0}, {4, 0}, {6, 1}, {7, 0}, {6, 2}, {7, 0}};
        for (int[] step : steps) {
            sendStatus(uid, step[0], step[1]);
        }
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof EndFragment);
        // A short run lets the summary fill its views after it is attached.
        runFor(100);
        assertEquals(main.getString(R.string.end_total_packages) + " 2", text(main.findViewById(R.id.total_packges)));
        // The distance line shows the server's totalDistance as a plain double.
        assertEquals(main.getString(R.string.end_total_distance) + " " + serverOrder(uid).getDouble("totalDistance"),
                text(main.findViewById(R.id.total_distance)));
        assertEquals("6,300", text(main.findViewById(R.id.incomes)));
        assertEquals("%15 " + main.getString(R.string.commission), text(main.findViewById(R.id.commission)));
        assertEquals(main.getString(R.string.end_travel_cost) + " 40,000" + main.getString(R.string.tooman),
                text(main.findViewById(R.id.travel)));
        // Finishing the order removes the stored local orders.
        assertNull(AppUtils.loadLocalOrders());
        main.findViewById(R.id.ok).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof HomeFragment);
        runFor(100);
        // Once back on the home screen, the action view is hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.action).getVisibility());
    }
}
