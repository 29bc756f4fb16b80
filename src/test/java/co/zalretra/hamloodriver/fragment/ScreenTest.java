/*
 * Base class for screen tests that open the main activity and read the fragment shown in its home
 * container. openMain sets the main field that tap, shown and text use, so openMain must run
 * first. api calls the server directly as the seed driver, started drains the activities the app
 * has started, and follow returns where a link redirects.
 */
package co.zalretra.hamloodriver.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.MainActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The main screen as the driver opens it, and its tabs and screens. */
public abstract class ScreenTest extends AppTest {

    /**
     * Null until openMain runs; the instance helpers all read it.
     */
    protected MainActivity main;

    protected void openMain(Intent intent) throws Exception {
        main = startMain(intent).get();
    }

    /** Taps a view and runs the screen change it commits at once, before any answer arrives. */
    protected void tap(View view) {
        view.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    protected void tap(int id) {
        tap(main.findViewById(id));
    }

    /**
     * The fragment in the home container; text(int) reads from its view, so it needs a screen to
     * be shown.
     */
    protected Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(int id) {
        return text(shown().getView(), id);
    }

    /** The activities the app started since the last call, by class name. */
    protected static List<String> started() {
        List<String> names = new ArrayList<>();
        // Each call takes one intent off the queue, so the loop empties it; an implicit intent has
        // no component and is listed by its action and data instead.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString());
        }
        return names;
    }

    /** A call to the REST API as the seed driver, outside the app (what another client would do). */
    protected static JSONObject api(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/api/v1.1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + DRIVER_TOKEN);
        // A body is sent only when json is not null; setDoOutput is what lets the request carry
        // one.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
        }
        // The \A delimiter makes the whole response a single token; an empty body makes next throw
        // instead of returning.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Where a link of the payment page sends the browser. */
    protected static String follow(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With redirects not followed, getResponseCode sends the request and the Location header
        // of the redirect can be read; without that header the result is null.
        c.setInstanceFollowRedirects(false);
        c.getResponseCode();
        return c.getHeaderField("Location");
    }
}
