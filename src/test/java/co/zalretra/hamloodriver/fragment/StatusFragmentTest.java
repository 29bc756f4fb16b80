/*
 * Tests the status screen opened from the home toolbar: holding its button long enough switches
 * the driver online or offline on the server, and a short hold changes nothing. The first test has
 * the socket drop and reconnect while the screen is open, then checks the screen's texts, the
 * server's driver record and the online flag stored locally. The second test reads
 * OrderEventHandler's private stateListener field by reflection, to check that the status screen
 * is registered only while the activity is resumed. driver and touch are helpers that read the
 * driver record and send single touch events.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.model.UserBean;
import co.zalretra.hamloodriver.socket.OrderEventHandler;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.util.CalendarDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

public class StatusFragmentTest extends AppTest {

    @Test
    public void holdingTheButtonToTheEndSwitchesOnlineAndOffline() throws Exception {
        // The server's credit for the driver, expected on the incomes line once the screen has it.
        stub("users/1", "{\"driver\": {\"credit\": 1250000}}");
        AppUtils.saveUser(new UserBean("علی", "رضایی", "driver@example.com", "09121234567"));   // as login leaves it
        final MainActivity activity = CallFragmentTest.main();
        ViewGroup toolbar = activity.getToolbar();
        toolbar.getChildAt(0).performClick();                 // the status icon of the home screen
        View screen = CallFragmentTest.shown(activity, StatusFragment.class).getView();
        // The toolbar's third child is the title, which reads inactive or active.
        final TextView title = (TextView) toolbar.getChildAt(2);
        final TextView server = (TextView) screen.findViewById(R.id.server_status);
        final TextView incomes = (TextView) screen.findViewById(R.id.incomes_text);
        final TextView button = (TextView) screen.findViewById(R.id.shimmer_tv);

        // the socket drops and the app reconnects while the screen is open
        stub("drop-sockets", "{}");
        // Waits until the screen shows that it has reconnected after the drop and the credit from
        // the server has filled in.
        waitFor(() -> server.getText().toString().equals(activity.getString(R.string.connected_to_server))
                && incomes.getText().toString().equals("1,250,000 " + activity.getString(R.string.tooman)));
        assertEquals("3 " + activity.getString(R.string.spackage), ((TextView) screen.findViewById(R.id.packages_text)).getText().toString());
        assertEquals("علی رضایی", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        CalendarDate today = new CalendarDate(Calendar.getInstance());
        // The date text is the weekday name and the date, on two lines.
        assertEquals(today.getWeekdayName() + "\n" + today.getDateText(), ((TextView) screen.findViewById(R.id.date)).getText().toString());
        assertEquals(activity.getString(R.string.ready), button.getText().toString());
        assertEquals(activity.getString(R.string.inactive), title.getText().toString());

        // frames follow the clock, so a hold lasts as long as it does on a device
        ShadowChoreographer.setPaused(true);
        // A 1000 ms hold that is let go early: after another 1500 ms the driver's status on the
        // server is still 0.
        touch(button, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(button, MotionEvent.ACTION_UP);
        runFor(1500);
        assertEquals(0, driver().getInt("status"));

        touch(button, MotionEvent.ACTION_DOWN);
        // A hold kept down until the server shows status 1 switches the driver online, reporting
        // type 2 and the saved location as two strings.
        waitFor(() -> driver().getInt("status") == 1);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(2, driver().getInt("type"));
        assertEquals("[\"35.75\",\"51.4\"]", driver().getJSONArray("location").toString());
        waitFor(() -> button.getText().toString().equals(activity.getString(R.string.not_ready)));
        assertEquals(activity.getString(R.string.active), title.getText().toString());
        assertEquals(true, AppUtils.isOnline());

        ((SwitchCompat) screen.findViewById(R.id.normal)).setChecked(false);
        touch(button, MotionEvent.ACTION_DOWN);
        waitFor(() -> driver().getInt("status") == 0);
        assertEquals(3, driver().getInt("type"));
        waitFor(() -> button.getText().toString().equals(activity.getString(R.string.ready)));
        assertEquals(false, AppUtils.isOnline());
    }

    @Test
    public void onlyTheStatusScreenInFrontIsToldTheSocketState() throws Exception {
        logInAsDriver();
        ActivityController<MainActivity> main = startMain(null);
        main.get().getToolbar().getChildAt(0).performClick();
        Fragment status = CallFragmentTest.shown(main.get(), StatusFragment.class);
        // The field is read by name through reflection, so renaming it breaks this test.
        Field listener = OrderEventHandler.class.getDeclaredField("stateListener");
        listener.setAccessible(true);
        OrderEventHandler handler = OrderEventHandler.getInstance(main.get());
        assertSame(status, listener.get(handler));
        // Pausing the activity clears the listener and resuming sets the same screen again, so a
        // screen that is not in front gets no socket state.
        main.pause();
        assertNull(listener.get(handler));
        main.resume();
        assertSame(status, listener.get(handler));
    }

    private static JSONObject driver() throws Exception {
        // The driver record of the first user in the server's state.
        return serverState().getJSONArray("users").getJSONObject(0).getJSONObject("driver");
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, and the point at 10, 10 falls inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}
