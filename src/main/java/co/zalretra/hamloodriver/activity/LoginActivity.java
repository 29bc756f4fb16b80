/*
 * Runs the driver login screen, which reuses one identifier field, one password field and two
 * buttons for both a login form and a forgot-password form. showLoginForm and
 * showForgotPasswordForm swap the texts, the visibility and the click listeners. Both forms check
 * that the input is a valid email or phone number before calling HamlooWebService, and they show
 * progressBar until the Volley callback hides it. A successful login stores the token in shared
 * preferences, sends any pending OneSignal token to the server, saves the user and replaces this
 * screen with MainActivity. onStop calls RequestManager.cancelAll whenever the screen stops.
 */
package co.zalretra.hamloodriver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.util.RequestManager;
import co.zalretra.hamloodriver.model.AddDeviceTokenBean;
import co.zalretra.hamloodriver.model.LoginResponseBean;
import co.zalretra.hamloodriver.widget.CircularProgress;
import co.zalretra.hamloodriver.widget.HEditTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * This activity is responsible for showing Login form to the user.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Holds either an email address or a mobile number; both forms accept either one.
     */
    private HEditTextView emailField;
    private HEditTextView passwordField;
    private TextView loginButton;
    private TextView forgotPasswordButton;
    /**
     * Hidden at start and shown only while a login or reset request is in flight; each success and
     * error callback hides it again.
     */
    private CircularProgress progressBar;

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the busy flag is set only while the login screen is in the
        // foreground.
        HamlooApplication.getInstance().setBusy(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        HamlooApplication.getInstance().setBusy(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailField = (HEditTextView) findViewById(R.id.email);
        passwordField = (HEditTextView) findViewById(R.id.password);
        loginButton = (TextView) findViewById(R.id.login);
        forgotPasswordButton = (TextView) findViewById(R.id.forgot_pass);
        progressBar = (CircularProgress) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setHint(getString(R.string.email));
        emailField.setIcon(R.drawable.email);
        emailField.applyStyle();
        emailField.setMax(50);

        passwordField.setIcon(R.drawable.password);
        passwordField.setPasswordMode();
        passwordField.setHint(getString(R.string.password));
        passwordField.applyStyle();
        passwordField.setMax(50);

        // Called on every creation of this screen, before any login can store PREF_TOKEN, so
        // whatever it resets cannot wipe out a newly saved token.
        AppUtils.clearPreferences();
        showLoginForm();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Rebinds both buttons for the login form. It is called from onCreate and again when the user
     * comes back from the forgot-password form, and it replaces the listeners that form set.
     */
    private void showLoginForm() {
        passwordField.setVisibility(View.VISIBLE);
        forgotPasswordButton.setText(getString(R.string.forgot_pass));
        // Login Button
        loginButton.setText(getString(R.string.login));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed before validation, so surrounding spaces neither count
                // toward the six-character password minimum nor reach the server.
                String mobileOrEmail = emailField.getText().trim();
                final String password = passwordField.getText().trim();
                // The checks run in order and stop at the first failure: an empty identifier, an
                // identifier that is neither an email nor a phone number, an empty password, then
                // a password shorter than 6. For example, "12345" fails with the length error,
                // while "123456" goes on to the request.
                if(mobileOrEmail.length() == 0)
                    emailField.setError(getString(R.string.empty_email_number));
                else {
                    boolean emailIsValid = AppUtils.isValidEmail(mobileOrEmail);
                    boolean mobileIsValid = AppUtils.isValidPhoneNumber(mobileOrEmail);
                    if(!emailIsValid && !mobileIsValid)
                        emailField.setError(getString(R.string.number_email_validation_error));
                    else {
                        if (password.length() == 0)
                            passwordField.setError(getString(R.string.error_empty));
                        else if(password.length() < 6)
                            passwordField.setError(getString(R.string.error_password_length));
                        else {
                            progressBar.setVisibility(View.VISIBLE);
                            // Volley delivers these callbacks on the main thread, which is why
                            // they can change views directly.
                            HamlooWebService.getInstance(getApplicationContext()).login(mobileOrEmail, password, new Response.Listener<LoginResponseBean>() {
                                @Override
                                public void onResponse(LoginResponseBean response) {
                                    handleLogin(response);
                                }

                                public void handleLogin(LoginResponseBean responseBean) {
                                    progressBar.setVisibility(View.GONE);
                                    // The response is rejected unless it is marked as a driver and
                                    // carries a non-empty token; either rejection only shows a
                                    // toast and leaves the user on the form.
                                    if(!responseBean.is_driver())
                                        AppUtils.showCardToastRes(LoginActivity.this, R.string.error_not_driver, true);
                                    else if(responseBean.getToken() == null || responseBean.getToken().length() == 0)
                                        AppUtils.showCardToastRes(LoginActivity.this, R.string.error_unknown, true);
                                    else {
                                        SharedPreferences.Editor editor = HamlooApplication.getInstance().getPreferences().edit();
                                        editor.putBoolean("PREF_LOGGED_IN", true);
                                        editor.putString("PREF_TOKEN", responseBean.getToken());
                                        // commit writes synchronously, so the token is stored
                                        // before the device calls below send it and before
                                        // MainActivity starts.
                                        editor.commit();
                                        // Register or update this device if a OneSignal token is pending
                                        final String onesignalToken = HamlooApplication.getInstance().getPreferences().getString("PREF_ONESIGNAL_TOKEN", "");
                                        // An empty string is the default for a missing key, so
                                        // this branch runs only when a token is waiting to be
                                        // sent.
                                        if(!onesignalToken.equals("")) {
                                            String deviceId = HamlooApplication.getInstance().getPreferences().getString("PREF_DEVICE_ID", "");
                                            if(deviceId.equals("")) { // No device id stored yet
                                                // Register this device; the returned device id is saved in prefs
                                                HamlooWebService.getInstance(getApplicationContext()).registerDevice(onesignalToken, new Response.Listener<AddDeviceTokenBean>() {
                                                    @Override
                                                    public void onResponse(AddDeviceTokenBean response) {
                                                        handleDeviceRegistration(response);
                                                    }

                                                    public void handleDeviceRegistration(AddDeviceTokenBean responseBean) {
                                                        SharedPreferences.Editor editor = HamlooApplication.getInstance().getPreferences().edit();
                                                        // Also removes the pending token, so the next login
                                                        // does not register again; the error listener does
                                                        // nothing, which leaves the token in prefs so a
                                                        // later login retries.
                                                        editor.putString("PREF_DEVICE_ID", responseBean.getDevice_id());
                                                        editor.putBoolean("PREF_LOGGED_IN", true);
                                                        editor.remove("PREF_ONESIGNAL_TOKEN");
                                                        editor.commit();
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                    }
                                                });
                                            } else { // A device id is already stored
                                                // Update this device with the new token
                                                HamlooWebService.getInstance(getApplicationContext()).updateDevice(deviceId, onesignalToken,
                                                        new Response.Listener<AddDeviceTokenBean>() {
                                                            @Override
                                                            public void onResponse(AddDeviceTokenBean response) {
                                                                handleDeviceUpdate(response);
                                                            }
                                                            public void handleDeviceUpdate(AddDeviceTokenBean responseBean) {
                                                                // On a null response nothing is written, so
                                                                // PREF_ONESIGNAL_TOKEN stays and the next login
                                                                // sends the update again; otherwise the stored
                                                                // device id is replaced by the one the server
                                                                // returns.
                                                                if(responseBean != null) {
                                                                    SharedPreferences.Editor editor = HamlooApplication.getInstance().getPreferences().edit();
                                                                    editor.putString("PREF_DEVICE_ID",responseBean.getDevice_id());
                                                                    editor.remove("PREF_ONESIGNAL_TOKEN");
                                                                    editor.commit();
                                                                }
                                                            }
                                                        }, new Response.ErrorListener() {
                                                            // Failures are ignored, so the token stays pending
                                                            // and the update is tried again on the next
                                                            // successful login.
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                            }
                                                        });
                                            }
                                        }

                                        // The device calls above run asynchronously and are not
                                        // waited for: MainActivity is started while they may still
                                        // be pending.
                                        AppUtils.saveUser(responseBean.getUser());
                                        // MainActivity starts only after the token and the
                                        // logged-in flag have been committed above; finish removes
                                        // the login screen so back does not return to it.
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                        finish();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The form stays open with its input intact, so the user can
                                    // retry after the message.
                                    Log.d(TAG, "onErrorResponse: " + error.getMessage());
                                    progressBar.setVisibility(View.GONE);
                                    AppUtils.showVolleyError(LoginActivity.this, error);
                                }
                            });
                        }
                    }
                }
            }
        });

        // Forgot password button
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordForm();
            }
        });
    }

    /**
     * Reuses the login button as a send button and the forgot-password link as a way back.
     * showLoginForm restores both, so the two methods must keep rebinding the same two views.
     */
    private void showForgotPasswordForm() {
        // Form changed
        passwordField.setVisibility(View.GONE);
        forgotPasswordButton.setText(getString(R.string.login));
        // Back to login Button
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoginForm();
            }
        });

        // Send button
        loginButton.setText(getString(R.string.send));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileOrEmail = emailField.getText().trim();
                // Uses the same identifier checks as the login form, with early returns, but asks
                // for no password because that field is hidden.
                if(TextUtils.isEmpty(mobileOrEmail)) {
                    emailField.setError(getString(R.string.empty_email_number));
                    return;
                }
                boolean emailIsValid = AppUtils.isValidEmail(mobileOrEmail);
                boolean mobileIsValid = AppUtils.isValidPhoneNumber(mobileOrEmail);
                if(!emailIsValid && !mobileIsValid) {
                    emailField.setError(getString(R.string.number_email_validation_error));
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                HamlooWebService.getInstance(getApplicationContext()).resetPassword(mobileOrEmail,
                        new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not read; any successful reply shows the same
                        // confirmation toast and leaves the user on this form.
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showCardToastRes(LoginActivity.this, R.string.success_forgot_pass, false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showVolleyError(LoginActivity.this, error);
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever the screen stops, including after the finish that follows a successful
        // login.
        RequestManager.getInstance().cancelAll();
    }
}
