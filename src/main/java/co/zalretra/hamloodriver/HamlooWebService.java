/*
 * A singleton client for the backend REST API. Each method builds the endpoint URL, logs it
 * through AppUtils.logLong and wraps it in a JsonRequest with the HTTP method, the class the reply
 * is parsed into and the caller's listeners. It then attaches a JSON body built from a list of
 * AppUtils.KeyValue pairs, or a file part, and queues the request on RequestManager; results come
 * back only through the listeners. The final JsonRequest flag is true except in login,
 * resetPassword, fetchDirections and fetchDistanceMatrix, and only the last two use
 * addRequestNewQueue.
 */
package co.zalretra.hamloodriver;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.util.JsonRequest;
import co.zalretra.hamloodriver.util.RequestManager;
import co.zalretra.hamloodriver.model.AddCreditResponseBean;
import co.zalretra.hamloodriver.model.AddDeviceTokenBean;
import co.zalretra.hamloodriver.model.IncomeResponseBean;
import co.zalretra.hamloodriver.model.LoginResponseBean;
import co.zalretra.hamloodriver.model.OrderResponseBean;
import co.zalretra.hamloodriver.model.OrdersResponseBean;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.model.TransactionResponseBean;
import co.zalretra.hamloodriver.model.UserBean;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;

public class HamlooWebService {

    private static final String TAG = HamlooWebService.class.getSimpleName();
    /**
     * Created lazily by getInstance.
     */
    private static HamlooWebService instance = null;
    /**
     * Kept from the first getInstance call; later calls ignore their argument.
     */
    private Context context;

    /**
     * Synchronized so that concurrent first calls create only one instance; HamlooApplication
     * passes the application context.
     */
    public synchronized static HamlooWebService getInstance(Context context) {
        if (instance == null) {
            instance = new HamlooWebService(context);
        }
        return instance;
    }

    private HamlooWebService(Context context) {
        this.context = context;
    }

