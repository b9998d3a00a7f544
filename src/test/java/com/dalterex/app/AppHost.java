package com.dalterex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host: runs the app from its manifest the way a phone would start it, and does the phone's
 * part only (the main looper and clock, handing each started activity on). A PNG of each screen
 * it reaches goes to target/screens/. Run with: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    static final File SCREENS = new File("target/screens");

    @Test
    public void startsThroughTheSplashToTheMainScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        shot(splash, "1_splash");
        shot(privacy.getWindow().getDecorView(), "2_privacy");
        privacy.findViewById(R.id.tv_confirm).performClick();

        Activity main = waitForActivity(MainActivity.class, 20000);
        assertTrue(main != null);
        shot(main, "3_main");
    }

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Runs the main looper (the phone's clock included) until the app starts an activity of this class. */
    static <T extends Activity> T waitForActivity(Class<T> type, long timeoutMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, next).setup().get();
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        shot(activity.getWindow().getDecorView(), name);
    }

    static void shot(View view, String name) throws Exception {
        SCREENS.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
