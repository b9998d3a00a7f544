/*
 * Drives the app end to end under Robolectric against an MStarCamera started by AppHost. Each test
 * starts the camera and brings the app to MainActivity, then adds or joins the camera. It then
 * clicks through the camera tab, the preview or the settings screens, checking both the views and
 * the camera's own files, settings, recording state, clock and firmware. Work the app finishes
 * later is waited for with AppHost.runUntil, so assertions do not race it. The AppHost's
 * activities are closed after each test, and a test that shortens the static heartbeat period
 * restores it in a finally block.
 */
package com.dalterex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.fw.ErrCodeStr;
import com.dalterex.app.ui.widget.dialogs.UpdateVersionInfoDialog;
import com.dalterex.libs.comnutils.utils.MD5Utils;
import com.dalterex.standin.camera.MStarCamera;
import com.dalterex.standin.cloud.StandInCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * The camera jobs, each from the app's start against the stand-in camera (stubs/.../standin/camera):
 * the camera tab, the preview and the settings screens as the user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own AppHost, and
     * end() closes its activities afterwards.
     */
    private final AppHost host = new AppHost();
    /**
     * Set only by firmwareOffered, to the camera the app reconnects to, and read afterwards by the
     * firmware test to check the bytes the camera received; other tests keep their cameras in
     * locals.
     */
    private MStarCamera camera;
    /**
     * Looks the CameraService up on each call rather than caching it, so each assertion reads the
     * module the SDK currently holds.
     */
    private static CameraService service() {
        return DalterexSDK.getModule(CameraService.class);
    }

    @After
    public void end() throws Exception {
        // Closes whatever activities the test left open, including after a failed assertion, so
        // the next test starts again from the app's launch.
        host.endActivities();
    }

    @Test
    public void addingACameraStoresItAndTheTabShowsItConnected() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        MainActivity main = host.startToMain();
        host.addCamera(main, camera);

        // After the add, the tab shows the camera's SSID as its name and makes the recording-info
        // row visible.
        assertEquals("MUFU-CAM1", text(main, R.id.tv_camera_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_rec_info_layout).getVisibility());
        // The stored record is read back from the device DAO: SSID, model and devType must match
        // the camera, and the address must equal the value of the system property mufu.camera.
        Device stored = service().devDao.getLastAccessedDevice();
        assertEquals("MUFU-CAM1", stored.ssid);
        assertEquals("STANDIN", stored.model);
        assertEquals(2, stored.devType);
        assertEquals(System.getProperty("mufu.camera"), stored.ipAddrStr);
    }

    @Test
    public void aStoredCameraIsPickedDeletedAndConnectedAgainWhenThePhoneIsOnItsWifi() throws Exception {
        MainActivity main = host.startToMain();
        MStarCamera first = host.startCamera("MUFU-CAM1");
        host.addCamera(main, first);
        // The first camera's Wi-Fi is dropped before the second is added, and the size check then
        // expects both cameras to be stored.
        host.loseCameraWifi();
        host.addCamera(main, host.startCamera("MUFU-CAM2"));
        assertEquals(2, service().getDeviceList().size());

        RecyclerView list = openCameraList(main);
        // Picking a row in the camera list switches the tab to that camera's name.
        row(list, "MUFU-CAM1").performClick();
        assertEquals("MUFU-CAM1", text(main, R.id.tv_camera_name));
        // The list is opened again for the delete, and the main looper is idled so the confirm
        // dialog is showing before ShadowDialog.getLatestDialog reads it.
        row(openCameraList(main), "MUFU-CAM2").findViewById(R.id.iv_camera_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // second_btn confirms the delete here: afterwards only one stored device remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        assertEquals(1, service().getDeviceList().size());

        // Clearing the toasts first means the success toast waited for below can only come from
        // this reconnect, not from the earlier adds.
        ShadowToast.reset();
        // A fresh MUFU-CAM1 is started and the phone is joined to its Wi-Fi; after leaving main
        // and returning to it, the app must reconnect to the stored camera by itself within 30 s.
        host.joinCameraWifi(host.startCamera("MUFU-CAM1"));
        host.leaveAndReturn(main);
        assertTrue(AppHost.runUntil(() -> toastIs(main, R.string.comm_msg_camera_conncet_success), 30000));
        assertEquals("MUFU-CAM1", text(main, R.id.tv_camera_name));
        // Entering the preview shows the reconnected session can be used, not just reported.
        assertNotNull(host.enterPreview(main));
    }

    @Test
    public void livePreviewPlaysTheCameraPicture() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        CameraPreviewActivity preview = enterPreview(host.startToMain(), camera);

        // The preview's SurfaceView is backed by HostSurfaceView, whose picture() returns the
        // frame last posted to it.
        Bitmap picture = ((HostSurfaceView) Shadow.extract(preview.findViewById(R.id.surface_view))).picture();
        // Samples 3/16 across and halfway down, multiplying before dividing so integer division
        // loses nothing needed; a 640x360 picture, for example, is read at (120, 180). Yellow is
        // expected at that point.
        assertEquals(Color.YELLOW, picture.getPixel(picture.getWidth() * 3 / 16, picture.getHeight() / 2));
    }

    @Test
    public void snapshotAddsAPhotoToTheCardAndRecordingStopsAndStartsAgain() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        CameraPreviewActivity preview = enterPreview(host.startToMain(), camera);

        // After the click and the success toast, the camera's card must hold exactly one file, and
        // its path must match /SD/Picture/IMG*.JPG.
        preview.findViewById(R.id.iv_snapshot_ver).performClick();
        assertTrue(AppHost.runUntil(() -> toastIs(preview, R.string.comm_msg_snapshot_success), 10000));
        assertEquals(1, camera.files().size());
        assertTrue(camera.files().get(0).matches("/SD/Picture/IMG.*\\.JPG"));

        // The camera is already recording when the preview opens, so the first record click stops
        // it.
        assertTrue(camera.isRecording());
        preview.findViewById(R.id.iv_record_ver).performClick();
        assertTrue(AppHost.runUntil(() -> !camera.isRecording(), 10000));
        View record = preview.findViewById(R.id.iv_record_ver);
        // runUntil evaluates this lambda on each poll, so the record button is clicked again on
        // every pass until the camera reports recording or 10 s pass.
        assertTrue(AppHost.runUntil(() -> {
            record.performClick();
            return camera.isRecording();
        }, 10000));
    }

    @Test
    public void settingsShowTheCameraMenuAndChangeAValueAndTheWifiPassword() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        CameraSettingActivity settings = host.enterSettings(enterPreview(host.startToMain(), camera));

        // The settings item tagged 205 starts at the display text for 3MIN, and after 1MIN is
        // chosen the camera's Camera.Menu.VideoClipTime reads 1MIN. Texts go through
        // ErrCodeStr.getErrString, which maps the camera's raw value to the text on screen.
        View length = settings.findViewById(R.id.setting_item_container).findViewWithTag(205);
        assertTrue(hasText(length, ErrCodeStr.getErrString("3MIN")));
        length.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The choices appear in a dialog, so the looper is idled first to show it; the row is then
        // found by its display text.
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        row(options, ErrCodeStr.getErrString("1MIN")).performClick();
        // The item's new text may appear only after the click returns, so it is waited for rather
        // than asserted at once.
        assertTrue(AppHost.runUntil(() -> hasText(length, ErrCodeStr.getErrString("1MIN")), 10000));
        assertEquals("1MIN", camera.setting("Camera.Menu.VideoClipTime"));

        // The item tagged 8001 opens the password fields, and both fields must hold the same new
        // key before confirming.
        settings.findViewById(R.id.setting_item_container).findViewWithTag(8001).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) settings.findViewById(R.id.edit_new_password)).setText("87654321");
        ((EditText) settings.findViewById(R.id.edit_confire_password)).setText("87654321");
        settings.findViewById(R.id.iv_btn_confirm).performClick();
        // Three effects are checked in order: the camera's Net.WIFI_AP.CryptoKey takes the new
        // key, the app's session drops within 15 s, and the stored device keeps the new password.
        assertTrue(AppHost.runUntil(() -> "87654321".equals(camera.setting("Net.WIFI_AP.CryptoKey")), 10000));
        assertTrue(AppHost.runUntil(() -> !service().isCurDevConnected(), 15000));
        assertEquals("87654321", service().devDao.getLastAccessedDevice().wifiPwd);
    }

    @Test
    public void theClockIsSetOnConnectAndTheCardIsFormattedAndTheCameraReset() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        // Before the app connects, the card gets a 1 KB clip and the clip length is set away from
        // 3MIN, so the format and the reset below each have something visible to undo.
        File clip = new File(camera.card(), "Video/CLIP0001.MP4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[1024]);
        camera.setSetting("Camera.Menu.VideoClipTime", "1MIN");
        CameraSettingActivity settings = host.enterSettings(enterPreview(host.startToMain(), camera));
        // Connecting sets the camera's clock, which must then be within one minute of the host's
        // time.
        assertTrue(Math.abs(camera.clock() - System.currentTimeMillis()) < 60000);

        // Tag 101 formats the card once its confirm dialog is accepted; success means the format
        // toast and an empty file list.
        settings.findViewById(R.id.setting_item_container).findViewWithTag(101).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        assertTrue(AppHost.runUntil(() -> toastIs(settings, R.string.storage_msg_dev_sdcard_format_success), 15000));
        assertTrue(camera.files().isEmpty());

        // Tag 102 resets the camera once confirmed: the session ends, and the clip length returns
        // to 3MIN, the value the settings test reads before changing it.
        settings.findViewById(R.id.setting_item_container).findViewWithTag(102).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        assertTrue(AppHost.runUntil(() -> !service().isCurDevConnected(), 15000));
        assertEquals("3MIN", camera.setting("Camera.Menu.VideoClipTime"));
    }

    @Test
    public void theSessionIsKeptAliveAndEndsWhenTheCameraWifiGoesAway() throws Exception {
        // MAIL_CHECK_PERIOD is static, so setting it to 200 applies to every HeartbeatMgr in the
        // JVM; the finally block restores it even when an assertion fails.
        int period = HeartbeatMgr.MAIL_CHECK_PERIOD;
        HeartbeatMgr.MAIL_CHECK_PERIOD = 200;
        try {
            MStarCamera camera = host.startCamera("MUFU-CAM1");
            MainActivity main = host.startToMain();
            host.addCamera(main, camera);
            // At least one heartbeat must reach the camera before it is stopped, so the keep-alive
            // is known to be running.
            assertTrue(AppHost.runUntil(() -> camera.heartbeats() > 0, 10000));

            camera.stop();
            host.loseCameraWifi();
            // These checks run without any wait after loseCameraWifi. The session must therefore
            // already be ended, the disconnect toast shown and the button relabelled when that
            // call returns.
            assertFalse(service().isCurDevConnected());
            assertTrue(toastIs(main, R.string.comm_msg_camera_disconnect));
            assertEquals(main.getString(R.string.comm_btn_conn_camera), text(main, R.id.btn_camera_conn));
        } finally {
            HeartbeatMgr.MAIL_CHECK_PERIOD = period;
        }
    }

    @Test
    public void theSessionEndsWhenTheCameraStopsAnsweringTheHeartbeatOnAWifiThatStays() throws Exception {
        // Same static period swap as the previous test. Here the Wi-Fi stays up, so only
        // unanswered heartbeats can end the session, and they get up to 60 s to do it.
        int period = HeartbeatMgr.MAIL_CHECK_PERIOD;
        HeartbeatMgr.MAIL_CHECK_PERIOD = 200;
        try {
            MStarCamera camera = host.startCamera("MUFU-CAM1");
            MainActivity main = host.startToMain();
            host.addCamera(main, camera);

            camera.stop();
            assertTrue(AppHost.runUntil(() -> !service().isCurDevConnected(), 60000));
            assertTrue(AppHost.runUntil(() -> toastIs(main, R.string.comm_msg_camera_disconnect), 5000));
        } finally {
            HeartbeatMgr.MAIL_CHECK_PERIOD = period;
        }
    }

    @Test
    public void whenTheCameraStopsAnsweringThePreviewShowsTheErrorAndASnapshotFails() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        CameraPreviewActivity preview = enterPreview(host.startToMain(), camera);

        // Once the camera stops answering, the preview's loading layout must show again, a
        // snapshot must report failure, and the card must stay empty.
        camera.stop();
        View loading = preview.findViewById(R.id.rl_media_loading_layout);
        assertTrue(AppHost.runUntil(() -> loading.getVisibility() == View.VISIBLE, 10000));
        preview.findViewById(R.id.iv_snapshot_ver).performClick();
        assertTrue(AppHost.runUntil(() -> toastIs(preview, R.string.comm_msg_snapshot_failed), 10000));
        assertTrue(camera.files().isEmpty());
    }

    @Test
    public void newerFirmwareInTheCloudIsDownloadedCheckedAndSentToTheCamera() throws Exception {
        // A fixed seed gives the same 50,000 firmware bytes on every run; passing null makes
        // firmwareOffered declare the file's own MD5.
        byte[] firmware = new byte[50000];
        new Random(7).nextBytes(firmware);
        DialogFragment download = firmwareOffered(firmware, null);
        TextView button = download.getView().findViewById(R.id.dev_connect_btn);
        String install = download.getString(R.string.update_btn_instant);
        // The download button's text turns to the install label once the file is downloaded and
        // checked, and clicking it then sends the file to the camera.
        assertTrue(AppHost.runUntil(() -> install.equals(button.getText().toString()), 10000));
        MainActivity main = (MainActivity) download.getActivity();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled so the result dialog's fragment is committed, then shownDialog is
        // read again because the fragment under that tag has changed.
        TextView result = shownDialog(main).getView().findViewById(R.id.upgrade_rst_tv);
        String sent = main.getString(R.string.update_dev_send_success);
        assertTrue(AppHost.runUntil(() -> sent.equals(result.getText().toString()), 20000));
        AppHost.shot(shownDialog(main).getDialog().getWindow().getDecorView(), "camera_firmware_sent");
        // camera is the field firmwareOffered set, so this checks the reconnected camera received
        // exactly the cloud's bytes; the stored device must also carry the offered version.
        assertArrayEquals(firmware, camera.firmware());
        assertEquals("V1.1.0", service().devDao.getLastAccessedDevice().version);
    }

    @Test
    public void aFirmwareWhoseMd5DiffersIsNotOfferedForInstall() throws Exception {
        // The same offer, but with a declared MD5 the test expects the check to reject. The hint
        // reports a download exception, the MD5 error text appears in the dialog, and the button
        // shows the connect-camera label instead of install.
        DialogFragment download = firmwareOffered(new byte[50000], "00000000000000000000000000000000");
        TextView hint = download.getView().findViewById(R.id.des_hit);
        String failed = download.getString(R.string.update_download_file_exception);
        assertTrue(AppHost.runUntil(() -> failed.equals(hint.getText().toString()), 10000));
        assertTrue(hasText(download.getView(), download.getString(R.string.album_file_md5_err)));
        assertEquals(download.getString(R.string.comm_btn_conn_camera),
                ((TextView) download.getView().findViewById(R.id.dev_connect_btn)).getText().toString());
    }

    /**
     * The cloud holds a newer firmware for the stand-in camera (its md5, or that of the file when
     * null); the camera is added, the app started again on its Wi-Fi, and the offer accepted.
     * Returns the download dialog.
     */
    private DialogFragment firmwareOffered(byte[] firmware, String md5) throws Exception {
        // The cloud is emptied first, so only this firmware and this version list are served,
        // whatever an earlier test left.
        StandInCloud cloud = AppHost.cloud();
        cloud.clear();
        File file = new File(cloud.root, "files/fw.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), firmware);
        // One entry: category 1, model MUFU@@STANDIN, from V1.0.0 to V1.1.0. It gives the download
        // path, the byte length and either the given md5 or the file's own.
        Files.write(new File(cloud.root, "versions.json").toPath(), ("[{\"category\":1,\"model\":\"MUFU@@STANDIN\","
                + "\"version\":\"V1.1.0\",\"oldversion\":\"V1.0.0\",\"downloadPath\":\"/files/fw.bin\",\"size\":"
                + firmware.length + ",\"md5\":\"" + (md5 == null ? MD5Utils.getFileMd5(file) : md5) + "\"}]").getBytes());
        // A first start stores the camera, and the activities are then closed. The second start,
        // already on the camera's Wi-Fi, is the one that must show the update offer.
        host.addCamera(host.startToMain(), host.startCamera("MUFU-CAM1"));
        host.endActivities();

        camera = host.startCamera("MUFU-CAM1");
        host.joinCameraWifi(camera);
        MainActivity main = host.startToMain();
        // Waits up to 20 s for an UpdateVersionInfoDialog that is showing, then accepts it; the
        // idle lets the download fragment commit before shownDialog looks it up.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionInfoDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shownDialog(main);
    }

    /** The dialog fragment the activity shows (they are all tagged with its class name). */
    private static DialogFragment shownDialog(MainActivity main) {
        // The tag is the activity's simple class name, here MainActivity; the result is null when
        // no fragment has that tag.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(main.getClass().getSimpleName());
    }

    /** Adds the camera and enters its live view. */
    private CameraPreviewActivity enterPreview(MainActivity main, MStarCamera camera) throws Exception {
        host.addCamera(main, camera);
        return host.enterPreview(main);
    }

    private static RecyclerView openCameraList(MainActivity main) {
        // The my-camera bar opens the camera list as a dialog; idling the main looper shows it
        // before getLatestDialog is read.
        main.findViewById(R.id.bar_my_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.recycler_view);
    }

    /** The list row that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Only the RecyclerView's current children are searched, so a row that is not laid out is
        // not found, and the AssertionError names the text that was missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) {
                return child;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean hasText(View view, String text) {
        // Depth-first over the view tree. A match needs the exact whole text of a single TextView,
        // and EditTexts and buttons count as TextViews.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean toastIs(android.content.Context context, int id) {
        // Only the latest toast is compared, so a matching toast followed by another one fails.
        // When no toast has been shown, equals is given null and returns false.
        return context.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }
}
