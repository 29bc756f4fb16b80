/*
 * Drives the bank payment screen against the test server and checks how the screen ends.
 * openBankPage asks the server for a new deposit and opens PayBankActivity on its payment address;
 * redirect then replays what the WebView does on a link. Each openBankPage call replaces both
 * fields, so redirect always acts on the newest screen and must follow an openBankPage call.
 */
package co.zalretra.hamloodriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.fragment.ScreenTest;
import co.zalretra.hamloodriver.model.AddCreditResponseBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayBankActivityTest extends ScreenTest {

    private PayBankActivity bankPage;
    private WebView web;

    /** Opens the bank page on a new deposit's payment page. */
    private String openBankPage() throws Exception {
        // The server's redirect_url for a 30000 deposit is the page the screen must load. The
        // check below proves the address passed in the Intent extra reached the WebView unchanged.
        String page = api("POST", "transactions/deposit", "{\"via\": \"ipg\", \"amount\": 30000}").getString("redirect_url");
        bankPage = Robolectric.buildActivity(PayBankActivity.class,
                new Intent().putExtra("payBean", new AddCreditResponseBean(page))).setup().get();
        web = (WebView) bankPage.findViewById(R.id.webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        return page;
    }

    /** What the WebView does when a page link redirects: it asks its client, then loads what it is told. */
    private void redirect(String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client decides about the address first. onPageFinished then gets whatever the
        // WebView last loaded, so a client that loads the address itself reports that address
        // here.
        client.shouldOverrideUrlLoading(web, url);
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void paymentAddressesEndTheBankPageWithTheirResultsAndBackTwiceCancels() throws Exception {
        // follow gives the address the confirmed payment page sends the browser to. Feeding it to
        // the client ends the screen with RESULT_OK, and the server marks the first deposit paid.
        redirect(follow(openBankPage() + "/confirm"));
        assertTrue(bankPage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bankPage).getResultCode());
        assertEquals("paid", serverState().getJSONArray("deposits").getJSONObject(0).getString("status"));

        // This second deposit sits at index 1. Its refusal ends the screen with RESULT_CANCELED.
        redirect(follow(openBankPage() + "/refuse"));
        assertTrue(bankPage.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bankPage).getResultCode());
        assertEquals("refused", serverState().getJSONArray("deposits").getJSONObject(1).getString("status"));

        openBankPage();
        // The first back press only shows the press-again toast and leaves the screen open. The
        // second one closes it as cancelled.
        bankPage.onBackPressed();
        assertFalse(bankPage.isFinishing());
        assertEquals("برای لغو پرداخت دوباره دکمه بازگشت را بزنید", ShadowToast.getTextOfLatestToast());
        bankPage.onBackPressed();
        assertTrue(bankPage.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bankPage).getResultCode());
    }
}
