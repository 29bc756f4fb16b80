/*
 * Shows a bank payment page in a WebView and reports the outcome to the caller through setResult
 * before finishing. The page address comes from the redirect URL of the "payBean" parcelable
 * extra. Each finished page and each followed link is checked by substring. A URL containing
 * "buysuccessful" gives RESULT_OK and one containing "buyfailed" gives RESULT_CANCELED. While the
 * screen is resumed, the application is marked busy, and pressing back twice cancels the payment.
 */
package co.zalretra.hamloodriver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.model.AddCreditResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CircularProgress;

public class PayBankActivity extends Activity {

    private WebView webView;
    private TextView urlText;
    private CircularProgress progressBar;
    private AddCreditResponseBean payBean;
    /**
     * Counts unanswered back presses: 0 means the next press only warns, and 1 means the next
     * press cancels.
     */
    private int backPressCount = 0;
    private boolean buySucceeded = false;

    @Override
    public void onResume() {
        super.onResume();
        // The busy flag is set here and cleared in onPause, so it stays true only while this
        // screen is in the foreground.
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
        setContentView(R.layout.activity_pay_bank);
        // The intent must carry a parcelable under "payBean"; without it, payBean is null and
        // reading the redirect URL below throws a NullPointerException.
        payBean = getIntent().getExtras().getParcelable("payBean");
        progressBar = (CircularProgress) findViewById(R.id.web_progressBar);
        progressBar.setVisibility(View.GONE);
        String bank_url = payBean.getRedirect_url();
        AppUtils.logLong("bank_url = " + bank_url);
        urlText = (TextView) findViewById(R.id.url);
        urlText.setText(bank_url);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is switched on for the bank page, and zoom controls are allowed for small
        // screens.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                urlText.setText(url);
                AppUtils.logLong("setWebViewClient url = " + url);
                // The checks test whether the marker occurs anywhere in the URL, including its
                // query string, and the success check comes before the failure check.
                if (url.contains("buysuccessful")) {
                    if (buySucceeded) {
                        buySucceeded = false;
                    }
                    setResult(RESULT_OK);
                    finish();
                } else if (url.contains("buyfailed")) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (url.contains("shaparak.ir")) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                urlText.setText(url);
                // A link to the success page ends the activity with RESULT_OK even before that
                // page loads.
                if (url.contains("buysuccessful")) {
                    if (!buySucceeded) {
                        buySucceeded = true;
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

        });
        webView.loadUrl(bank_url);
    }

    @Override
    public void onBackPressed() {
        // The first press only warns; the second one cancels the payment
        if (backPressCount == 0) {
            AppUtils.showCardToastRes(this, R.string.buy_gate2, true);
            backPressCount++;
        } else {
            backPressCount = 0;
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
