/*
 * Checks AppUtils' order rules against server data: the table from status code to trip step, the
 * local store that fetched orders are saved in, and the reading and drawing of Distance Matrix and
 * Directions answers. The helpers inherited from OrderAppTest make orders, send status changes and
 * fetch orders before AppUtils reads its store, so each test depends on that order of calls. The
 * distance test also waits on two asynchronous HamlooWebService requests before it parses
 * anything.
 */
package co.zalretra.hamloodriver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.OrderAppTest;
import co.zalretra.hamloodriver.model.LocalOrderBean;
import co.zalretra.hamloodriver.model.LocalOriginBean;
import co.zalretra.hamloodriver.model.PackageColor;
import co.zalretra.hamloodriver.model.TimeDistanceBean;
import co.zalretra.hamloodriver.model.TripStatus;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.List;

public class OrderRulesTest extends OrderAppTest {

    /** The workflow step of each order status that the server and the app use. */
    @Test
    public void statusCodesGiveTheirSteps() {
        // Indexed by status code 0 to 9: codes 4, 5 and 7 all give RECIEVED_PACKAGE, and 0, 1, 8
        // and 9 give NONE, so only 2, 3 and 6 have steps of their own.
        TripStatus[] steps = {TripStatus.NONE, TripStatus.NONE, TripStatus.GOING_TO_ORIGIN, TripStatus.REACHED_ORIGIN,
                TripStatus.RECIEVED_PACKAGE, TripStatus.RECIEVED_PACKAGE, TripStatus.REACHED_DESTINATION,
                TripStatus.RECIEVED_PACKAGE, TripStatus.NONE, TripStatus.NONE};
        for (int code = 0; code < steps.length; code++) {
            assertEquals("status " + code, steps[code], AppUtils.tripStatusFromCode(code));
        }
    }

    /**
     * The orders loaded from the server are stored with a colour each and only the stops still
     * ahead: the origin until the parcel is taken, no finished destination, a return stop marked.
     */
    @Test
    public void storedOrdersKeepTheirColoursAndTheStopsAhead() throws Exception {
        // Made first, this order is expected at index 0, coloured GREEN and with a return stop.
        String returning = makeOrder("\"has_return\":true");
        // After status 4 this plain order is expected to have lost its origin and to keep one
        // destination.
        sendStatus(makeOrder(""), 4, 0);
        String twoStops = makeOrder("\"destinations\":[1,2]");
        // Each pair is a status code and the second value that sendStatus takes; afterwards the
        // stored order still reports status 4, which shares RECIEVED_PACKAGE with the last code
        // sent, 7, and it keeps only its stop with idx 2.
        int[][] steps = {{4, 0}, {6, 1}, {7, 0}};
        for (int[] step : steps) {
            sendStatus(twoStops, step[0], step[1]);
        }
        fetchOrders(3);
        List<LocalOrderBean> orders = AppUtils.loadLocalOrders().getLocalOrderBeen();
        assertEquals(returning, orders.get(0).getOrderBean().getUid());
        // Colours follow the list order, which is the order the orders were made: GREEN, BLUE,
        // RED.
        assertEquals(PackageColor.GREEN, orders.get(0).getColor());
        assertEquals(PackageColor.BLUE, orders.get(1).getColor());
        assertEquals(PackageColor.RED, orders.get(2).getColor());
        assertTrue(orders.get(0).isHasReturn());
        assertFalse(orders.get(1).isHasReturn());
        List<LocalOriginBean> stops = orders.get(0).getAddresses();
        // Origin, one destination and the return stop, in that order, since this order was sent no
        // status.
        assertEquals(3, stops.size());
        assertTrue(stops.get(0).isOrigin());
        assertFalse(stops.get(1).isOrigin() || stops.get(1).isReturn());
        assertTrue(stops.get(2).isReturn());
        assertEquals(1, orders.get(1).getAddresses().size());
        assertFalse(orders.get(1).getAddresses().get(0).isOrigin());
        assertEquals(4, orders.get(2).getOrderBean().getStatus());
        assertEquals(1, orders.get(2).getAddresses().size());
        assertEquals(2, orders.get(2).getAddresses().get(0).getOriginBean().getIdx());

        // Clearing empties both stores: the saved one, which then loads as null, and the in-memory
        // AppUtils.localOrders list.
        AppUtils.clearLocalOrders();
        assertNull(AppUtils.loadLocalOrders());
        assertEquals(0, AppUtils.localOrders.size());
    }

    /**
     * The travel time and distance of a Distance Matrix answer, none for an element without a
     * route; a Directions answer's route drawn from one point to the other, nothing without one.
     */
    @Test
    public void distanceAnswerAndRouteAreRead() throws Exception {
        final LatLng from = new LatLng(35.75, 51.40);
        final LatLng to = new LatLng(35.7575, 51.41);
        // Slot 0 takes the Distance Matrix answer and slot 1 the Directions answer; the array lets
        // the lambdas write them.
        final String[] answers = new String[2];
        HamlooWebService.getInstance(app()).fetchDistanceMatrix(from, to, r -> answers[0] = (String) r, null);
        HamlooWebService.getInstance(app()).fetchDirections(from, to, r -> answers[1] = (String) r, null);
        // Both requests answer asynchronously, so parsing waits until each callback has stored its
        // text.
        waitFor(() -> answers[0] != null && answers[1] != null);
        TimeDistanceBean timeDistance = AppUtils.parseTimeDistance(answers[0]);
        assertEquals("2 mins", timeDistance.getTime());
        assertEquals("1.2 km", timeDistance.getDistance());
        // An element without a route gives null even when the status of the whole answer is OK.
        assertNull(AppUtils.parseTimeDistance("{\"rows\":[{\"elements\":[{\"status\":\"ZERO_RESULTS\"}]}],\"status\":\"OK\"}"));
        assertNull(AppUtils.parseTimeDistance("{\"rows\":[],\"status\":\"INVALID_REQUEST\"}"));

        GoogleMap map = new GoogleMap();
        AppUtils.drawRoute(answers[1], map);
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertEquals(from, points.get(0));
        assertEquals(to, points.get(points.size() - 1));
        // An answer without routes adds no polyline, so the map still has only the one drawn
        // before.
        AppUtils.drawRoute("{\"routes\":[],\"status\":\"ZERO_RESULTS\"}", map);
        assertEquals(1, map.getPolylines().size());
    }
}
