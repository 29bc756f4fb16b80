/*
 * Restores the saved preferences before the application starts and hands the app a websocket
 * binder that the test builds itself. It then drives the main looper in 20 ms steps and builds
 * every activity the app starts, until 6 seconds pass with no new screen. Only after that are the
 * preferences copied back and the socket disconnected, so the next start sees what this one saved.
 * The last screen built is the one that is printed and drawn.
 */
package co.zalretra.hamloodriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.zalretra.hamloodriver.activity.SplashActivity;
import co.zalretra.hamloodriver.service.HMParcelWebsocketService;
import co.zalretra.hamloodriver.widget.HEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The start: boots the app in Robolectric, its host here, from SplashActivity as Android's launcher
 * would, and does the host's part only: it lets the main looper run while the servers answer,
 * starts each screen that the app opens itself, keeps the app's data between starts (in
 * target/start-data, as a device keeps it), then prints the screen reached with its visible texts
 * and saves a picture of it as target/start.png. Given -Dlogin and -Dpassword, it types them into
 * the login screen and presses its button, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.Device.class)
public class StartApp {

    /**
     * Relative to the working directory; it holds only the files copied to and from the app's
     * shared_prefs folder.
     */
    private static final File DATA = new File("target/start-data");

    /** The app, with the data that its last start left on the device. */
    public static class Device extends HamlooApplication {
        @Override
        public void onCreate() {
            // This copy runs before super.onCreate so that the app's own start already reads the
            // saved preferences; on a first start DATA has no files and nothing is copied.
            copy(DATA, new File(getDataDir(), "shared_prefs"));
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = (Application) HamlooApplication.getAppContext();
        // Robolectric does not start services for bindService by itself, so one instance is
        // created here and its binder registered; every bind to HMParcelWebsocketService then
        // receives it.
        HMParcelWebsocketService socketService = Robolectric.buildService(HMParcelWebsocketService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HMParcelWebsocketService.class), socketService.onBind(null));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        boolean typed = false;
        // Each new screen moves this deadline, so the loop ends 6000 ms after the last screen was
        // started.
        long quietUntil = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < quietUntil) {
            // The real sleep gives background threads time to answer; idleFor then moves the
            // looper clock on by 20 ms and runs whatever has become due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // At most one started intent is taken per pass; an intent that has no component, such
            // as an implicit one, is not built.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                quietUntil = System.currentTimeMillis() + 6000;
            }
            String login = System.getProperty("login", "");
            // typed makes the login happen once; without -Dlogin nothing is typed.
            if (!typed && !login.isEmpty() && screen.getClass().getSimpleName().equals("LoginActivity")) {
                ((HEditTextView) screen.findViewById(R.id.email)).setText(login);
                ((HEditTextView) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.login).performClick();
                typed = true;
            }
        }
        copy(new File(app.getDataDir(), "shared_prefs"), DATA);
        socketService.disconnect();

        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // Bitmap.createBitmap throws if the decor view has a width or height of 0, as it does when
        // it was never laid out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // subtree prints nothing.
        if (!view.isShown()) {
            return;
        }
        // Edit fields are TextViews too, so typed text is printed as well; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void copy(File from, File to) {
        // listFiles gives null when the folder is missing, as on a first start, so nothing is
        // copied and the target folder is not created.
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        try {
            for (File file : files) {
                // Only the top level is copied, and a subfolder would arrive empty; existing files
                // are overwritten.
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
