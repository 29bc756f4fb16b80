/*
 * Tests the splash screen's startup status check: which screen it opens for a logged-out or
 * logged-in driver, the forced-update dialog, and how a failed check is retried. The check answers
 * asynchronously, so nextScreen polls with waitFor and then takes the started Intent off the
 * queue. This way each call sees only the screens started after the previous one.
 */
package co.zalretra.hamloodriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen the splash opens once its status check has an answer. */
    private String nextScreen() throws Exception {
        // peekNextStartedActivity leaves the Intent queued, so the wait does not consume it.
        // getNextStartedActivity below removes it, so one start is never counted twice.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void statusCheckOpensLoginWhenLoggedOutAndMainWhenLoggedIn() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen());
        // After handing over to login, the splash finishes itself.
        waitFor(activity::isFinishing);

        logInAsDriver();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void forcedUpdateNeedsTheFlagAndVersion56() throws Exception {
        // Version 55 with the flag set is not enough: the splash goes on to login, and no dialog
        // was ever created.
        stub("system-status", "{\"force_update\": true, \"force_update_version\": 55}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertNull(ShadowDialog.getLatestDialog());

        // With version 56 the dialog appears and holds the app, and no screen starts until its
        // button is pressed.
        stub("system-status", "{\"force_update_version\": 56, \"redirect\": \"https://store.example/driver\"}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).peekNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper. Idling it runs that work before the
        // started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/driver", store.getDataString());
    }

    @Test
    public void failedCheckIsRetriedOnceThenTheErrorButtonTriesAgain() throws Exception {
        // One failure is absorbed by the single automatic retry, so login still opens.
        stub("system-status", "{\"fail_next\": 1}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen());

        // Two failures use up the retry. The error panel shows, the progress bar hides, the
        // server's failure counter is down to 0 (both failures were spent), and no screen starts.
        stub("system-status", "{\"fail_next\": 2}");
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View error = activity.findViewById(R.id.splash_connection_error_ll);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.splash_network_pb).getVisibility());
        assertEquals(0, serverState().getInt("fail_status_checks"));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The button's check fails once more, is retried, and goes on.
        stub("system-status", "{\"fail_next\": 1}");
        activity.findViewById(R.id.try_again_btn).performClick();
        // The click hides the error panel at once, before the new answer arrives.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }
}
