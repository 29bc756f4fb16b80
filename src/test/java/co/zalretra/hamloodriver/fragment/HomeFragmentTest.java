/*
 * Drives the home screen of MainActivity through an order's whole trip against the test server's
 * order state. Each test creates an order, has the app fetch it, and holds the action button to
 * send each step, checking the status the server then holds. It also covers the pay dialog shown
 * at each stop and the signature screen, which is run as a separate activity whose result is
 * handed back to the home screen. The helpers at the end find the home fragment, the latest shown
 * dialog and the route's last point, and play the signature screen through the main activity's
 * lifecycle.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import co.zalretra.hamloodriver.OrderAppTest;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.DrawingActivity;
import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.model.OrderBean;
import co.zalretra.hamloodriver.model.OrdersResponseBean;
import co.zalretra.hamloodriver.model.TripStatus;
import co.zalretra.hamloodriver.util.AppUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeFragmentTest extends OrderAppTest {

    /**
     * The order's pages, the holds that send 3, 4 and 6, the pay dialogs, the signature
     * screen, completion 7 with both images, then the end screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void driverTakesTheOrderFromOriginToTheEndScreen() throws Exception {
        // The driver's saved position is where the distance and time of the origin page are
        // measured from, and where the route to the origin starts.
        Location here = new Location("gps");
        here.setLatitude(35.75);
        here.setLongitude(51.40);
        AppUtils.saveLocation(app(), here);
        // A cash order that the recipient pays, 19000 in total, whose origin has a long address
        // and the coordinates the drawn route must end at.
        final String uid = makeOrder("\"payment_type\":\"cash\",\"payer\":\"recipient\",\"total_cost\":19000,\"origin\":{\"name\":"
                + "\"مریم احمدی\",\"address\":\"تهران، خیابان انقلاب، روبروی دانشگاه\",\"plate\":120,\"unit\":2,\"location\":[35.7575,51.41]}");
        fetchOrders(1);
        final ActivityController<MainActivity> controller = startMain();
        final MainActivity main = controller.get();
        final View action = main.findViewById(R.id.action);
        // The time text fills after the page shows, so the test waits for it and reads the
        // distance only after that.
        waitFor(() -> text(main.findViewById(R.id.time)).equals("2 mins"));
        assertEquals("1.2 km", text(main.findViewById(R.id.distance)));
        // a two-line address leaves the distance and time row its whole height
        assertEquals(2, ((TextView) main.findViewById(R.id.address)).getLineCount());
        // Measuring the row again at its own width with no height limit gives the height it asks
        // for; if that equals the laid-out height, the two-line address took none of the row's
        // space.
        View row = (View) main.findViewById(R.id.distance).getParent();
        int shown = row.getHeight();
        row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(row.getMeasuredHeight(), shown);
        assertEquals("مریم احمدی", text(main.findViewById(R.id.name)));
        assertEquals(main.getString(R.string.origin), text(main.findViewById(R.id.type)));
        // the route from the driver to the page's stop
        final GoogleMap[] map = {null};
        ((SupportMapFragment) home(main).getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty());
        // The route's last point must be the origin's location from the order, so the route leads
        // to the page's stop.
        assertEquals(new LatLng(35.7575, 51.41), last(map[0].getPolylines().get(0).getPoints()));

        assertEquals(main.getString(R.string.reached_origin), text(main.findViewById(R.id.action_text)));
        // The first hold, on the origin page, sends status 3 and turns the button to the
        // received-package step.
        hold(action);
        waitFor(() -> text(main.findViewById(R.id.action_text)).equals(main.getString(R.string.received_package)));
        assertEquals(3, serverOrder(uid).getInt("status"));
        // The second hold sends 4 and opens the pay dialog; the recipient pays this order, so the
        // dialog at the origin only says that no money is taken.
        hold(action);
        // at the origin the recipient's cash is not taken
        Dialog pay = payDialog();
        assertEquals(4, serverOrder(uid).getInt("status"));
        assertEquals(main.getString(R.string.handle_pay_do_not_receive), text(pay.findViewById(R.id.text)));
        pay.findViewById(R.id.ok).performClick();
        assertFalse(pay.isShowing());
        // Closing that dialog moves the pages on to the first destination, with its name and the
        // reached-destination step.
        assertEquals("سارا محمدی", text(main.findViewById(R.id.name)));
        assertEquals(main.getString(R.string.reached_destination), text(main.findViewById(R.id.action_text)));
        hold(action);
        // The hold at the destination moves the order to 6 and sets that destination's own status
        // to 1.
        waitFor(() -> serverOrder(uid).getInt("status") == 6);
        assertEquals(1, serverOrder(uid).getJSONArray("destinations").getJSONObject(0).getInt("status"));
        assertEquals(main.getString(R.string.delivered_package), text(main.findViewById(R.id.action_text)));
        // Here the recipient pays, so the dialog asks for the whole 19000, grouped with a comma,
        // and closes once the server marks the order paid.
        hold(action);
        final Dialog cash = payDialog();
        assertEquals("مبلغ 19,000 تومان دریافت کنید.", text(cash.findViewById(R.id.text)));
        cash.findViewById(R.id.ok).performClick();
        waitFor(() -> !cash.isShowing());
        assertTrue(serverOrder(uid).getBoolean("paid"));

        // Signing with a photo and without an invoice ends the order: the end screen shows, the
        // server holds status 8 and two images, the signature first and the parcel photo second,
        // and no order is left stored locally.
        sign(controller, true, false);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof EndFragment);
        assertEquals(8, serverOrder(uid).getInt("status"));
        waitFor(() -> serverOrder(uid).getJSONArray("_images").length() == 2);
        JSONArray images = serverOrder(uid).getJSONArray("_images");
        assertEquals("signature", images.getJSONObject(0).getString("type"));
        assertEquals("parcel", images.getJSONObject(1).getString("type"));
        assertNull(AppUtils.loadLocalOrders());
    }

    /**
     * Status steps: completing a stop that is not the last moves to the next stop (stored as 4),
     * whose 6 carries that stop's idx; completing the last with the invoice asked for opens the
     * invoice screen, then the summary. Credit orders take no cash.
     */
    @Test
    public void doneStopMovesToTheNextAndTheLastOpensTheInvoice() throws Exception {
        // A credit order with two destinations, so the first stop's completion is not the last
        // one.
        final String uid = makeOrder("\"destinations\":[1,2],\"payment_type\":\"credit\"");
        // The server is brought to status 6 before the app fetches the order, so the screen opens
        // on the delivered-package step.
        sendStatus(uid, 3, 0);
        sendStatus(uid, 4, 0);
        sendStatus(uid, 6, 1);
        fetchOrders(1);
        final ActivityController<MainActivity> controller = startMain();
        final MainActivity main = controller.get();
        final View action = main.findViewById(R.id.action);
        assertEquals(main.getString(R.string.delivered_package), text(main.findViewById(R.id.action_text)));
        hold(action);
        // A credit order takes no cash, so the dialog only says that nothing is received.
        Dialog pay = payDialog();
        assertEquals(main.getString(R.string.handle_pay_do_not_receive), text(pay.findViewById(R.id.text)));
        pay.findViewById(R.id.ok).performClick();
        // The invoice checkbox stays hidden when the stop being signed for is not the last.
        assertEquals(View.GONE, sign(controller, false, false).findViewById(R.id.factor_checkbox).getVisibility());
        // After signing, the pages move to the second destination and the server's order goes back
        // to 4.
        waitFor(() -> text(main.findViewById(R.id.action_text)).equals(main.getString(R.string.reached_destination)));
        assertEquals(4, serverOrder(uid).getInt("status"));
        assertEquals("حسین نوری", text(main.findViewById(R.id.name)));
        hold(action);
        // The hold at the second stop sends 6 and marks the destination at index 1 as status 1.
        waitFor(() -> serverOrder(uid).getInt("status") == 6);
        assertEquals(1, serverOrder(uid).getJSONArray("destinations").getJSONObject(1).getInt("status"));
        hold(action);
        payDialog().findViewById(R.id.ok).performClick();
        // At the last stop the invoice checkbox shows; ticking it makes the home screen open the
        // invoice screen instead of the summary.
        assertEquals(View.VISIBLE, sign(controller, false, true).findViewById(R.id.factor_checkbox).getVisibility());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof FactorFragment);
        assertEquals(8, serverOrder(uid).getInt("status"));
        // after the invoice the summary is of this order
        main.findViewById(R.id.ok).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof EndFragment);
        runFor(100);
        assertEquals(main.getString(R.string.end_total_packages) + " 2", text(main.findViewById(R.id.total_packges)));
    }

    /**
     * The pay dialog: the sender pays at the origin and the recipient at the destination, only in
     * cash; a refused confirmation (405) keeps the dialog open with its message.
     */
    @Test
    public void payDialogTakesCashFromThePayerOnly() throws Exception {
        // Here the sender pays in cash, so money is taken at the origin and nothing is taken at
        // the destination.
        final String uid = makeOrder("\"payment_type\":\"cash\",\"payer\":\"sender\",\"total_cost\":19000");
        fetchOrders(1);
        final MainActivity main = startMain().get();
        HomeFragment home = home(main);
        // The dialog is opened directly for a destination; OK closes it and starts the signature
        // screen.
        home.showHandlePayDialog(TripStatus.REACHED_DESTINATION);
        Dialog pay = payDialog();
        assertEquals(main.getString(R.string.handle_pay_do_not_receive), text(pay.findViewById(R.id.text)));
        pay.findViewById(R.id.ok).performClick();
        assertFalse(pay.isShowing());
        assertEquals(DrawingActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // For the origin the same dialog asks for the full amount.
        home.showHandlePayDialog(TripStatus.REACHED_ORIGIN);
        final Dialog cash = payDialog();
        assertEquals("مبلغ 19,000 تومان دریافت کنید.", text(cash.findViewById(R.id.text)));
        // still on the way to the origin: the server refuses
        cash.findViewById(R.id.ok).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.error_pay_not_by_recipient), ShadowToast.getTextOfLatestToast());
        assertTrue(cash.isShowing());
        assertFalse(serverOrder(uid).getBoolean("paid"));
        // Once status 3 is on the server, the same OK succeeds, closes the dialog and starts no
        // signature screen.
        sendStatus(uid, 3, 0);
        cash.findViewById(R.id.ok).performClick();
        waitFor(() -> !cash.isShowing());
        assertTrue(serverOrder(uid).getBoolean("paid"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * The shown order is the first active one of those stored; the packages menu leaves it shown,
     * a hold that the system cancels sends nothing, and the step of a full hold is stored.
     */
    @Test
    public void shownOrderStaysThroughTheMenuAndOnlyAFullHoldSendsItsStep() throws Exception {
        final String uid = makeOrder("");
        fetchOrders(1);
        final MainActivity main = startMain().get();
        HomeFragment home = home(main);
        // A finished order from the same driver is stored ahead of the fetched one; the shown
        // order is still the fetched one, because a finished order is skipped.
        OrderBean finished = new Gson().fromJson(stub("orders", "{\"driver_id\": 1, \"finished_hours_ago\": 1}")
                .getJSONObject("order").toString(), OrderBean.class);
        ArrayList<OrderBean> stored = new ArrayList<>(Arrays.asList(finished, AppUtils.loadLocalOrders().getLocalOrderBeen().get(0).getOrderBean()));
        AppUtils.updateLocalOrders(new OrdersResponseBean(stored));
        assertEquals(uid, home.getLocalOrder(0).getOrderBean().getUid());

        final View action = main.findViewById(R.id.action);
        // A touch that the system cancels right after it goes down; running well past a hold's
        // length leaves the server at the new order's status 2.
        long down = SystemClock.uptimeMillis();
        action.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        action.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        runFor(2200);
        assertEquals(2, serverOrder(uid).getInt("status"));

        // Opening the packages menu keeps the address pages and the action button in view.
        main.findViewById(R.id.fab_packages).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.addresses_viewpager).getVisibility());
        assertEquals(View.VISIBLE, action.getVisibility());
        // A full hold sends 3, and the locally stored order takes the same step.
        hold(action);
        waitFor(() -> text(main.findViewById(R.id.action_text)).equals(main.getString(R.string.received_package)));
        assertEquals(3, serverOrder(uid).getInt("status"));
        assertEquals(3, home.getLocalOrder(0).getOrderBean().getStatus());
    }

    /**
     * Casts whatever fragment is in the home container, so it throws if another screen is shown
     * there.
     */
    private static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /**
     * Waits for the latest dialog to be showing and returns it; it does not check which dialog
     * that is.
     */
    private static Dialog payDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws on an empty list.
     */
    private static LatLng last(java.util.List<LatLng> points) {
        return points.get(points.size() - 1);
    }

    /**
     * The signature screen that the home screen started, as Android runs it: the home screen
     * stops meanwhile and gets the result back before it resumes.
     */
    private static Activity sign(ActivityController<MainActivity> main, boolean photo, boolean invoice) throws Exception {
        // Waits for the home screen to start the signature screen, then takes that intent, which
        // also removes it from the queue of started activities.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The main activity is paused and stopped before the signature screen is built, as Android
        // does when another activity comes to the front.
        main.pause().stop();
        Activity drawing = Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
        if (photo) {
            // The attach button starts a camera request; it is answered with an 8 by 8 bitmap
            // under the data extra, which becomes the parcel photo.
            drawing.findViewById(R.id.attach).performClick();
            shadowOf(drawing).receiveResult(shadowOf(drawing).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        if (invoice) {
            drawing.findViewById(R.id.factor_checkbox).performClick();
        }
        drawing.findViewById(R.id.ok).performClick();
        // The result is delivered after the restart and before the resume, the order Android uses,
        // so the home screen has it before it resumes.
        main.restart();
        shadowOf(main.get()).receiveResult(intent, shadowOf(drawing).getResultCode(), shadowOf(drawing).getResultIntent());
        main.resume();
        // The signature screen is returned so that callers can check its invoice checkbox.
        return drawing;
    }
}
