package co.zalretra.hamloodriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.LoginActivity;
import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.model.UserBean;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.widget.CustomActionbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

public class ProfileFragmentTest extends ScreenTest {

    private static long serverAvatarBytes() throws Exception {
        return serverState().getJSONArray("users").getJSONObject(0).getJSONObject("_avatar").getJSONObject("data").getLong("bytes");
    }

    @Test
    public void profileShowsCachedThenServerDataKeepsAvatarAndLogsOut() throws Exception {
        logInAsDriver();
        AppUtils.saveUser(new UserBean("کش", "شده", "old@example.com", "09120000000"));
        AppUtils.saveStatus(new StatusResponseBean(0, 900, 0, 0.1, null, 0, 0));
        stub("users/1", "{\"driver\": {\"credit\": 1250000, \"rate\": 2.5, \"commission\": 0.12}}");
        openMain(null);
        tap(R.id.tab2);
        assertEquals("کش شده", text(R.id.name));
        assertEquals("-", text(R.id.rate));
        assertEquals("900 تومان", text(R.id.credit));
        assertEquals("%10", text(R.id.comission));

        waitFor(() -> text(R.id.rate).equals("3/5") && text(R.id.email).equals("driver@example.com"));
        assertEquals("علی رضایی", text(R.id.name));
        assertEquals("09121234567", text(R.id.mobile));
        assertEquals("1,250,000 تومان", text(R.id.credit));
        assertEquals("%12", text(R.id.comission));
        assertEquals("driver@example.com", AppUtils.loadUser().getEmail());
        assertEquals(1250000, AppUtils.loadStatus().getCredit());

        // The avatar is downloaded once and kept as a file.
        waitFor(() -> preferences().getString("PREF_AVATAR", "").length() > 0);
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

        // A tap on the avatar takes a photo, which becomes the new avatar on the server.
        tap(R.id.avatar);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode & 0xffff);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitFor(() -> !preferences().getString("PREF_AVATAR", "").equals(downloaded));
        assertEquals(new File(preferences().getString("PREF_AVATAR", "")).length(), serverAvatarBytes());

        // Logging out forgets the session and goes to login.
        started();
        tap(CustomActionbar.rightIcon);
        assertEquals(Collections.singletonList(LoginActivity.class.getName()), started());
        assertTrue(main.isFinishing());
        assertFalse(preferences().contains("PREF_TOKEN"));
        assertFalse(preferences().contains("PREF_USER"));
    }

    @Test
    public void ratingStarsRoundUpAndCommissionAndCreditAreWholeNumbers() throws Exception {
        logInAsDriver();
        openMain(null);
        Object[][] cases = {{0.0, "-", R.drawable.rate0}, {0.3, "1/5", R.drawable.rate1}, {1.0, "1/5", R.drawable.rate1},
                {1.4, "2/5", R.drawable.rate2}, {2.5, "3/5", R.drawable.rate3}, {3.2, "4/5", R.drawable.rate4},
                {4.01, "5/5", R.drawable.rate5}, {5.0, "5/5", R.drawable.rate5}};
        for (Object[] c : cases) {
            AppUtils.saveStatus(new StatusResponseBean(1, 1234567.8, (Double) c[0], 0.125, null, 0, 0));
            main.switchFragment(new ProfileFragment(), "", true);
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals(c[1], text(R.id.rate));
            ImageView stars = (ImageView) shown().getView().findViewById(R.id.rate_image);
            assertEquals(c[0].toString(), c[2], shadowOf(stars.getDrawable()).getCreatedFromResId());
        }
        assertEquals("%12", text(R.id.comission));
        assertEquals("1,234,567 تومان", text(R.id.credit));
    }
}
