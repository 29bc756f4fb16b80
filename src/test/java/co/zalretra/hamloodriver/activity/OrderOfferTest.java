/*
 * Tests the two order dialogs of MainActivity against the server. An offer is made on the server,
 * parsed as the app would parse it and handed to MainActivity as the PUSH_ORDER extra, which shows
 * the offer dialog with a map. Accepting assigns the order and opens the details dialog, closing
 * records a rejection, and the application's countdown closes it with no answer. The details
 * dialog is opened directly with showOrderDetails. Money and distance texts depend on what
 * driverAt saves first: the location sets the distance and the saved status's commission sets the
 * income lines.
 */
package co.zalretra.hamloodriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.model.NotifOrderBean;
import co.zalretra.hamloodriver.model.OrderBean;
import co.zalretra.hamloodriver.model.PackageColor;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.socket.OrderEventsTest;
import co.zalretra.hamloodriver.util.AppUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The order offer dialog (a PUSH_ORDER intent) and the order details dialog of the main screen. */
public class OrderOfferTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logged in, at 35.7, 51.41 (6.4 km from seed place 0), with the given saved status. */
    private void driverAt(String status) {
        // Location and status are saved before MainActivity is built; a null status is passed
        // through as is, which leaves the income line of the details empty, as the payment test
        // checks.
        logInAsDriver();
        Location here = new Location("gps");
        here.setLatitude(35.7);
        here.setLongitude(51.41);
        AppUtils.saveLocation(app, here);
        AppUtils.saveStatus(status == null ? null : new Gson().fromJson(status, StatusResponseBean.class));
    }

    /** An offer made by the server, as the app reads it from close_order or a push. */
    static NotifOrderBean offer(String order) throws Exception {
        // The server answers with a list of offers; the first offer's data object is what the app
        // receives.
        JSONObject data = stub("offer", order).getJSONArray("offers").getJSONObject(0).getJSONObject("data");
        return new Gson().fromJson(data.toString(), NotifOrderBean.class);
    }

    static Intent pushIntent(NotifOrderBean offer) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("PUSH_ORDER", offer);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(MainActivity activity, int id) {
        // The callback writes into an array because the inner class cannot assign a local; idling
        // the looper delivers it, and null is returned if it was not delivered.
        final GoogleMap[] map = {null};
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static String icons(GoogleMap map) {
        StringBuilder icons = new StringBuilder();
        for (Marker marker : map.getMarkers()) {
            // One word per marker in map order: "bitmap" for a drawn icon, "from" for the origin
            // pin resource, "to" for any other resource.
            icons.append(marker.getIcon().getBitmap() != null ? "bitmap " : marker.getIcon().getResourceId() == R.drawable.pin_from ? "from " : "to ");
        }
        return icons.toString().trim();
    }

    private static OrderBean order(String fields) throws Exception {
        return new Gson().fromJson(stub("orders", fields).getJSONObject("order").toString(), OrderBean.class);
    }

    private static Dialog details(MainActivity activity, OrderBean order) {
        activity.showOrderDetails(order, false, PackageColor.GREEN);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog details) {
        details.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The countdown's listeners that the application holds. */
    private static List<?> countdownListeners() throws Exception {
        // Reads the private field by name, so renaming it in HamlooApplication breaks these checks
        // at run time, not at compile time.
        Field listeners = HamlooApplication.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return (List<?>) listeners.get(HamlooApplication.getInstance());
    }

    @Test
    public void offerShowsPinsDistanceAndDestinationsAndAcceptOpensTheDetails() throws Exception {
        driverAt("{\"status\": 1, \"commission\": 0.15}");
        NotifOrderBean offer = offer("{\"driver_ids\": [1], \"destinations\": [1, 2], \"total_cost\": 20000}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, pushIntent(offer)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("مبدأ: تهران، میدان ونک، خیابان ملاصدرا", text(dialog, R.id.src));
        assertEquals("مقصد: تهران، میدان آزادی، خیابان آزادی", text(dialog, R.id.dest));
        // A total of 20000 with commission 0.15 leaves 20000 × 0.85 = 17,000 for the driver.
        assertEquals("درآمد شما: 17,000 تومان", text(dialog, R.id.income));
        assertEquals("6.4 کیلومتر تا محل بسته", text(dialog, R.id.distance));
        GoogleMap map = map(activity, R.id.map_push_order);
        assertEquals("bitmap from bitmap bitmap", icons(map));
        assertEquals(35.7575, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals(35.8040, map.getMarkers().get(3).getPosition().latitude, 1e-9);

        View indicator = dialog.findViewById(R.id.multi_dest_indicator_fl);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        indicator.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.multi_destination_rv);
        // A RecyclerView creates no rows before measure and layout, so it is given a 1000 by 1000
        // box first.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(2, rows.getChildCount());
        assertEquals("تهران، تجریش، خیابان شریعتی", ((TextView) rows.getChildAt(1).findViewById(R.id.multi_dest_tv)).getText().toString());
        list.dismiss();

        dialog.findViewById(R.id.accept).performClick();
        // The details dialog, known by its destination list, replaces the offer once the accept
        // has been handled.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.info_dest_rv) != null);
        assertFalse(dialog.isShowing());
        assertEquals("تهران، میدان ونک، خیابان ملاصدرا", text(ShadowDialog.getLatestDialog(), R.id.src));
        // The offer's order is the last one on the server; status 2 and _driver_id 1 record the
        // acceptance by the seed driver.
        JSONObject order = serverState().getJSONArray("orders").getJSONObject(serverState().getJSONArray("orders").length() - 1);
        assertEquals(2, order.getInt("status"));
        assertEquals(1, order.getInt("_driver_id"));
        assertEquals(offer.getUid(), OrderEventsTest.localUids());
        // Accepting removes the dialog's countdown listener.
        assertEquals(0, countdownListeners().size());
    }

    @Test
    public void closeRejectsTheOfferAndTheCountdownClosesItWithoutAnswer() throws Exception {
        driverAt(null);
        NotifOrderBean first = offer("{\"driver_ids\": [1]}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, pushIntent(first)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A single destination shows no multi-destination indicator.
        assertEquals(View.GONE, dialog.findViewById(R.id.multi_dest_indicator_fl).getVisibility());
        dialog.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The rejection is sent asynchronously; the wait ends when the seed driver's id is in
        // _rejected_by.
        waitFor(() -> serverState().getJSONArray("orders").toString().contains("\"_rejected_by\":[1]"));

        NotifOrderBean second = offer("{\"driver_ids\": [1], \"t\": 1}");
        controller.newIntent(pushIntent(second));
        final Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        // Starts the countdown by hand with the offer's t value; the dialog closes when it reaches
        // zero.
        HamlooApplication.getInstance().startCountdown(9, second.getT());
        waitFor(() -> !next.isShowing());
        assertEquals("0", text(next, R.id.timer));
        // Any late request gets 500 ms before the server is read. The order keeps status 1 and no
        // rejection, so the timeout sends no answer.
        runFor(500);
        JSONObject order = serverState().getJSONArray("orders").getJSONObject(serverState().getJSONArray("orders").length() - 1);
        assertEquals(second.getUid(), order.getString("uid"));
        assertEquals(1, order.getInt("status"));
        assertEquals(0, order.getJSONArray("_rejected_by").length());
        assertEquals(0, countdownListeners().size());

        // a destroyed main screen is no longer told the countdown
        controller.newIntent(pushIntent(offer("{\"driver_ids\": [1]}")));
        controller.pause().stop().destroy();
        assertEquals(0, countdownListeners().size());
    }

    @Test
    public void detailsShowOriginDestinationsCostCommissionDistanceAndRoute() throws Exception {
        driverAt("{\"status\": 1, \"commission\": 0.15}");
        OrderBean order = order("{\"driver_id\": 1, \"destinations\": [1, 2], \"notes\": \"شکستنی\", \"total_cost\": 12345}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = details(activity, order);
        assertEquals("تهران، میدان ونک، خیابان ملاصدرا", text(dialog, R.id.src));
        RecyclerView rows = (RecyclerView) dialog.findViewById(R.id.info_dest_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(2, rows.getChildCount());
        assertEquals("تهران، میدان آزادی، خیابان آزادی", ((TextView) rows.getChildAt(0).findViewById(R.id.dest)).getText().toString());
        assertEquals("شکستنی", text(dialog, R.id.desc));
        assertEquals("مبلغ 12,345 تومان از فرستنده دریافت کنید.", text(dialog, R.id.desc_payment));
        assertEquals("12,345", text(dialog, R.id.total_cost));
        // The expected 1,851 is 12345 × 0.15 = 1851.75 with the fraction dropped; rounding would
        // give 1,852.
        assertEquals("1,851", text(dialog, R.id.income));
        final GoogleMap map = map(activity, R.id.map2);
        // Distance and route arrive asynchronously. The single polyline is the route, and its
        // first point lies at the driver's saved latitude 35.7.
        waitFor(() -> text(dialog, R.id.distance).equals("6.4 km") && map.getPolylines().size() == 1);
        assertEquals("bitmap from bitmap bitmap", icons(map));
        assertEquals(35.7, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-5);
        ok(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void paymentTextFollowsTypeAndPayerAndCommissionNeedsTheSavedStatus() throws Exception {
        driverAt(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = details(activity, order("{\"payment_type\": \"cash\", \"payer\": \"recipient\", \"total_cost\": 9000}"));
        assertEquals("مبلغ 9,000 تومان از گیرنده دریافت کنید.", text(dialog, R.id.desc_payment));
        // With no saved status the commission-based income line is empty.
        assertEquals("", text(dialog, R.id.income));
        ok(dialog);

        AppUtils.saveStatus(new Gson().fromJson("{\"status\": 1, \"commission\": 0.2}", StatusResponseBean.class));
        // The status is saved after the screen was built and the next dialog uses it, so the
        // commission is read when the dialog opens.
        dialog = details(activity, order("{\"payment_type\": \"credit\", \"total_cost\": 20000, \"promotionDiscount\": 5000}"));
        // A credit order shows handle_pay_do_not_receive instead of an amount to collect.
        assertEquals(app.getString(R.string.handle_pay_do_not_receive), text(dialog, R.id.desc_payment));
        assertEquals("5,000", text(dialog, R.id.income));
        ok(dialog);
    }
}