    /**
     * POSTs the email and password as a JSON object; the reply is parsed into LoginResponseBean.
     */
    public void login(String email, String password, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/users/login";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<LoginResponseBean>(Request.Method.POST, url, LoginResponseBean.class, listener, errorListener, false);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("email", email));
        params.add(new AppUtils.KeyValue("password", password));
        request.setBody(AppUtils.toJson(params));

        // Only queued here; the listener or errorListener fires once the request completes.
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Sends only the email, and the reply is handled as a plain String.
     */
    public void resetPassword(String email, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/users/reset-password";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, String.class, listener, errorListener, false);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("email", email));
        request.setBody(AppUtils.toJson(params));

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * The body matches updateDevice's: the fixed platform "android", the push token, brand and
     * model joined by a space, the integer SDK level and the fixed package name. HamlooApplication
     * stores the device id from the reply as PREF_DEVICE_ID.
     */
    public void registerDevice(final String token, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/devices";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<AddDeviceTokenBean>(Request.Method.POST, url, AddDeviceTokenBean.class, listener, errorListener, true);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("platform", "android"));
        params.add(new AppUtils.KeyValue("device_token", token));
        params.add(new AppUtils.KeyValue("device_model", Build.BRAND + " " + Build.MODEL));
        params.add(new AppUtils.KeyValue("os_version", Build.VERSION.SDK_INT));
        params.add(new AppUtils.KeyValue("bundle_id", "co.zalretra.hamloodriver"));

        request.setBody(AppUtils.toJson(params));

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * PUTs to the device path with deviceId appended unencoded; HamlooApplication calls it only
     * with a non-empty id, either its stored PREF_DEVICE_ID or the id the server last reported.
     */
    public void updateDevice(final String deviceId, final String token, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/devices/" + deviceId;
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<AddDeviceTokenBean>(Request.Method.PUT, url, AddDeviceTokenBean.class, listener, errorListener, true);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("platform", "android"));
        params.add(new AppUtils.KeyValue("device_token", token));
        params.add(new AppUtils.KeyValue("device_model", Build.BRAND + " " + Build.MODEL));
        params.add(new AppUtils.KeyValue("os_version", Build.VERSION.SDK_INT));
        params.add(new AppUtils.KeyValue("bundle_id", "co.zalretra.hamloodriver"));

        request.setBody(AppUtils.toJson(params));

        RequestManager.getInstance().addRequest(request);
    }

    // Sends a DELETE for the device id stored in the preferences
    public void deleteDevice(Response.Listener listener, Response.ErrorListener errorListener) {
        // PREF_DEVICE_ID is read at call time, so this must run before that preference is removed;
        // with no stored id, the empty default leaves the path ending in a trailing slash.
        String url = "https://api.example/api/v1.1/devices/" + HamlooApplication.getInstance().getPreferences().getString("PREF_DEVICE_ID", "");
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.DELETE, url, null, listener, errorListener, true);
        RequestManager.getInstance().addRequest(request);
    }

    public void getStatus(Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/status";
        AppUtils.logLong("ws = " + url);
        // GETs the driver status into StatusResponseBean; setOnlineStatus POSTs to the same URL.
        JsonRequest request = new JsonRequest<StatusResponseBean>(Request.Method.GET, url, StatusResponseBean.class, listener, errorListener, true);
        RequestManager.getInstance().addRequest(request);
    }

    public void getProfile(Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/users/profile";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<UserBean>(Request.Method.GET, url, UserBean.class, listener, errorListener, true);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Booleans are sent as numbers: online becomes 1 or 0, and enabled selects type 2 or 3.
     * position is dereferenced, so it must not be null. Example: online = true and enabled = false
     * send online 1 and type 3.
     */
    public void setOnlineStatus(boolean online, LatLng position, boolean enabled, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/status";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, String.class, listener, errorListener, true);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("online", online ? 1 : 0));
        params.add(new AppUtils.KeyValue("latitude", position.latitude));
        params.add(new AppUtils.KeyValue("longitude", position.longitude));
        params.add(new AppUtils.KeyValue("type", enabled ? 2 : 3));
        request.setBody(AppUtils.toJson(params));

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * PUTs only the latitude and longitude taken from the Location; coordinates must not be null.
     */
    public void updateLocation(Location coordinates, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/location";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.PUT, url, null, listener, errorListener, true);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("latitude", coordinates.getLatitude()));
        params.add(new AppUtils.KeyValue("longitude", coordinates.getLongitude()));
        request.setBody(AppUtils.toJson(params));

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * The URL comes entirely from AppUtils.buildDirectionsUrl; the request goes on a separate
     * queue through addRequestNewQueue, and the reply is kept as a String.
     */
    public void fetchDirections(LatLng origin, LatLng destination, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = AppUtils.buildDirectionsUrl(origin, destination);
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, String.class, listener, errorListener, false);
        RequestManager.getInstance().addRequestNewQueue(request);
    }

    /**
     * Follows the same pattern as fetchDirections, using the distance-matrix URL built by
     * AppUtils.
     */
    public void fetchDistanceMatrix(LatLng origin, LatLng destination, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = AppUtils.buildDistanceMatrixUrl(origin, destination);
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, String.class, listener, errorListener, false);
        RequestManager.getInstance().addRequestNewQueue(request);
    }

    public void getTransactions(Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/transactions";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<TransactionResponseBean>(Request.Method.GET, url, TransactionResponseBean.class, listener, errorListener, true);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Only amount varies; via, external and scheme are fixed values, and the reply is parsed into
     * AddCreditResponseBean.
     */
    public void addDeposit(int amount, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/transactions/deposit";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<AddCreditResponseBean>(Request.Method.POST, url, AddCreditResponseBean.class, listener, errorListener, true);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("via", "ipg"));
        params.add(new AppUtils.KeyValue("amount", amount));
        params.add(new AppUtils.KeyValue("external", true));
        params.add(new AppUtils.KeyValue("scheme", "hamloodriver"));
        request.setBody(AppUtils.toJson(params));

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * The boolean becomes the string answer "accept" or "reject", and the JSON is logged before it
     * is set as the body.
     */
    public void respondToOrder(String orderId, boolean accept, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/respond";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<OrderResponseBean>(Request.Method.POST, url, OrderResponseBean.class, listener, errorListener, true);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("uid", orderId));
        params.add(new AppUtils.KeyValue("answer", accept ? "accept" : "reject"));
        String json = AppUtils.toJson(params);
        AppUtils.logLong("json = " + json);
        request.setBody(json);

        RequestManager.getInstance().addRequest(request);
    }

    public void setOrderStatus(String order_uid, int order_status, int address_idx, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/orders/set-status";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, String.class, listener, errorListener, true);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("uid", order_uid));
        params.add(new AppUtils.KeyValue("status", order_status));
        // address_idx is sent only with status 6; for other statuses the argument is ignored.
        // Example: status 6 with index 2 sends uid, status 6 and address_idx 2, while status 5
        // sends just uid and status.
        if (order_status == 6)
            params.add(new AppUtils.KeyValue("address_idx", address_idx));
        request.setBody(AppUtils.toJson(params));

        RequestManager.getInstance().addRequest(request);
    }

    public void confirmPayment(String order_uid, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/orders/payment-received";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, String.class, listener, errorListener, true);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("uid", order_uid));
        request.setBody(AppUtils.toJson(params));

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * bank_name is sent as an int, and credit_card goes out under the key credit_card_number.
     */
    public void updateBankInfo(String account_number, int bank_name, String iban, String account_holder, String credit_card, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/bank-info";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.PUT, url, null, listener, errorListener, true);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("account_number", account_number));
        params.add(new AppUtils.KeyValue("bank_name", bank_name));
        params.add(new AppUtils.KeyValue("account_holder", account_holder));
        params.add(new AppUtils.KeyValue("iban", iban));
        params.add(new AppUtils.KeyValue("credit_card_number", credit_card));
        request.setBody(AppUtils.toJson(params));

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * GETs driver stats into IncomeResponseBean.
     */
    public void getStats(Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/stats";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<IncomeResponseBean>(Request.Method.GET, url, IncomeResponseBean.class, listener, errorListener, true);
        RequestManager.getInstance().addRequest(request);
    }

    public void uploadOrderImage(String orderId, int addressIdx, File image, String type, Response.Listener listener, Response.ErrorListener errorListener) {
        // Order id, type and address index go in the query string unencoded, so orderId and type
        // must already be URL-safe; the image travels as a file part named image instead of a JSON
        // body.
        String url = "https://api.example/api/v1.1/orders/images/add?order_uid=" + orderId + "&type=" + type + "&address_order_idx=" + addressIdx;
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<String>(Request.Method.POST, url, String.class, listener, errorListener, true);
        request.addFile("image", image);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Sends order_uid, via and recipient unchanged as a JSON object; nothing is validated here.
     */
    public void sendInvoice(final String order_uid, final String via, final String recipient, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/orders/send-invoice";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, null, listener, errorListener, true);

        ArrayList<AppUtils.KeyValue> params = new ArrayList<AppUtils.KeyValue>();
        params.add(new AppUtils.KeyValue("order_uid", order_uid));
        params.add(new AppUtils.KeyValue("via", via));
        params.add(new AppUtils.KeyValue("recipient", recipient));
        request.setBody(AppUtils.toJson(params));

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * GETs the driver's orders into OrdersResponseBean.
     */
    public void getOrders(Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/orders";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<OrdersResponseBean>(Request.Method.GET, url, OrdersResponseBean.class, listener, errorListener, true);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Used by HamlooApplication's token sync: the device id in the reply is compared with the
     * stored PREF_DEVICE_ID to choose between update and register.
     */
    public void getLastDeviceId(Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/drivers/last-device-id";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest<AddDeviceTokenBean>(Request.Method.GET, url, AddDeviceTokenBean.class, listener, errorListener, true);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Uploads the avatar as a file part named image, like uploadOrderImage but with a fixed URL
     * and no query parameters.
     */
    public void uploadAvatar(File image, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = "https://api.example/api/v1.1/users/avatar";
        AppUtils.logLong("ws = " + url);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, null, listener, errorListener, true);
        request.addFile("image", image);
        RequestManager.getInstance().addRequest(request);
    }
}
