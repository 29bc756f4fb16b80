/*
 * Tests the profile tab: saved data shows first, then the server's answer replaces it and is
 * stored, the avatar is downloaded to a file and replaced from the camera or a picked image, and
 * logging out clears the session. A second test checks how the rating, the commission and the
 * credit are rounded for display. avatarSource taps the avatar, chooses one of its two sources and
 * returns the start request that choice made, so that the test can answer it.
 */
package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.model.UserBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CustomActionbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

public class ProfileFragmentTest extends ScreenTest {

    private static long serverAvatarBytes() throws Exception {
        // The byte count of the first user's avatar as the server holds it, used to check that an
        // upload arrived whole.
        return serverState().getJSONArray("users").getJSONObject(0).getJSONObject("_avatar").getJSONObject("data").getLong("bytes");
    }

    @Test
    public void profileShowsCachedThenServerDataKeepsAvatarAndLogsOut() throws Exception {
        logInAsDriver();
        // Saved user and status are shown before the server answers: a rating of 0 shows as "-", a
        // 900 credit with its currency word, and a 0.1 commission as %10.
        AppUtils.saveUser(new UserBean("کش", "شده", "old@example.com", "09120000000"));
        AppUtils.saveStatus(new StatusResponseBean(0, 900, 0, 0.1, null, 0, 0));
        stub("users/1", "{\"driver\": {\"credit\": 1250000, \"rate\": 2.5, \"commission\": 0.12}}");
        openMain(null);
        tap(R.id.tab2);
        assertEquals("کش شده", text(R.id.name));
        assertEquals("-", text(R.id.rate));
        assertEquals("900 تومان", text(R.id.credit));
        assertEquals("%10", text(R.id.comission));

        // The server's answer arrives later: its 2.5 rating shows as 3/5, and its user and driver
        // fields replace the saved ones.
        waitFor(() -> text(R.id.rate).equals("3/5") && text(R.id.email).equals("driver@example.com"));
        assertEquals("علی رضایی", text(R.id.name));
        assertEquals("09121234567", text(R.id.mobile));
        assertEquals("1,250,000 تومان", text(R.id.credit));
        assertEquals("%12", text(R.id.comission));
        // The answer is stored back, so the next opening starts from it.
        assertEquals("driver@example.com", AppUtils.loadUser().getEmail());
        assertEquals(1250000, AppUtils.loadStatus().getCredit());

        // The avatar is downloaded once and kept as a file.
        waitFor(() -> preferences().getString("PREF_AVATAR", "").length() > 0);
        // The preference holds the downloaded file's path, and that file is as long as the
        // server's avatar.
        String downloaded = preferences().getString("PREF_AVATAR", "");
        assertEquals(serverAvatarBytes(), new File(downloaded).length());
        ImageView avatar = (ImageView) shown().getView().findViewById(R.id.avatar);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);

        // The rating help opens on the first star; each star shows its own help.
        tap(R.id.rate_image);
        View help = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("1/5", text(help, R.id.help_rate));
        help.findViewById(R.id.rate4).performClick();
        assertEquals("4/5", text(help, R.id.help_rate));

        // A tap on the avatar offers a photo or a picked image; each becomes the new avatar on the server.
        ShadowActivity.IntentForResult camera = avatarSource(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answers with an 8 by 8 bitmap under the data extra; a new file replaces the
        // downloaded one and is uploaded at its full length.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitFor(() -> !preferences().getString("PREF_AVATAR", "").equals(downloaded));
        final String photo = preferences().getString("PREF_AVATAR", "");
        assertEquals(new File(photo).length(), serverAvatarBytes());

        ShadowActivity.IntentForResult pick = avatarSource(1);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The picked image is a 16 by 16 PNG registered under a content URI, so the app can read
        // it through the content resolver.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> !preferences().getString("PREF_AVATAR", "").equals(photo));
        // The server keeps the PNG's exact bytes, and the shown avatar becomes that 16-pixel
        // image.
        assertEquals(png.size(), serverAvatarBytes());
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 16);

        // Logging out forgets the session and goes to login.
        started();
        // Logging out starts login, finishes the main screen and removes the stored token and
        // user.
        tap(CustomActionbar.rightIcon);
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), started());
        assertTrue(main.isFinishing());
        assertFalse(preferences().contains("PREF_TOKEN"));
        assertFalse(preferences().contains("PREF_USER"));
    }

    /** Taps the avatar, chooses the source at the index in its list and answers the start it made. */
    private ShadowActivity.IntentForResult avatarSource(int index) {
        tap(R.id.avatar);
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, sources.getCount());
        sources.performItemClick(null, index, index);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The support library packs a fragment's index into the upper 16 bits of a request code
        // started from a fragment, so masking the lower 16 bits leaves the fragment's own code,
        // which here is the source's index.
        assertEquals(index, started.requestCode & 0xffff);
        return started;
    }

    @Test
    public void ratingStarsRoundUpAndCommissionAndCreditAreWholeNumbers() throws Exception {
        logInAsDriver();
        openMain(null);
        // Each case holds a rating, its text and the star drawable: any fraction rounds up, so 0.3
        // and 1.0 both show 1/5 and 4.01 shows 5/5, while 0 shows "-".
        Object[][] cases = {{0.0, "-", R.drawable.rate0}, {0.3, "1/5", R.drawable.rate1}, {1.0, "1/5", R.drawable.rate1},
                {1.4, "2/5", R.drawable.rate2}, {2.5, "3/5", R.drawable.rate3}, {3.2, "4/5", R.drawable.rate4},
                {4.01, "5/5", R.drawable.rate5}, {5.0, "5/5", R.drawable.rate5}};
        for (Object[] c : cases) {
            // Credit 1234567.8 and commission 0.125 stay the same for every case; the rating is
            // the only value that changes.
            AppUtils.saveStatus(new StatusResponseBean(1, 1234567.8, (Double) c[0], 0.125, null, 0, 0));
            // A new profile page reads the saved status again, and executing the pending
            // transactions shows it at once.
            main.switchFragment(new ProfileFragment(), "", true);
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals(c[1], text(R.id.rate));
            ImageView stars = (ImageView) shown().getView().findViewById(R.id.rate_image);
            assertEquals(c[0].toString(), c[2], shadowOf(stars.getDrawable()).getCreatedFromResId());
        }
        // Both are cut down to whole numbers: 0.125 shows as %12 and 1234567.8 as 1,234,567.
        assertEquals("%12", text(R.id.comission));
        assertEquals("1,234,567 تومان", text(R.id.credit));
    }
}
