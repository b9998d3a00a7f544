/*
 * Runs the app under Robolectric over real files placed in the album folder. These are test clips
 * copied from resources with their metadata registered on ShadowMediaMetadataRetriever, JPEGs
 * generated from random pixels, and camera downloads recorded through LocalResService. Each test
 * starts at MainActivity, opens the album tab or LocalAlbumActivity, and waits until a list layout
 * reports the expected count. It then exercises delete, playback or the image pager. Player events
 * are gathered from the EventHandler singleton into events for the length of each test, and views
 * are found by walking the window's view tree.
 */
package com.dalterex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.AlbumActivity;
import com.dalterex.app.ui.activity.LocalAlbumActivity;
import com.dalterex.app.ui.activity.LocalImagePagerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.handler.album.local.LocalAlbumImageViewLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumListLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumUrgentViewLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumVideoViewLayout;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.libs.player.abs.AbsPlayerLib;
import com.dalterex.libs.player.texture.ExoMediaPlayerTextureLib;
import com.dalterex.libs.player.texture.IjkMediaPlayerTextureLib;
import com.dalterex.libs.vlc.EventHandler;
import com.dalterex.libs.comnutils.utils.storage.BaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The phone's album, each from the app's start: the album tab and
 * LocalAlbumActivity over the files in the app's album folder, delete, local playback and the
 * image pager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalAlbumTest {

    /**
     * A new AppHost per test instance; end() closes its activities.
     */
    private final AppHost host = new AppHost();
    /**
     * Set in albumFolder before each test; putVideo and putImage write their files here.
     */
    private File album;
    /** The player events the app's views get (EventHandler), with the buffering percent after 259. */
    private final List<String> events = new ArrayList<>();
    /**
     * Runs on the main looper, so entries only arrive as the looper is idled. Each message is
     * recorded as its what in text, except 259, which also carries its Bundle's cache_value; 259
     * with cache_value 100, for example, becomes 259:100.
     */
    private final Handler playerEvents = new Handler(Looper.getMainLooper(), msg -> {
        events.add(msg.what == 259 ? "259:" + ((Bundle) msg.obj).getInt("cache_value") : String.valueOf(msg.what));
        return true;
    });

    @Before
    public void albumFolder() throws Exception {
        // Registered before any activity starts, so the first player's events are caught;
        // EventHandler is a singleton, hence the removal in end().
        EventHandler.getInstance().addHandler(playerEvents);
        // Builds BaseStorage with the app's album mode and takes its user path as the folder to
        // fill.
        album = new File(new BaseStorage(RuntimeEnvironment.getApplication(), 4, AppMode.mufuvideo.album).getUserPath());
    }

    @After
    public void end() throws Exception {
        // Unregistered first, so a later test's events cannot land in this instance's list.
        EventHandler.getInstance().removeHandler(playerEvents);
        host.endActivities();
    }

    @Test
    public void theAlbumTabAndTheLocalAlbumShowTheFolderFilesByTab() throws Exception {
        putClip("20240501100000.mp4");
        putImage("20240501102000.jpg");
        // Once main is up, page 1 of its pager, the album tab, is selected at once without smooth
        // scrolling.
        MainActivity main = host.startToMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        LocalAlbumVideoViewLayout videos = find(main, LocalAlbumVideoViewLayout.class);
        // The folder scan completes later, so the count is waited for; the photo is counted by the
        // image layout, not the video one.
        idleUntil(() -> videos.getFileCount() == 1);
        assertEquals(1, find(main, LocalAlbumImageViewLayout.class).getFileCount());
        AppHost.shot(main, "album_1_tab_videos");

        // A finished camera download of an urgent (g-sensor) video is the urgent tab's source.
        putClip("20240501090000.mp4");
        // makeType 1 with a createTime an hour ago records the already copied clip as an urgent
        // download.
        download(DalterexSDK.getModule(AlbumService.class).localResService, "20240501090000.mp4",
                System.currentTimeMillis() - 3600_000, 0, 1);

        // INDEX_TAB 2 opens LocalAlbumActivity on its urgent tab, which must list just that clip.
        Activity local = host.start(LocalAlbumActivity.class,
                new Intent(main, LocalAlbumActivity.class).putExtra(AlbumActivity.INDEX_TAB, 2));
        LocalAlbumUrgentViewLayout urgent = find(local, LocalAlbumUrgentViewLayout.class);
        idleUntil(() -> urgent.getFileCount() == 1);
        AppHost.shot(local, "album_2_local_urgent");
        // Two clips are in the folder, yet the video tab counts one: the clip recorded as urgent
        // is left out of it.
        local.findViewById(R.id.btn_album_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, find(local, LocalAlbumVideoViewLayout.class).getFileCount());
    }

    @Test
    public void aVideoDeletedFromTheAlbumTabGoesThroughTheMediaStoreRequest() throws Exception {
        File clip = putClip("20240501100000.mp4");
        AppHost.PhoneMediaStore mediaStore = AppHost.mediaStore();
        MainActivity main = host.startToMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        LocalAlbumVideoViewLayout videos = find(main, LocalAlbumVideoViewLayout.class);
        idleUntil(() -> videos.getFileCount() == 1);
        // A long click starts select mode, and the delete action is in a popup window, reached as
        // the application's latest popup.
        items(videos).get(0).performLongClick();
        AppHost.shot(main, "album_5_tab_select");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.file_delete_btn_lay).performClick();

        // Because the media store knows this file, the app asks through an IntentSender with
        // request code 13666. approve answers it, and once select mode ends there must be no
        // cells, no file and no DAO row.
        assertEquals(13666, shadowOf(main).getLastIntentSenderRequest().requestCode);
        mediaStore.approve(main);
        AppHost.waitUntil(() -> !videos.isSelectMode, 5000);
        assertEquals(0, videos.getFileCount());
        assertFalse(clip.exists());
        assertNull(DalterexSDK.getModule(AlbumService.class).localResService.videoDao.findByLocalPath(clip.getAbsolutePath()));
    }

    @Test
    public void deletingAVideoWhoseFileIsAlreadyGoneDropsItsRow() throws Exception {
        File clip = putClip("20240501100000.mp4");
        putClip("20240501110000.mp4");
        AppHost.mediaStore();
        MainActivity main = host.startToMain();
        LocalAlbumActivity local = host.start(LocalAlbumActivity.class, new Intent(main, LocalAlbumActivity.class));
        LocalAlbumVideoViewLayout videos = find(local, LocalAlbumVideoViewLayout.class);
        idleUntil(() -> videos.getFileCount() == 2);
        // The first clip's file is removed from disk after the list has loaded, so its cell is
        // still shown.
        assertTrue(clip.delete());
        // Newest first: the second cell is the file removed behind the app's back.
        items(videos).get(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.file_delete_btn_lay).performClick();
        // The media store no longer knows the file, so the app asks for itself.
        assertNull(shadowOf(local).getLastIntentSenderRequest());
        // The app's own confirm dialog is drawn after an idle and shot. second_btn confirms it,
        // after which only the other clip remains and the missing file's DAO row is gone.
        Dialog confirm = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.shot(confirm.getWindow().getDecorView(), "album_6_confirm_delete");
        confirm.findViewById(R.id.second_btn).performClick();
        AppHost.waitUntil(() -> !videos.isSelectMode, 5000);
        assertEquals(1, videos.getFileCount());
        assertNull(DalterexSDK.getModule(AlbumService.class).localResService.videoDao.findByLocalPath(clip.getAbsolutePath()));
    }

    @Test
    public void aVideoFromTheAlbumPlaysOnExoPlayerWithItsGpsTrack() throws Exception {
        String clip = putClip("20240501100000.mp4").getAbsolutePath();
        MainActivity main = host.startToMain();
        // The GPS track a download leaves beside the video: a fix per second.
        try (FileOutputStream out = new FileOutputStream(new VTrack(clip).localUrl)) {
            // Three lines, one per second; s = 1, for example, writes 2024/05/01 10:00:01
            // N:22.54311 E:113.95101 30 12 90 - - -. Padding the seconds with a literal 0 holds
            // only for s below 10.
            for (int s = 0; s < 3; s++) {
                out.write(String.format(Locale.US, "2024/05/01 10:00:0%d N:22.5431%d E:113.9510%d 30 12 90 - - -\n", s, s, s).getBytes());
            }
        }
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        LocalAlbumVideoViewLayout videos = find(main, LocalAlbumVideoViewLayout.class);
        idleUntil(() -> videos.getFileCount() == 1);
        items(videos).get(0).performClick();
        LocalVideoPlayerActivity player = host.waitForActivity(LocalVideoPlayerActivity.class, 5000);
        AbsPlayerLib lib = find(player, PlayViewLayout.class).getMediaPlayer();
        assertTrue(lib instanceof ExoMediaPlayerTextureLib);
        idleUntil(lib::isPlaying);
        assertEquals("file://" + clip, ((ExoMediaPlayerTextureLib) lib).videoPath);
        assertEquals(AbsPlayerLib.PLAYER_STATUS.PLAYER_PLAYING, lib.getStatus());
        // 2000 ms is the 2 s test clip's length, and 259:100 is buffering at 100. The map view
        // must also be visible for this clip with its track file.
        assertEquals(2000, lib.getDuration());
        assertTrue(events.contains("259:100"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.sport_vermap).getVisibility());
        AppHost.shot(player, "album_3_player");
    }

    @Test
    public void aPausedVideoStaysPausedWhileTheUserSeeks() throws Exception {
        putClip("20240501100000.mp4");
        MainActivity main = host.startToMain();
        LocalAlbumActivity local = host.start(LocalAlbumActivity.class, new Intent(main, LocalAlbumActivity.class));
        LocalAlbumVideoViewLayout videos = find(local, LocalAlbumVideoViewLayout.class);
        idleUntil(() -> videos.getFileCount() == 1);
        items(videos).get(0).performClick();
        LocalVideoPlayerActivity player = host.waitForActivity(LocalVideoPlayerActivity.class, 5000);
        AbsPlayerLib lib = find(player, PlayViewLayout.class).getMediaPlayer();
        idleUntil(lib::isPlaying);
        SimplePlayerControllerLayout controls = find(player, SimplePlayerControllerLayout.class);
        tap(controls, controls.getWidth() / 2f);
        controls.findViewById(R.id.iv_pause_video).performClick();
        SeekBar bar = controls.findViewById(R.id.time_seek_bar);
        // Each seek re-buffers; the player comes back ready, and still paused.
        for (float at : new float[] {0.25f, 0.75f}) {
            // from marks where this seek's events begin, so a 259:100 left by playback or by the
            // earlier seek cannot end the wait.
            int from = events.size();
            // Taps at a quarter and at three quarters of the bar's width; after each, the player
            // must still be in PLAYER_PAUSE.
            tap(bar, bar.getWidth() * at);
            idleUntil(() -> events.subList(from, events.size()).contains("259:100"));
            assertTrue(lib.isPause());
            assertFalse(lib.isPlaying());
            assertEquals(AbsPlayerLib.PLAYER_STATUS.PLAYER_PAUSE, lib.getStatus());
        }
    }

    @Test
    public void aVideoExoPlayerCannotReadPlaysOnTheIjkPlayerInstead() throws Exception {
        MainActivity main = host.startToMain();
        // Exo (2.14) has no AVI extractor; the phone's own player, behind the ijk stand-in, reads it.
        File avi = putVideo("clip.avi", "20240501100000.avi");
        // The shadow MediaPlayer is told the AVI lasts 2000 ms, and every MediaPlayer created is
        // kept so the last one can be reached later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + avi.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((platform, shadow) -> players.add(platform));
        // newFileSave records the AVI in the local store directly, without a camera download.
        DalterexSDK.getModule(AlbumService.class).localResService.newFileSave(avi.getAbsolutePath());
        LocalAlbumActivity local = host.start(LocalAlbumActivity.class, new Intent(main, LocalAlbumActivity.class));
        LocalAlbumVideoViewLayout videos = find(local, LocalAlbumVideoViewLayout.class);
        idleUntil(() -> videos.getFileCount() == 1);
        items(videos).get(0).performClick();
        LocalVideoPlayerActivity player = host.waitForActivity(LocalVideoPlayerActivity.class, 5000);
        PlayViewLayout view = find(player, PlayViewLayout.class);
        idleUntil(() -> view.getMediaPlayer() instanceof IjkMediaPlayerTextureLib
                && view.getMediaPlayer().getStatus() == AbsPlayerLib.PLAYER_STATUS.PLAYER_PREPARED);
        assertTrue(events.contains("4097"));
        assertEquals("file://" + avi.getAbsolutePath(), ((IjkMediaPlayerTextureLib) view.getMediaPlayer()).curVideoPath);
        // The phone's decoder reports the picture size once prepared; playback starts on it.
        MediaPlayer platform = players.get(players.size() - 1);
        ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(platform, "mOnVideoSizeChangedListener"))
                .onVideoSizeChanged(platform, 160, 120);
        // Playback must start only after the size callback above, and the duration must be the
        // 2000 ms given to the media info.
        idleUntil(() -> view.getMediaPlayer().isPlaying());
        assertEquals(2000, view.getMediaPlayer().getDuration());
    }

    @Test
    public void photosFromTheAlbumOpenInThePagerAtTheTappedOne() throws Exception {
        putImage("20240501102000.jpg");
        putImage("20240501103000.jpg");
        MainActivity main = host.startToMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // btn_album_image switches the album tab to photos, and both JPEGs must be counted once
        // they are scanned.
        main.findViewById(R.id.btn_album_image).performClick();
        LocalAlbumImageViewLayout images = find(main, LocalAlbumImageViewLayout.class);
        idleUntil(() -> images.getFileCount() == 2);
        List<View> cells = items(images);
        // Newest first, so the second cell is the older photo.
        cells.get(1).performClick();
        LocalImagePagerActivity pager = host.waitForActivity(LocalImagePagerActivity.class, 5000);
        List<PhotoView> pages = all(pager, PhotoView.class);
        assertEquals(2, pages.size());
        idleUntil(() -> pages.get(0).getPhoto() != null && pages.get(1).getPhoto() != null);
        // Position 1 is the second page. The title shows the file name with a 1-based index, so
        // position 1 of 2 reads (2/2).
        assertEquals(1, pager.curPagerPosition);
        assertEquals("20240501102000.jpg(2/2)", ((TextView) pager.findViewById(R.id.tv_album_title)).getText().toString());
        // The thumbnail strip must be visible with one item per photo.
        RecyclerView strip = pager.findViewById(R.id.image_hor_listview);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(2, strip.getAdapter().getItemCount());
        AppHost.shot(pager, "album_4_image_pager");
    }

    @Test
    public void theVideoListPagesInOlderVideosAtItsEndSkippingNoneAndLeavingUrgentOnesOut() throws Exception {
        MainActivity main = host.startToMain();
        LocalResService store = DalterexSDK.getModule(AlbumService.class).localResService;
        // Times count back one minute each from an hour ago: i = 0 is newest and i = 48 is 48
        // minutes older. The pair shares minute 49, then come the older clip at 50 and the urgent
        // one at 51.
        long newest = System.currentTimeMillis() - 3600_000;
        for (int i = 0; i < 49; i++) {
            download(store, "20240501_" + i + ".mp4", newest - i * 60_000L, 0, 5);
        }
        // A front and rear pair recorded together: the first page ends at one of them.
        download(store, "20240501_pairF.mp4", newest - 49 * 60_000L, 1, 5);
        download(store, "20240501_pairR.mp4", newest - 49 * 60_000L, 2, 5);
        download(store, "20240501_older.mp4", newest - 50 * 60_000L, 0, 5);
        download(store, "20240501_urgent.mp4", newest - 51 * 60_000L, 0, 1);

        LocalAlbumActivity local = host.start(LocalAlbumActivity.class, new Intent(main, LocalAlbumActivity.class));
        LocalAlbumVideoViewLayout videos = find(local, LocalAlbumVideoViewLayout.class);
        // The first page must hold PRE_LOAD_FILE_SIZE files, and scrolling to the last cell must
        // load more.
        idleUntil(() -> videos.getFileCount() == LocalAlbumListLayout.PRE_LOAD_FILE_SIZE);
        AbsListView grid = videos.findViewById(R.id.gridview);
        grid.smoothScrollToPosition(grid.getCount() - 1);
        idleUntil(() -> videos.getFileCount() > LocalAlbumListLayout.PRE_LOAD_FILE_SIZE);
        List<String> shown = new ArrayList<>();
        // Only VBaseFile items have names to collect; other adapter items are skipped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof VBaseFile) {
                shown.add(((VBaseFile) grid.getAdapter().getItem(i)).getName());
            }
        }
        // 53 downloads were made: 49, the pair, the older clip and the urgent one. 52 shown means
        // every non-urgent clip is present across the page boundary, the pair included, and only
        // the makeType 1 clip is left out.
        assertEquals(52, shown.size());
        assertTrue(shown.contains("20240501_pairF.mp4") && shown.contains("20240501_pairR.mp4"));
        assertFalse(shown.contains("20240501_urgent.mp4"));
    }

    /** A finished camera download of a video, saved under name in the album folder. */
    private static void download(LocalResService store, String name, long createTime, int position, int makeType) {
        // Fills only these fields, with downloadPath set to USER_VIDEO_PATH plus the name, and
        // hands the file to newFileDownload as a finished download.
        RemoteFile file = new RemoteFile();
        file.mediaType = RemoteFile.MEDIA_TYPE_VIDEO;
        file.name = name;
        file.createTime = createTime;
        file.postion = position;
        file.makeType = makeType;
        file.downloadPath = StorageMgr.USER_VIDEO_PATH + name;
        store.newFileDownload(file);
    }

    /** The user taps the view at x, halfway down. */
    private static void tap(View view, float x) {
        // Down and up at the same point, 50 ms apart and vertically centred. The looper is then
        // idled so the click or seek this causes is handled before returning.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, the phone's clock included, until done (at most 10 s). */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" if done is still false after 10 s.
        assertTrue("timed out", AppHost.runUntil(done, 10000));
    }

    /** Copies the test clip (H.264, 160x120, 2 s) into the album folder. */
    private File putClip(String name) throws Exception {
        return putVideo("clip.mp4", name);
    }

    /** Copies a 2 s, 160x120 test video into the album folder; the phone's media framework knows its size, length and a frame. */
    private File putVideo(String resource, String name) throws Exception {
        // Files.copy without REPLACE_EXISTING throws if the name already exists, so each name can
        // be put only once per test.
        File file = new File(album, name);
        try (InputStream in = getClass().getResourceAsStream("/album/" + resource)) {
            Files.copy(in, file.toPath());
        }
        String path = file.getAbsolutePath();
        // The retriever shadow is keyed by absolute path, so only the same path sees width 160,
        // height 120 and 2000 ms. The frame is registered at 1,000,000 microseconds, one second
        // in.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, frame);
        return file;
    }

    /** A JPEG photo in the album folder, large enough (over 200 KB) for the album's scan. */
    private File putImage(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // Seeding with the name's hash gives each name its own pixels, the same on every run.
        // OR-ing Color.BLACK sets alpha to 0xFF, so every pixel is opaque.
        Random random = new Random(name.hashCode());
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 800; x++) {
                bitmap.setPixel(x, y, random.nextInt() | Color.BLACK);
            }
        }
        File file = new File(album, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Random pixels compress poorly, so 800x600 = 480,000 pixels at quality 95 gives a
            // file above the 200 KB the scan needs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static <T extends View> T find(Activity activity, Class<T> type) {
        // Takes the first match in depth-first order from the decor view, and fails naming the
        // type when there is none.
        List<T> found = all(activity, type);
        assertFalse("no " + type.getSimpleName(), found.isEmpty());
        return found.get(0);
    }

    private static <T extends View> List<T> all(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /** The grid cells of a list, in position order. */
    private static List<View> items(LocalAlbumListLayout list) {
        List<View> found = new ArrayList<>();
        collect(list, View.class, found);
        // Keeps only views tagged with a LocalAlbumListLayout.Holder that also have a click
        // listener; all other collected views are dropped.
        found.removeIf(v -> !(v.getTag() instanceof LocalAlbumListLayout.Holder) || !v.hasOnClickListeners());
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Pre-order: a view is added before its children, so the list follows the view tree from
        // the top down.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }
}
