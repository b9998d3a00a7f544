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
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.CameraAlbumActivity;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.SplashActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumListLayout;
import com.dalterex.libs.comnutils.utils.VThreadPool;
import com.dalterex.libs.comnutils.utils.storage.BaseStorage;
import com.dalterex.standin.camera.MStarCamera;
import com.dalterex.standin.cloud.StandInCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host: runs the app from its manifest the way a phone would start it, and does the phone's
 * part only (the main looper and clock, handing each started activity on, ending the activities
 * that finish, the Wi-Fi it joins). A PNG of each screen it reaches goes to target/screens/.
 * Before the app first starts it starts the stand-in cloud (stubs/, state in target/cloud/) and
 * points the app at it through the system property dalterex.cloud.url. The stand-in camera
 * (stubs/com/dalterex/standin/camera) runs at the mufu.camera address.
 * Run with: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    static final File SCREENS = new File("target/screens");
    private static StandInCloud cloud;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private boolean processStarted;
    private MStarCamera camera;

    @After
    public void endActivities() throws Exception {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        if (camera != null) {
            camera.stop();
            camera = null;
            loseCameraWifi();
        }
    }

    @Test
    public void startsThroughConsentToMainAndItsTabsAndASecondStartSkipsConsent() throws Exception {
        MStarCamera camera = startCamera("MUFU-STANDIN");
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
        pager.setCurrentItem(0, false);
        addCamera(main, camera);
        shot(main, "6_camera_tab_connected");
        CameraPreviewActivity preview = enterPreview(main);
        shot(preview, "7_camera_preview");
        shot(enterSettings(preview), "8_camera_settings");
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

    /** Puts the phone's media store (authority "media") in place for this test and returns it. */
    static PhoneMediaStore mediaStore() {
        return Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * The phone's media store, as far as the app uses it: it knows the files the app handed to the
     * media scanner while they are on disk, and deletes some of them only once the user agrees to
     * the app's request (MediaStore.createDeleteRequest).
     */
    public static class PhoneMediaStore extends ContentProvider {
        private final List<String> paths = new ArrayList<>();
        private final List<Uri> asked = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /** The _ID of the file whose _data is the path asked for. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            String path = selectionArgs == null ? null : selectionArgs[0];
            if (ShadowMediaScannerConnection.getSavedPaths().contains(path) && new File(path).exists()) {
                if (!paths.contains(path)) {
                    paths.add(path);
                }
                rows.addRow(new Object[]{paths.indexOf(path) + 1L});
            }
            return rows;
        }

        /** A delete request: the files asked for are kept, and the answer is the confirmation the user sees. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            if ("create_delete_request".equals(method)) {
                ClipData clip = extras.getParcelable("clip_data");
                asked.clear();
                for (int i = 0; i < clip.getItemCount(); i++) {
                    asked.add(clip.getItemAt(i).getUri());
                }
                answer.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                        new Intent("android.provider.action.DELETE_MEDIA"), PendingIntent.FLAG_IMMUTABLE));
            }
            return answer;
        }

        /** The user agrees: the files asked for go, and the activity that asked gets RESULT_OK. */
        void approve(Activity requester) {
            for (Uri uri : asked) {
                assertTrue(new File(paths.get((int) ContentUris.parseId(uri) - 1)).delete());
            }
            asked.clear();
            shadowOf(requester).callOnActivityResult(shadowOf(requester).getLastIntentSenderRequest().requestCode,
                    Activity.RESULT_OK, null);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The stand-in cloud the app talks to, started once. */
    static StandInCloud cloud() throws IOException {
        if (cloud == null) {
            cloud = new StandInCloud(new File("target/cloud"));
            cloud.clear();
            System.setProperty("dalterex.cloud.url", cloud.url);
        }
        return cloud;
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        cloud();
        if (!processStarted) {
            processStarted = true;
            newProcess();
        }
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

    /**
     * Each test is a new process of a new install, but the JVM keeps the app's static fields from
     * the test before: the storage paths StorageMgr sets once per process are let be set again.
     */
    private static void newProcess() throws Exception {
        Field once = StorageMgr.class.getDeclaredField("isInited");
        once.setAccessible(true);
        once.setBoolean(null, false);
    }

    /** The user goes to another app (the Wi-Fi panel) and comes back to this activity. */
    void leaveAndReturn(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (the phone's clock included) until the app starts an activity of this class. */
    public <T extends Activity> T waitForActivity(Class<T> type, long timeoutMs) throws Exception {
        Intent next = waitForStart(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()), timeoutMs);
        return next == null ? null : start(type, next);
    }

    /** Runs the main looper (the phone's clock included) until the app asks for an activity the intent matches. */
    static Intent waitForStart(Predicate<Intent> wanted, long timeoutMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && wanted.test(next)) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Ends (pause, stop, destroy) the activities the app has finished, as the phone does. */
    void endFinished() {
        for (ActivityController<?> controller : started) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Launcher start to MainActivity, agreeing to the privacy policy when it is asked. */
    MainActivity startToMain() throws Exception {
        start(SplashActivity.class, launcherIntent());
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.tv_confirm).performClick();
        }
        return waitForActivity(MainActivity.class, 20000);
    }

    /** Powers a stand-in camera of that name on at the mufu.camera address, its card a fresh folder. */
    MStarCamera startCamera(String name) throws Exception {
        if (camera != null) {
            camera.stop();
        }
        camera = new MStarCamera(new File("target/camera-cards/" + System.nanoTime()), name);
        camera.start(System.getProperty("mufu.camera"));
        return camera;
    }

    /**
     * The user adds the camera from the camera tab: the guide's two steps, then the Wi-Fi panel,
     * where the phone joins the camera's Wi-Fi, and back. Returns when the app has said it is
     * connected, and checks the tab offers to enter it.
     */
    void addCamera(MainActivity main, MStarCamera camera) throws Exception {
        ShadowToast.reset();
        allowLocation();
        main.findViewById(R.id.btn_add_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.btn_add_camera).performClick();
        guide.findViewById(R.id.btn_add_camera).performClick();
        joinCameraWifi(camera);
        leaveAndReturn(main);
        String connected = main.getString(R.string.comm_msg_camera_conncet_success);
        assertTrue(runUntil(() -> connected.equals(ShadowToast.getTextOfLatestToast()), 30000));
        TextView conn = main.findViewById(R.id.btn_camera_conn);
        assertEquals(main.getString(R.string.comm_btn_into_camera), conn.getText().toString());
    }

    /** The user taps "Enter camera"; returns once the live view plays and its controls are free. */
    CameraPreviewActivity enterPreview(MainActivity main) throws Exception {
        main.findViewById(R.id.btn_camera_conn).performClick();
        CameraPreviewActivity preview = waitForActivity(CameraPreviewActivity.class, 10000);
        View loading = preview.findViewById(R.id.rl_media_loading_layout);
        assertTrue(runUntil(() -> loading.getVisibility() == View.GONE && !ShadowDialog.getLatestDialog().isShowing(), 20000));
        return preview;
    }

    /** The user taps the settings icon of the live view; returns once the camera's menu is shown. */
    CameraSettingActivity enterSettings(CameraPreviewActivity preview) throws Exception {
        View logo = preview.findViewById(R.id.head_logo_layout);
        ViewGroup bar = (ViewGroup) logo.getParent();
        bar.getChildAt(bar.indexOfChild(logo) + 1).performClick();
        CameraSettingActivity settings = waitForActivity(CameraSettingActivity.class, 10000);
        View length = settings.findViewById(R.id.setting_item_container).findViewWithTag(205);
        assertTrue(runUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && length.getVisibility() == View.VISIBLE, 10000));
        return settings;
    }

    /** The user taps "Album" in the live view; returns the camera album once it has opened. */
    CameraAlbumActivity enterAlbum(CameraPreviewActivity preview) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        preview.getWindow().getDecorView().findViewsWithText(found, preview.getString(R.string.btn_camera_album), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return waitForActivity(CameraAlbumActivity.class, 15000);
    }

    /** The location service is on and the user grants the location permission the camera tab asks for. */
    static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The phone joins the camera's Wi-Fi: its SSID, the camera as the gateway. */
    void joinCameraWifi(MStarCamera camera) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String host = System.getProperty("mufu.camera").split(":")[0];
        int ip = ipToInt(InetAddress.getByName(host).getAddress());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(camera.setting("Net.WIFI_AP.SSID"));
        shadowOf(info).setInetAddress(InetAddress.getByName(host));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ip;
        dhcp.ipAddress = ip;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager cm = shadowOf(manager);
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED);
        cm.setNetworkCallbacksEnabled(true);
        cm.setNetworkCapabilities(manager.getActiveNetwork(), caps);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera's Wi-Fi goes away: the phone loses the network and its Wi-Fi connection. */
    void loseCameraWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone's album folder, as the app resolves it: it keeps its files there and scans it at
     * start. The app settles its folders once per process (StorageMgr), and the tests share one.
     */
    public static File albumFolder() {
        // The folder the app's storage gives its videos on this phone (each start lays it out anew).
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

    /** Runs the main looper (the phone's clock included) until done holds; false on timeout. */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return true;
    }

    /** Puts each SurfaceView's last picture in its place, as the phone's display composes it. */
    private static void drawSurfaces(View root, View view, Canvas canvas) {
        if (view instanceof SurfaceView && view.isShown()) {
            Bitmap picture = ((HostSurfaceView) Shadow.extract(view)).picture();
            if (picture != null) {
                int[] at = new int[2];
                int[] rootAt = new int[2];
                view.getLocationInWindow(at);
                root.getLocationInWindow(rootAt);
                int x = at[0] - rootAt[0];
                int y = at[1] - rootAt[1];
                canvas.drawBitmap(picture, null, new Rect(x, y, x + view.getWidth(), y + view.getHeight()), null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawSurfaces(root, ((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }

    /** Runs the main looper, its clock left still, until what the app does in the background is done. */
    static void waitUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int ipToInt(byte[] a) {
        return (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
    }

    public static void shot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        shot(activity.getWindow().getDecorView(), name);
    }

    public static void shot(View view, String name) throws Exception {
        SCREENS.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        drawSurfaces(view, view, canvas);
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
