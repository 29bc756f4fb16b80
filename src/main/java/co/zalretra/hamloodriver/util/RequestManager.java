/*
 * Keeps one app-wide Volley request queue, built from the application context when the singleton
 * is first made, and adds requests to it under a common tag so they can be cancelled together. A
 * second queue is available for requests that should not share the first.
 */
package co.zalretra.hamloodriver.util;

import co.zalretra.hamloodriver.HamlooApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static RequestManager instance = null;
    private RequestQueue requestQueue;
    private RequestQueue separateQueue;

    /**
     * Synchronized so that threads calling this at the same time get one shared instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    private RequestManager() {

        requestQueue = getRequestQueue();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(HamlooApplication.getInstance().getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Cancels only requests tagged "MyTag" on the shared queue; addRequest and addRequestNewQueue
     * both set that tag.
     */
    public void cancelAll() {
        if (requestQueue != null) {
            requestQueue.cancelAll("MyTag");
        }
    }

    public <T> void addRequest(JsonRequest<T> request) {
        request.setTag("MyTag");
        getRequestQueue().add(request);
    }

    public <T> void addRequestNewQueue(JsonRequest<T> request) {
        request.setTag("MyTag");
        // A separate queue, built on the first call and then reused. cancelAll only reaches the
        // shared queue, so requests sent here are not cancelled by it.
        if (separateQueue == null) {
            separateQueue = Volley.newRequestQueue(HamlooApplication.getInstance().getApplicationContext());
        }
        separateQueue.add(request);
    }
}
