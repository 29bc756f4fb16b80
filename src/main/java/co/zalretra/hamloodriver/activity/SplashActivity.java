/*
 * Runs the startup check and routes the driver from the splash screen. onResume shows the spinner,
 * asks OrderEventHandler to fetch orders, and after one second requests the driver system-status
 * endpoint with the saved bearer token. A failed request or a non-success response is retried once
 * on its own through retryPending; a second failure shows the error panel, whose try-again button
 * starts the check again. A successful status either blocks the app with a force-update dialog or
 * opens LoginActivity or MainActivity, depending on the saved login flag. OkHttp delivers
 * callbacks off the UI thread, so all view changes are posted through runOnUiThread.
 */
package co.zalretra.hamloodriver.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.socket.OrderEventHandler;
import co.zalretra.hamloodriver.model.SystemStatusModel;

import co.zalretra.hamloodriver.widget.HTextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private HTextView tryAgainButton;
    /**
     * True while one automatic retry is still available; the failure paths clear it when they use
     * it, and showConnectionError sets it again.
     */
    private boolean retryPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.splash_network_pb);
        tryAgainButton = (HTextView) findViewById(R.id.try_again_btn);
        errorLayout = (LinearLayout) findViewById(R.id.splash_connection_error_ll);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button checks again right away, with no one-second delay.
                fetchSystemStatus();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoading();

        // Order fetching is only started here and is not awaited before the status check.
        OrderEventHandler.getInstance(SplashActivity.this).fetchOrders();

        // The Handler is created on the main thread, so the delayed check runs there 1000 ms
        // later, and each resume schedules a new one.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchSystemStatus();
            }
        }, 1000);
    }

    private void fetchSystemStatus() {
        // Retries come back through here too, so the error panel is hidden and the spinner shown
        // again each time.
        showLoading();
        // Each call builds a new client, with its own TLS setup.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            // Socket factory backed by the platform's default trust store
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            // The first trust manager is cast to X509TrustManager, because OkHttp needs it
            // alongside the socket factory.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0])
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession sslSession) {
                            // Only the service hosts are accepted, and only with a matching certificate
                            return (hostname.equalsIgnoreCase("service.example") || hostname.equalsIgnoreCase("stage.service.example"))
                                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                        }
                    });
        } catch (Exception e) {
            // The builder keeps its default settings
        }
        // If no token is saved, the default empty string makes the header just "Bearer " with
        // nothing after it.
        String token = HamlooApplication.getInstance().getPreferences().getString("PREF_TOKEN", "");
        final Request request = new Request.Builder()
                .get()
                .url("https://service.example/api/v1.1/system-status/android/driver")
                .addHeader("Authorization", "Bearer " + token)
                .build();
        // enqueue returns at once, and the request runs on an OkHttp worker thread.
        builder.build().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        SplashActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On the first failure retryPending is true, so it is cleared and
                                // the check runs once more; on a second failure the flag is
                                // already false, so the error panel appears.
                                if (retryPending) {
                                    retryPending = false;
                                    fetchSystemStatus();
                                } else {
                                    showConnectionError();
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads the whole body and closes it.
                            String jsonString = response.body().string();
                            Gson gson = new Gson();
                            final SystemStatusModel status = gson.fromJson(jsonString, SystemStatusModel.class);
                            // The dialog appears only when the flag is set and the reported
                            // version is at least 56; for example, a forceUpdateVersion of 55 lets
                            // startup go on normally.
                            if (status.isForceUpdate() && 56 <= status.getForceUpdateVersion()) {
                                SplashActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog cannot be cancelled and the splash screen is
                                        // not finished, so the update button is the only way out.
                                        new AlertDialog.Builder(SplashActivity.this)
                                                .setTitle(R.string.force_update_dialog_title_txt)
                                                .setMessage(R.string.force_update_dialog_body_txt)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        final String packageName = SplashActivity.this.getPackageName();
                                                        try {
                                                            // If no app can open the status URL, the
                                                            // ActivityNotFoundException is caught and the Play
                                                            // Store page for this package is opened instead.
                                                            SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(status.getUrl())));
                                                        } catch (ActivityNotFoundException anfe) {
                                                            SplashActivity.this.startActivity(
                                                                    new Intent(Intent.ACTION_VIEW,
                                                                            Uri.parse("https://play.google.com/store/apps/details?id="
                                                                                    + packageName )));
                                                        }
                                                    }
                                                })
                                                .setCancelable(false)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .show();
                                    }
                                });
                            } else {
                                // The login flag defaults to false, so a missing preference sends
                                // the driver to the login screen.
                                boolean isLoggedIn = HamlooApplication.getInstance()
                                        .getPreferences().getBoolean("PREF_LOGGED_IN", false);
                                Intent i;
                                if (!isLoggedIn) {
                                    Log.d(TAG, "onResponse: opening login page");
                                    i = new Intent(SplashActivity.this, LoginActivity.class);
                                } else {
                                    Log.d(TAG, "onResponse: opening main activity");
                                    i = new Intent(SplashActivity.this, MainActivity.class);
                                }
                                SplashActivity.this.startActivity(i);
                                // Finishing the splash screen removes it from the back stack, so
                                // back does not return to it.
                                SplashActivity.this.finish();
                            }
                        } else {
                            // The unsuccessful response is closed to release its connection, since
                            // its body is never read.
                            response.close();
                            SplashActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (retryPending) {
                                        retryPending = false;
                                        fetchSystemStatus();
                                    } else {
                                        showConnectionError();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    private void showLoading() {
        errorLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showConnectionError() {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // The next check, started by the try-again button, may again be retried once.
        retryPending = true;
    }

}
