package com.dalterex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.SplashActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumListLayout;
import com.dalterex.libs.comnutils.utils.VThreadPool;
import com.dalterex.libs.comnutils.utils.storage.BaseStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host: runs the app from its manifest the way a phone would start it, and does the phone's
 * part only (the main looper and clock, handing each started activity on, ending the activities
 * that finish). A PNG of each screen it reaches goes to target/screens/.
 * Run with: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    static final File SCREENS = new File("target/screens");
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void endActivities() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    public void startsThroughConsentToMainAndItsTabsAndASecondStartSkipsConsent() throws Exception {
        Activity splash = start(SplashActivity.class, launcherIntent());
        Dialog privacy = ShadowDialog.getLatestDialog();
        shot(splash, "1_splash");
        shot(privacy.getWindow().getDecorView(), "2_privacy");
        privacy.findViewById(R.id.tv_confirm).performClick();

        MainActivity main = waitForActivity(MainActivity.class, 20000);
        assertNotNull(main);
        ViewPager pager = main.findViewById(R.id.pager);
        String[] tabs = {"3_main_camera", "4_main_album", "5_main_me"};
        for (int i = 0; i < tabs.length; i++) {
            pager.setCurrentItem(i, false);
            shot(main, tabs[i]);
        }
        endActivities();
        started.clear();

        ShadowDialog.reset();
        start(SplashActivity.class, launcherIntent());
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(waitForActivity(MainActivity.class, 20000));
    }

    @Test
    public void decliningThePolicyEndsTheApp() throws Exception {
        VParams.init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageName() + "_dalterex_params");
        VParams.setParam(VParams.APP_POLICY_AGREE, false);
        Activity splash = start(SplashActivity.class, launcherIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(VParams.getParam(VParams.APP_POLICY_AGREE, true));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The phone's graphics support OpenGL ES 2.0 (GPUImage, the image filters, asks).
        ConfigurationInfo graphics = new ConfigurationInfo();
        graphics.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(graphics);
        controller.setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the main looper (the phone's clock included) until the app starts an activity of this class. */
    public <T extends Activity> T waitForActivity(Class<T> type, long timeoutMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return start(type, next);
            }
            Thread.sleep(50);
        }
        return null;
    }

    public static void shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        shot(activity.getWindow().getDecorView(), name);
    }

    /**
     * The phone's album folder, as the app resolves it: it keeps its files there and scans it at
     * start. The app settles its folders once per process (StorageMgr), and the tests share one.
     */
    public static File albumFolder() {
        if (StorageMgr.USER_VIDEO_PATH != null) {
            return new File(StorageMgr.USER_VIDEO_PATH);
        }
        return new File(new BaseStorage(RuntimeEnvironment.getApplication(), 4, AppMode.mufuvideo.album).getUserPath());
    }

    /**
     * Makes the album folder hold just the media script's files (stubs/media/make-media.sh), as
     * recordings the phone holds before the app starts.
     */
    public static void putMediaInAlbum() throws Exception {
        File[] earlier = albumFolder().listFiles();
        for (File file : earlier == null ? new File[0] : earlier) {
            file.delete();
        }
        Process script = new ProcessBuilder("bash", "stubs/media/make-media.sh", albumFolder().getPath())
                .inheritIO().start();
        assertEquals(0, script.waitFor());
    }

    /** Starts the app, agrees to the policy if asked and opens the album tab once its lists are loaded. */
    public MainActivity startToAlbum() throws Exception {
        start(SplashActivity.class, launcherIntent());
        // The policy is asked for only until it is agreed to.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null) {
            privacy.findViewById(R.id.tv_confirm).performClick();
        }
        MainActivity main = waitForActivity(MainActivity.class, 20000);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        run(1000);
        settle();
        return main;
    }

    /** Taps the index-th file (newest first) in the album list of the tab button tabId. */
    public static void tapAlbumFile(MainActivity main, int tabId, int index) throws Exception {
        albumFile(main, tabId, index).performClick();
    }

    /** The cell of the index-th file (newest first) in the album list of the tab button tabId. */
    public static View albumFile(MainActivity main, int tabId, int index) throws Exception {
        main.findViewById(tabId).performClick();
        run(500);
        settle();
        ViewGroup lists = main.findViewById(R.id.fl_album_container);
        for (int i = 0; i < lists.getChildCount(); i++) {
            AlbumListLayout list = (AlbumListLayout) lists.getChildAt(i);
            if (list.tabBtnViewId != tabId) {
                continue;
            }
            ViewGroup grid = list.findViewById(R.id.gridview);
            List<View> cells = new ArrayList<>();
            for (int c = 0; c < grid.getChildCount(); c++) {
                // The sticky grid wraps each cell; the cell itself carries the holder and listeners.
                View cell = ((ViewGroup) grid.getChildAt(c)).getChildAt(0);
                if (cell != null && cell.getTag() instanceof LocalAlbumListLayout.Holder) {
                    cells.add(cell);
                }
            }
            return cells.get(index);
        }
        throw new AssertionError("no album list for tab " + tabId);
    }

    /** Runs the main looper and the clock for ms, giving the app's worker threads time too. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the looper until the app's background tasks (VTask, on VThreadPool) are done and their
     * results are handed to the main thread.
     */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        long end = System.currentTimeMillis() + 30000;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            boolean busy = false;
            for (Runnable task : VThreadPool.getInstance().getWorkers()) {
                busy |= "VTask".equals(VThreadPool.getName(task));
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Runs the looper until done holds; false once timeoutMs of real time has passed. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    public static void shot(View view, String name) throws Exception {
        SCREENS.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
