/*
 * Drives the login screen through its HEditTextView fields and the login button against the
 * server. Validation errors are read from each field's error child, and no request is made for
 * them. Server answers are awaited through the progress bar and read from the latest toast. The
 * forgot link switches the same form into a reset form that hides the password and relabels the
 * button. The first test follows the push token kept pending at start into the device registration
 * that follows a successful login.
 */
package co.zalretra.hamloodriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.HEditTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity activity;

    private HEditTextView field(int id) {
        return (HEditTextView) activity.findViewById(id);
    }

    /** The error shown under the field, or null. */
    private String errorOf(int id) {
        // Relies on the widget's child order: child 2 is the error text, and child 0 wraps the
        // EditText used in the asterisk check.
        TextView error = (TextView) field(id).getChildAt(2);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private void submit(String emailOrMobile, String password) {
        field(R.id.email).setText(emailOrMobile);
        // A null password leaves the field as it is, for the reset form where it is hidden.
        if (password != null) {
            field(R.id.password).setText(password);
        }
        activity.findViewById(R.id.login).performClick();
    }

    private String toastAfterReply() throws Exception {
        final View progress = activity.findViewById(R.id.progressbar);
        // Checked right after the click, a visible bar shows the form was sent instead of refused
        // locally.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        return ShadowToast.getTextOfLatestToast();
    }

    private void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void driverLogsInAndThePendingPushTokenIsRegistered() throws Exception {
        // The app's start, logged out, kept the push token for the login.
        final String pushToken = preferences().getString("PREF_ONESIGNAL_TOKEN", "");
        assertFalse(pushToken.isEmpty());
        open();
        submit("driver@example.com", "secret123");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String token = preferences().getString("PREF_TOKEN", "");
        // The server's token map ties the saved token to user 1, the seed driver.
        assertEquals(1, serverState().getJSONObject("tokens").getInt(token));
        assertEquals(true, preferences().getBoolean("PREF_LOGGED_IN", false));
        assertEquals("driver@example.com", AppUtils.loadUser().getEmail());

        // Registration runs after the login, so the pending key is awaited before the device list
        // is read.
        waitFor(() -> !preferences().contains("PREF_ONESIGNAL_TOKEN"));
        JSONArray devices = serverState().getJSONArray("devices");
        assertEquals(1, devices.length());
        JSONObject device = devices.getJSONObject(0);
        assertEquals(pushToken, device.getString("device_token"));
        assertEquals(1, device.getInt("user_id"));
        assertEquals(device.getString("device_id"), preferences().getString("PREF_DEVICE_ID", ""));
    }

    @Test
    public void loginChecksItsFieldsInOrderAndRefusesOthers() throws Exception {
        open();
        // Each step fixes one field. An empty email stops at the email error without touching the
        // password, and an email-like value without a domain is refused. After that a mobile
        // number passes and the password is checked.
        submit("", "");
        assertEquals(app.getString(R.string.empty_email_number), errorOf(R.id.email));
        assertNull(errorOf(R.id.password));
        submit("driver@", "");
        assertEquals(app.getString(R.string.number_email_validation_error), errorOf(R.id.email));
        assertNull(errorOf(R.id.password));
        // A single space counts as empty, so the password is trimmed before the check; five
        // characters are then too short.
        submit("09121234567", " ");
        assertNull(errorOf(R.id.email));
        assertEquals(app.getString(R.string.error_empty), errorOf(R.id.password));
        submit("09121234567", "12345");
        assertEquals(app.getString(R.string.error_password_length), errorOf(R.id.password));
        // the password shows as asterisks, in part too
        EditText password = (EditText) ((ViewGroup) field(R.id.password).getChildAt(0)).getChildAt(0);
        CharSequence shown = password.getTransformationMethod().getTransformation(password.getText(), password);
        assertEquals("***", new StringBuilder(shown.subSequence(1, 4)).toString());
        // No request went out for any of the refused inputs.
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());

        submit("09121234567", "wrong123");
        // The refusal text comes from the server and is shown as given.
        assertEquals("ایمیل، موبایل یا رمز عبور اشتباه است", toastAfterReply());
        // A customer's account is no driver's.
        submit("09351234567", "secret123");
        assertEquals(app.getString(R.string.error_not_driver), toastAfterReply());
        // The non-driver account is refused after the server answered, yet nothing of its login
        // may remain: no token and no started screen.
        assertFalse(preferences().contains("PREF_TOKEN"));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void forgotFormSendsAPasswordReset() throws Exception {
        open();
        TextView forgot = (TextView) activity.findViewById(R.id.forgot_pass);
        forgot.performClick();
        assertEquals(View.GONE, field(R.id.password).getVisibility());
        assertEquals(app.getString(R.string.send), ((TextView) activity.findViewById(R.id.login)).getText().toString());
        submit("driver@example.com", null);
        // An email address was given, so the reset is recorded for user 1 with via "email".
        assertEquals(app.getString(R.string.success_forgot_pass), toastAfterReply());
        JSONObject reset = serverState().getJSONArray("password_resets").getJSONObject(0);
        assertEquals(1, reset.getInt("user_id"));
        assertEquals("email", reset.getString("via"));

        // A second click on the link toggles back to the login form.
        forgot.performClick();
        assertEquals(View.VISIBLE, field(R.id.password).getVisibility());
        assertEquals(app.getString(R.string.login), ((TextView) activity.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void resetChecksItsFieldAndShowsTheServersRefusal() throws Exception {
        open();
        activity.findViewById(R.id.forgot_pass).performClick();
        submit(" ", null);
        assertEquals(app.getString(R.string.empty_email_number), errorOf(R.id.email));
        // Seven digits are no valid mobile number, refused before any request.
        submit("0912123", null);
        assertEquals(app.getString(R.string.number_email_validation_error), errorOf(R.id.email));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        submit("09129999999", null);
        // An unknown number is refused by the server, so no reset is recorded.
        assertEquals("حسابی با این ایمیل یا موبایل پیدا نشد", toastAfterReply());
        assertEquals(0, serverState().getJSONArray("password_resets").length());
    }
}
