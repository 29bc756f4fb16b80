/*
 * Feeds order offers into the app as pushes by starting HamlooNotificationExtenderService with an
 * intent holding the push body and data, then checks the shown notifications and any started
 * activity. The offers come from the stub server's "offer" stub, so the push data has the server's
 * own shape. One test checks that an offer opens MainActivity with its parcelled offer and that
 * two offers get separate notifications. The other checks that a logged-out, inactive or busy
 * driver, or a push that is not an offer, gets nothing.
 */
package co.zalretra.hamloodriver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.model.NotifOrderBean;
import co.zalretra.hamloodriver.model.OrderBean;
import co.zalretra.hamloodriver.model.OrdersResponseBean;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.socket.OrderEventsTest;
import co.zalretra.hamloodriver.util.AppUtils;

import com.google.gson.Gson;
import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Order offers that arrive as pushes, through the push stand-in's NotificationExtenderService. */
public class PushOrderTest extends AppTest {

    /**
     * Robolectric's application, whose shadow records the activities the service starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void setStatus(int status) {
        // The status goes through Gson from the server's JSON shape, so saveStatus gets the same
        // bean the app would; 1 is active and 0 inactive.
        AppUtils.saveStatus(new Gson().fromJson("{\"status\": " + status + "}", StatusResponseBean.class));
    }

    /** The server's offer to the seed driver, sent as a push: its subject as the text, its data as the push's data. */
    private static JSONObject pushOffer() throws Exception {
        // driver_ids [1] addresses the seed driver, and the first offer in the stub's answer is
        // the one pushed.
        JSONObject offer = stub("offer", "{\"driver_ids\": [1], \"t\": 1}").getJSONArray("offers").getJSONObject(0);
        push(offer.getString("subject"), offer.getJSONObject("data").toString());
        return offer;
    }

    private static void push(String body, String data) {
        // The body text goes in EXTRA_BODY and the JSON data string in EXTRA_DATA.
        Intent push = new Intent().putExtra(NotificationExtenderService.EXTRA_BODY, body).putExtra(NotificationExtenderService.EXTRA_DATA, data);
        // create followed by startCommand runs the service once, as for a single arriving push.
        Robolectric.buildService(HamlooNotificationExtenderService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void pushedOfferIsNotifiedAndOpensTheMainScreen() throws Exception {
        logInAsDriver();
        setStatus(1);
        JSONObject offer = pushOffer();
        assertEquals(Arrays.asList(offer.getString("subject")), OrderEventsTest.notificationTexts());
        // getNextStartedActivity takes the intent off the queue, so later checks only see newer
        // starts.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The offer arrives under PUSH_ORDER, and its uid and lat must survive parcelling.
        NotifOrderBean order = opened.getParcelableExtra("PUSH_ORDER");
        assertEquals(offer.getJSONObject("data").getString("uid"), order.getUid());
        assertEquals(offer.getJSONObject("data").getString("lat"), order.getLat());

        // a second push before the first is tapped: each notification opens its own offer
        String second = pushOffer().getJSONObject("data").getString("uid");
        // offeredUids returns sorted uids, so the expected pair is sorted too.
        List<String> both = new ArrayList<>(Arrays.asList(order.getUid(), second));
        Collections.sort(both);
        assertEquals(both, OrderEventsTest.offeredUids());
    }

    @Test
    public void offersArePushedOnlyToALoggedInActiveDriverWithoutOrders() throws Exception {
        setStatus(1);
        // No login yet, so this offer must be dropped.
        pushOffer(); // logged out
        logInAsDriver();
        setStatus(0);
        pushOffer(); // inactive
        setStatus(1);
        // An order from the orders stub is stored locally so the driver counts as busy.
        OrderBean current = new Gson().fromJson(stub("orders", "{\"driver_id\": 1}").getJSONObject("order").toString(), OrderBean.class);
        AppUtils.updateLocalOrders(new OrdersResponseBean(new java.util.ArrayList<>(Collections.singletonList(current))));
        pushOffer(); // busy with an order
        // Local orders are cleared so that only the data, which has no offer fields, can stop the
        // last push.
        AppUtils.clearLocalOrders();
        push("خبر", "{\"uid\": \"HM1\"}"); // not an order offer
        // Across all five pushes no notification was shown and no activity was started.
        assertEquals(Collections.emptyList(), OrderEventsTest.notificationTexts());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
