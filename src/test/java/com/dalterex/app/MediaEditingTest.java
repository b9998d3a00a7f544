/*
 * Drives the app under Robolectric from its main screen through the album tab into the image and
 * video editors, the player and the share screens, tapping real views as a user would. Each test
 * first stages the album files with putMediaInAlbum, then uses the host and AppHost's static
 * helpers to start the album, run the main looper and wait for the next activity. Results are read
 * back from views, toasts, captured logs, the album's video table and, for exported files, an
 * external ffprobe run on the test machine. The helpers at the end wrap the repeated gestures:
 * tapping a list item, dragging across a view and probing a file.
 */
package com.dalterex.app;

import static com.dalterex.app.AppHost.albumFile;
import static com.dalterex.app.AppHost.putMediaInAlbum;
import static com.dalterex.app.AppHost.run;
import static com.dalterex.app.AppHost.runUntil;
import static com.dalterex.app.AppHost.settle;
import static com.dalterex.app.AppHost.tapAlbumFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.GreenDaoMgr;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.ImageEditActivity;
import com.dalterex.app.ui.activity.LocalImagePagerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.VideoEditActivity;
import com.dalterex.app.ui.activity.VideoShareActivity;
import com.dalterex.app.ui.widget.imgfilter.insta.IFXproIIFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The editing jobs on the phone's album (stubs/media's files), each from the app's start: album
 * tab, player or pager, editor, share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaEditingTest {

    /** Album order is newest first: the TS, the plain MP4, the MP4 with a GPS track. */
    private static final int TS = 0, MP4 = 1, GPS_MP4 = 2;

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host; end()
     * closes that host's activities.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs after every test, whether it passed or failed, so activities the test left open are
     * ended through the same host.
     */
    @After
    public void end() throws Exception {
        host.endActivities();
    }

    @Test
    public void anImageTakesAFilterThenA16To9CropAsEditSteps() throws Exception {
        putMediaInAlbum();
        MainActivity main = host.startToAlbum();
        tapAlbumFile(main, R.id.btn_album_image, 0);
        // The pager's filter button is the way into the image editor.
        host.waitForActivity(LocalImagePagerActivity.class, 5000).findViewById(R.id.file_filter_btn_lay).performClick();
        ImageEditActivity editor = host.waitForActivity(ImageEditActivity.class, 5000);
        GPUImageView image = editor.findViewById(R.id.gpu_image);
        // One list serves both the filter and the crop modes; each tapItem below uses whatever
        // that list shows at the time.
        RecyclerView choices = editor.findViewById(R.id.recycler_view);

        editor.findViewById(R.id.img_filter_btn).performClick();
        // Position 4 of the filter list is expected to give the IFXproII filter.
        tapItem(choices, 4);
        assertTrue(image.getFilter() instanceof IFXproIIFilter);
        // Confirming and settling writes the filter step before crop mode opens; without the
        // settle the crop could start from the unfiltered image.
        editor.findViewById(R.id.btn_edit_second_confirm).performClick();
        settle();
        editor.findViewById(R.id.img_crop_btn).performClick();
        // Position 4 of the crop list is the one expected to give a 16:9 frame.
        tapItem(choices, 4);
        editor.findViewById(R.id.btn_edit_second_confirm).performClick();
        settle();

        // The crop step's image is 16:9 and keeps the filter; undo is offered.
        File[] steps = new File(StorageMgr.TEMP_CACHE_FILE_PATH).listFiles((dir, name) -> name.startsWith("XXX_"));
        // Sorting by modification time, newest first, makes steps[0] the crop step's output. If
        // the temp folder is missing, listFiles returns null and the test fails there.
        Arrays.sort(steps, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the header's width and height into the options; no pixels are loaded.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(steps[0].getPath(), size);
        // The 0.02 tolerance allows rounding of the crop size: 1920 x 1080 gives 1.7778, and a few
        // pixels off either way still passes.
        assertEquals(16 / 9f, size.outWidth / (float) size.outHeight, 0.02f);
        assertTrue(image.getFilter() instanceof IFXproIIFilter);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_control_filter_step).getVisibility());
    }

    @Test
    public void aVideoTrimmedWithMusicIsSavedToTheAlbumAndSharedFromItsShareScreen() throws Exception {
        putMediaInAlbum();
        VideoEditActivity editor = openEditor(MP4);
        editor.findViewById(R.id.video_edit_into_music).performClick();
        // Picks the music entry at adapter position 1, then done closes the music panel.
        tapItem(editor.findViewById(R.id.music_recycler_view), 1);
        editor.findViewById(R.id.video_edit_panel_done).performClick();
        View bar = rangeBar(editor);
        // Moves the right handle from 10 px inside the bar's end to four fifths of its width,
        // shortening the window from the full 8 s.
        drag(bar, bar.getWidth() - 10, bar.getWidth() * 4 / 5);
        assertEquals("/00:06", windowText(editor));

        editor.findViewById(R.id.video_edit_all_done).performClick();
        // The export runs before the share screen appears, hence the long 30000 ms wait.
        VideoShareActivity share = host.waitForActivity(VideoShareActivity.class, 30000);
        assertNull(share.getSupportActionBar());
        String saved = share.getIntent().getStringExtra(VideoShareActivity.KEY_SHARE_VIDEO_PATH);
        assertEquals(AppHost.albumFolder(), new File(saved).getParentFile());
        // The saved file must be in the album folder and also have a row in the album's video
        // table.
        assertNotNull(localRes().videoDao.findByLocalPath(saved));
        String probe = probe(saved);
        // The probe text is passed as the message, so a failure prints ffprobe's full account; a
        // single-channel audio stream shows the music was mixed in.
        assertTrue(probe, probe.contains("codec_type=audio|channels=1"));
        // The duration comes from the format line; 6.5 ± 0.5 s accepts the shortened window.
        assertEquals(6.5, duration(probe), 0.5);

        // "More" hands the file to the system's share sheet.
        RecyclerView targets = share.findViewById(R.id.share_type_recyclerview);
        tapItem(targets, targets.getAdapter().getItemCount() - 1);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser carries the real send intent under EXTRA_INTENT, so the file URI is read
        // from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(saved)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theSportSwitchShowsThePanelAndDoneTakesTheOverlayExport() throws Exception {
        putMediaInAlbum();
        VideoEditActivity editor = openEditor(GPS_MP4);
        assertNull(editor.getSupportActionBar());
        View sportSwitch = editor.findViewById(R.id.tv_sport_panel_switch);
        View panel = editor.findViewById(R.id.sport_panel);
        assertTrue(sportSwitch.isShown());
        // The switch toggles: the first click shows the panel, the second hides it, the third
        // leaves it shown so the export takes the overlay.
        sportSwitch.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        sportSwitch.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        sportSwitch.performClick();

        // The overlay step is the export's last: VideoMcLib sees no track in the file (Robolectric's
        // MediaExtractor reads none; MediaCodec has no codecs), so the editor says it can't.
        editor.findViewById(R.id.video_edit_all_done).performClick();
        // runUntil keeps running the app until the toast matches the string resource or 30000 ms
        // pass.
        assertTrue(runUntil(() -> editor.getString(R.string.comm_unsupport).equals(ShadowToast.getTextOfLatestToast()), 30000));
        // ShadowLog keeps the app's log calls; String.valueOf avoids a null message breaking the
        // stream.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> String.valueOf(log.msg).startsWith("overlay failed:")));
    }

    @Test
    public void theTrimWindowNeverGetsShorterThanSixSeconds() throws Exception {
        putMediaInAlbum();
        VideoEditActivity editor = openEditor(MP4);
        assertEquals("/00:08", windowText(editor));
        View bar = rangeBar(editor);
        // Dragging the right handle all the way to the left still leaves a 6 s window.
        drag(bar, bar.getWidth() - 10, 0);
        assertEquals("/00:06", windowText(editor));
        // Dragging the left handle all the way to the right is held at 6 s as well, so the limit
        // holds from both ends.
        drag(bar, 10, bar.getWidth());
        assertEquals("/00:06", windowText(editor));

        // Muting gives the export an edit to make (done with no edit opens nothing, see below) and
        // should leave the output without an audio stream.
        editor.findViewById(R.id.video_edit_mute_layout).performClick();
        editor.findViewById(R.id.video_edit_all_done).performClick();
        VideoShareActivity share = host.waitForActivity(VideoShareActivity.class, 30000);
        // The share screen receives the duration in milliseconds: 6 s gives 6000.
        assertEquals(6000, share.getIntent().getLongExtra(VideoShareActivity.KEY_VIDEO_DURATION, 0));
        String probe = probe(share.getIntent().getStringExtra(VideoShareActivity.KEY_SHARE_VIDEO_PATH));
        assertFalse(probe, probe.contains("codec_type=audio"));
    }

    @Test
    public void aTsRecordingsThumbnailStripFillsOnAPhoneThatWritesADecimalComma() throws Exception {
        putMediaInAlbum();
        // The phone's media framework knows the TS's length, 8 s.
        MediaFormat ts = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // The duration is in microseconds: 8,000,000 µs is 8 s, and 8 s over five frames gives the
        // 1.6 s spacing.
        ts.setLong(MediaFormat.KEY_DURATION, 8_000_000L);
        // The track is registered under the TS file's path so the extractor reports that length
        // for this file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(AppHost.albumFolder(), "20240501101000.ts").getPath()), ts, new byte[0]);
        MainActivity main = host.startToAlbum();
        // The phone's language writes 1,6 for 1.6.
        Locale locale = Locale.getDefault();
        // A German default locale formats 1.6 as "1,6"; the finally block restores the previous
        // locale so later tests in the same JVM run under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            tapAlbumFile(main, R.id.btn_album_video, TS);
            host.waitForActivity(LocalVideoPlayerActivity.class, 5000).findViewById(R.id.file_filter_btn_lay).performClick();
            VideoEditActivity editor = host.waitForActivity(VideoEditActivity.class, 5000);
            // VideoLib takes the TS's five frames, 1.6 s apart, and the strip shows each.
            RecyclerView strip = editor.findViewById(R.id.video_thumb_recycler_view);
            // Both the count of five and a loaded drawable in the fifth item must hold; the fifth
            // frame is the last to arrive.
            assertTrue(runUntil(() -> strip.getChildCount() == 5
                    && ((ImageView) strip.getChildAt(4).findViewById(R.id.iv_video_thumb_image)).getDrawable() != null, 20000));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void doneWithoutAnyEditOpensNoShareScreenAndStaysInTheEditor() throws Exception {
        putMediaInAlbum();
        VideoEditActivity editor = openEditor(MP4);
        editor.findViewById(R.id.video_edit_all_done).performClick();

        // waitForActivity gives null when no such activity appears within the wait, here 3000 ms.
        assertNull(host.waitForActivity(VideoShareActivity.class, 3000));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aSaveThatFailsSaysSoAndAddsNothingToTheAlbum() throws Exception {
        putMediaInAlbum();
        VideoEditActivity editor = openEditor(MP4);
        // The row count is taken before the recording is removed, so the check at the end can
        // compare against it.
        int videos = localRes().videoDao.findAll().size();
        // The recording goes away while it is being edited.
        assertTrue(new File(AppHost.albumFolder(), "20240501100500.mp4").delete());
        // Muting makes done start a save; with no edit nothing would be saved.
        editor.findViewById(R.id.video_edit_mute_layout).performClick();
        editor.findViewById(R.id.video_edit_all_done).performClick();

        assertTrue(runUntil(() -> editor.getString(R.string.comm_unsupport).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNull(host.waitForActivity(VideoShareActivity.class, 1000));
        assertFalse(editor.isFinishing());
        // A failed save leaves no "video_" output file in the album folder.
        assertEquals(0, AppHost.albumFolder().list((dir, name) -> name.startsWith("video_")).length);
        // One row fewer: the deleted recording's row is gone and no row is added for the failed
        // output.
        assertEquals(videos - 1, localRes().videoDao.findAll().size());
    }

    @Test
    public void aTsRecordingIsConvertedToMp4FromThePlayer() throws Exception {
        putMediaInAlbum();
        convertTheTsFromThePlayer();
    }

    @Test
    public void aRecordingWhoseNameHoldsASpaceIsConvertedToMp4Too() throws Exception {
        putMediaInAlbum();
        // The same conversion must succeed with a space in the file's path.
        assertTrue(new File(AppHost.albumFolder(), "20240501101000.ts").renameTo(new File(AppHost.albumFolder(), "20240501101000 trip.ts")));
        convertTheTsFromThePlayer();
    }

    /** Taps the TS on the album tab, then to-MP4 in its player: the MP4 joins the album. */
    private void convertTheTsFromThePlayer() throws Exception {
        // The stored device and app mode are in place before the album and player start; the
        // player's to-MP4 control is then expected visible.
        rememberGoPlusCamera();
        MainActivity main = host.startToAlbum();
        int videos = localRes().videoDao.findAll().size();
        tapAlbumFile(main, R.id.btn_album_video, TS);
        LocalVideoPlayerActivity player = host.waitForActivity(LocalVideoPlayerActivity.class, 5000);
        View toMp4 = player.findViewById(R.id.file_tomp4_lay);
        assertEquals(View.VISIBLE, toMp4.getVisibility());
        toMp4.performClick();

        // The player closes itself once the conversion ends.
        assertTrue(runUntil(player::isFinishing, 20000));
        assertEquals(player.getString(R.string.msg_to_mp4_success), ShadowToast.getTextOfLatestToast());
        assertEquals(videos + 1, localRes().videoDao.findAll().size());
        // Exactly one "video_*.mp4" must appear, and the table must gain one row for it.
        File[] mp4s = AppHost.albumFolder().listFiles((dir, name) -> name.startsWith("video_") && name.endsWith(".mp4"));
        assertEquals(1, mp4s.length);
        String probe = probe(mp4s[0].getPath());
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
        // The converted file keeps the recording's full 8 s.
        assertEquals(8, duration(probe), 0.5);
    }

    @Test
    public void selectedVideosGoToAnotherAppThroughTheShareDialog() throws Exception {
        putMediaInAlbum();
        ComponentName messenger = installShareTarget();
        RecyclerView targets = shareTwoVideos();
        // Taps the last target first; the loop then scrolls to each position so its view holder is
        // bound and clicks the one labelled with the installed app's label.
        tapItem(targets, targets.getAdapter().getItemCount() - 1);
        for (int i = 0; i < targets.getAdapter().getItemCount(); i++) {
            targets.scrollToPosition(i);
            run(100);
            View item = targets.findViewHolderForAdapterPosition(i).itemView;
            if ("Messenger".equals(((TextView) item.findViewById(R.id.share_type_text)).getText().toString())) {
                item.performClick();
                break;
            }
        }
        // getNextStartedActivity returns the next started intent and removes it from the recorded
        // queue.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(messenger, sent.getComponent());
        ArrayList<Uri> files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // Both selected files go in one ACTION_SEND_MULTIPLE as file URIs.
        assertTrue(files.contains(Uri.fromFile(new File(AppHost.albumFolder(), "20240501101000.ts"))));
        assertTrue(files.contains(Uri.fromFile(new File(AppHost.albumFolder(), "20240501100500.mp4"))));
    }

    @Test
    public void sharingSelectedVideosToAnAppNotInstalledSaysWhichApp() throws Exception {
        putMediaInAlbum();
        // Target 0 is an app that is not installed, so only a toast appears and no activity
        // starts.
        tapItem(shareTwoVideos(), 0);
        assertEquals("Douyin is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Selects two videos on the album tab and taps share: the share dialog's targets. */
    private RecyclerView shareTwoVideos() throws Exception {
        MainActivity main = host.startToAlbum();
        // The long click starts selection with the TS; the plain click then adds the plain MP4.
        albumFile(main, R.id.btn_album_video, TS).performLongClick();
        albumFile(main, R.id.btn_album_video, MP4).performClick();
        // The share button lives in a popup window shown for the selection, not in the activity's
        // layout.
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.file_share_btn_lay).performClick();
        // Gives the share dialog time to show before it is looked up.
        run(300);
        return ShadowDialog.getLatestDialog().findViewById(R.id.share_type_recyclerview);
    }

    /**
     * Album tab, then the player, then its filter button; settle lets the editor finish loading
     * before the test touches it.
     */
    private VideoEditActivity openEditor(int file) throws Exception {
        MainActivity main = host.startToAlbum();
        tapAlbumFile(main, R.id.btn_album_video, file);
        host.waitForActivity(LocalVideoPlayerActivity.class, 5000).findViewById(R.id.file_filter_btn_lay).performClick();
        VideoEditActivity editor = host.waitForActivity(VideoEditActivity.class, 5000);
        settle();
        return editor;
    }

    /** The phone knows a GoPlus camera (device type 7) from an earlier connection. */
    private static void rememberGoPlusCamera() {
        // Sets the app mode and opens a database session on the test application before the device
        // is saved through it.
        DalterexSDK.appMode = AppMode.mufuvideo;
        DalterexSDK.daoSession = new GreenDaoMgr().initDb(RuntimeEnvironment.getApplication());
        Device camera = new Device();
        camera.devType = 7;
        camera.ssid = "GoPlus_Cam";
        camera.devUuid = "goplus-cam";
        new DeviceDaoPlus().save(camera);
    }

    /** Another app on the phone that takes shared videos. */
    private static ComponentName installShareTarget() throws Exception {
        ComponentName activity = new ComponentName("com.example.messenger", "com.example.messenger.ShareActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers the activity in the shadow package manager with the label that the share test
        // searches for.
        packages.addActivityIfNotPresent(activity).nonLocalizedLabel = "Messenger";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        packages.addIntentFilterForActivity(activity, filter);
        return activity;
    }

    private static LocalResService localRes() {
        // Finds the album module by its registered name and takes its local-resource service,
        // which holds the video table.
        return ((AlbumService) DalterexSDK.getModule("module_album")).localResService;
    }

    private static View rangeBar(VideoEditActivity editor) {
        // The range bar is the first child of its layout.
        return ((ViewGroup) editor.findViewById(R.id.ll_range_seek_layout)).getChildAt(0);
    }

    private static String windowText(VideoEditActivity editor) {
        // The label reads like "/00:08", the window's length in minutes and seconds.
        return ((TextView) editor.findViewById(R.id.tv_crop_video_total_time)).getText().toString();
    }

    private static void tapItem(RecyclerView list, int position) throws Exception {
        // Settling first lets the list lay out; scrolling and then running 300 ms binds the
        // holder, since findViewHolderForAdapterPosition returns null for an unbound position.
        settle();
        list.scrollToPosition(position);
        run(300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Drags across the view from x0 to x1. */
    private static void drag(View view, float x0, float x1) throws Exception {
        // All three events share the down time t; the move goes to the midpoint at t+50 and the up
        // comes at t+100, all at half the view's height.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        // Lets the view act on the gesture before the caller reads its labels.
        run(300);
    }

    /** ffprobe's account of the file: its streams and duration, one compact line each. */
    private static String probe(String path) throws Exception {
        // ffprobe must be on the test machine's PATH. Its error stream is merged into the output
        // so a failure shows up in the returned text.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=codec_type,channels", "-of", "compact", path).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(ffprobe.getInputStream()))) {
            // The output is read to the end before waitFor, so a full pipe cannot block the
            // process.
            for (String line; (line = lines.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        ffprobe.waitFor();
        return out.toString();
    }

    private static double duration(String probe) {
        // (?s) lets ".*" run across lines; "format|duration=6.480000" yields 6.48. Without a match
        // the whole text is left and parseDouble throws.
        return Double.parseDouble(probe.replaceAll("(?s).*format\\|duration=([0-9.]+).*", "$1"));
    }
}
