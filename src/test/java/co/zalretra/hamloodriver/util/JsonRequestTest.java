/*
 * Sends real HamlooWebService requests to the stub server and checks how answers and errors reach
 * the callbacks. A JSON array answer fills a bean, a String answer arrives as text, a 400 becomes
 * an ApiError with the server's messages, and a 401 stays a plain VolleyError. Counting
 * NetworkDispatcher threads shows that map requests share one queue of their own, and a last test
 * checks that AppUtils.toJson keeps value types.
 */
package co.zalretra.hamloodriver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.model.TransactionResponseBean;

import com.android.volley.Response;
import com.android.volley.NetworkDispatcher;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class JsonRequestTest extends AppTest {

    /** What one request of the app delivered: its answer or its error. */
    private static class Reply implements Response.Listener<Object>, Response.ErrorListener {
        volatile Object value;
        volatile VolleyError error;

        @Override
        public void onResponse(Object response) {
            value = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }

        Reply await() throws Exception {
            // Returns once either an answer or an error has arrived.
            waitFor(() -> value != null || error != null);
            return this;
        }
    }

    private static HamlooWebService ws() {
        return HamlooWebService.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void answersAreParsedByTheirClass() throws Exception {
        logInAsDriver();
        // A JSON array answer reaches the bean as its content.
        Reply list = new Reply();
        ws().getTransactions(list, list);
        TransactionResponseBean transactions = (TransactionResponseBean) list.await().value;
        JSONArray all = serverState().getJSONArray("transactions");
        int own = 0;
        // Counts user 1's transactions in the server state, the number the bean must hold.
        for (int i = 0; i < all.length(); i++) {
            own += all.getJSONObject(i).getInt("user_id") == 1 ? 1 : 0;
        }
        // More than one transaction ensures the whole array is mapped, not just one item.
        assertTrue(own > 1);
        assertEquals(own, transactions.getContent().size());

        // String.class answers with the body's text.
        Reply text = new Reply();
        ws().resetPassword("09121234567", text, text);
        // The String answer is the raw body, parsed here to read its message.
        assertEquals("پیامک تغییر رمز برای شما فرستاده شد", new JSONObject((String) text.await().value).getString("message"));
    }

    @Test
    public void errorsCarryTheServersMessagesBut401DoesNot() throws Exception {
        Reply refused = new Reply();
        // A wrong password must come back as a 400 ApiError carrying the server's error list.
        ws().login("driver@example.com", "wrong123", refused, refused);
        ApiError error = (ApiError) refused.await().error;
        assertEquals(400, error.networkResponse.statusCode);
        assertEquals(Arrays.asList("ایمیل، موبایل یا رمز عبور اشتباه است"), error.errorResponse.getErrors());

        // An unknown token must give a 401 with no parsed errors and no answer.
        preferences().edit().putString("PREF_TOKEN", "expired").commit();
        Reply unauthorized = new Reply();
        ws().getStatus(unauthorized, unauthorized);
        VolleyError expired = unauthorized.await().error;
        assertFalse(expired instanceof ApiError);
        assertEquals(401, expired.networkResponse.statusCode);
        assertNull(unauthorized.value);
    }

    /**
     * Collects every live Volley NetworkDispatcher thread in the JVM.
     */
    private static Set<Thread> networkDispatchers() {
        Set<Thread> dispatchers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                dispatchers.add(thread);
            }
        }
        return dispatchers;
    }

    @Test
    public void mapRequestsShareOneSeparateQueue() throws Exception {
        // Creating the manager first puts any dispatchers it starts into the before snapshot, so
        // they are not counted.
        RequestManager.getInstance();
        Set<Thread> before = networkDispatchers();
        // Three requests in a row; if each made its own queue, more than one queue's 4 dispatchers
        // would be new.
        for (int i = 0; i < 3; i++) {
            Reply reply = new Reply();
            ws().fetchDistanceMatrix(new LatLng(35.7, 51.41), new LatLng(35.7575, 51.41), reply, reply);
            assertNull(reply.await().error);
        }
        Set<Thread> started = networkDispatchers();
        started.removeAll(before);
        assertEquals(4, started.size());   // one queue's dispatchers
    }

    @Test
    public void requestBodiesKeepNumbersAndBooleans() throws Exception {
        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        // The account number stays a string with its leading zero, while int, double and boolean
        // values must come back as Integer, Double and Boolean.
        params.add(new AppUtils.KeyValue("account_number", "0101234567001"));
        params.add(new AppUtils.KeyValue("status", 6));
        params.add(new AppUtils.KeyValue("latitude", 35.7219));
        params.add(new AppUtils.KeyValue("external", true));
        JSONObject json = new JSONObject(AppUtils.toJson(params));
        assertEquals("0101234567001", json.get("account_number"));
        assertEquals(6, json.get("status"));
        assertEquals(35.7219, json.get("latitude"));
        assertEquals(true, json.get("external"));
    }
}
