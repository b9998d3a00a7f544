package com.dalterex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.CameraAlbumActivity;
import com.dalterex.app.ui.activity.FileDownloadActivity;
import com.dalterex.app.ui.activity.RemoteImagePagerActivity;
import com.dalterex.app.ui.activity.RemoteVideoPlayerActivity;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;
import com.dalterex.standin.camera.MStarCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The camera album jobs, each from the app's start against the stand-in camera: browsing the
 * camera's files, downloading, deleting, playing a camera video and viewing a camera image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraAlbumJobsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host, with its
     * own list of started activities and its own camera.
     */
    private final AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        // Destroys the activities still alive, stops the camera and drops the camera's Wi-Fi, so
        // the next test starts without any of them.
        host.endActivities();
    }

    @Test
    public void theAlbumShowsTheCameraFilesInTheirTabs() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        put(camera, "Video/CLIP0001.MP4", 4096);
        put(camera, "Event/EMER0001.MP4", 4096);
        CameraAlbumActivity album = openAlbum(camera);
        RemoteAlbumListLayout recorded = tab(album, R.id.btn_album_video);
        // Both files are on the card, yet the recorded tab must count only the Video one; the
        // Event clip is expected in the urgent tab.
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 1, 20000));
        AppHost.shot(album, "9_camera_album_recorded");
        RemoteAlbumListLayout urgent = tab(album, R.id.btn_album_urgent);
        assertTrue(AppHost.runUntil(() -> urgent.getFileCount() == 1, 20000));
        AppHost.shot(album, "9_camera_album_urgent");
    }

    @Test
    public void theRecordedTabReadsTwoPagesAndTheRestAtTheEndOfTheList() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        // With 25 clips, the first read must bring 20. One swipe to the end brings all 25, and a
        // second swipe must only find that there are no more while keeping the count at 25.
        for (int i = 0; i < 25; i++) {
            put(camera, String.format("Video/CLIP%04d.MP4", i), 4096);
        }
        RemoteAlbumListLayout recorded = tab(openAlbum(camera), R.id.btn_album_video);
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 20, 20000));
        View grid = recorded.findViewById(R.id.gridview);
        // Flinging the grid to its end is what makes the list read its next part.
        swipeUp(grid);
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 25, 20000));
        swipeUp(grid);
        assertTrue(AppHost.runUntil(() -> !recorded.isHasMore, 20000));
        assertEquals(25, recorded.getFileCount());
    }

    @Test
    public void aSelectedClipIsDownloadedIntoThePhoneAlbum() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        byte[] clip = put(camera, "Video/CLIP0001.MP4", 50000);
        // One GPS text record; gpsTrailer lays it into the block that is appended after the clip's
        // random bytes.
        String record = "2024/05/06 12:34:50 N:22.543210 E:114.054321 36 km/h 90 15 8 x:0.1 y:0.2 z:0.9";
        Files.write(new File(camera.card(), "Video/CLIP0001.MP4").toPath(), gpsTrailer(record), StandardOpenOption.APPEND);
        CameraAlbumActivity album = openAlbum(camera);
        RemoteAlbumListLayout recorded = tab(album, R.id.btn_album_video);
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 1, 20000));
        RemoteFile file = selectAllAndTap(album, recorded, "downBtnLayout");
        FileDownloadActivity download = host.waitForActivity(FileDownloadActivity.class, 10000);
        assertNull(download.getSupportActionBar());
        assertTrue(AppHost.runUntil(() -> file.downStatus == 4, 20000));
        AppHost.shot(download, "9_camera_download");
        // Only the first clip.length bytes are compared, because the file on the card also carries
        // the appended GPS block.
        assertArrayEquals(clip, Arrays.copyOf(Files.readAllBytes(new File(file.downloadPath).toPath()), clip.length));
        VTrack track = new VTrack(file.downloadPath);
        // The track derived from the downloaded path must hold exactly the one record, read as
        // ISO-8859-1 just as it was written.
        assertEquals(Arrays.asList(record), Files.readAllLines(new File(track.localUrl).toPath(), StandardCharsets.ISO_8859_1));
        // The downloaded clip must also appear among the album service's local videos.
        assertTrue(albumService().localResService.dbAllVideos.stream().anyMatch(v -> v.getLocalUrl().equals(file.downloadPath)));
    }

    @Test
    public void aClipGoneFromTheCardFailsToDownloadAndLeavesNothing() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        put(camera, "Video/CLIP0001.MP4", 50000);
        CameraAlbumActivity album = openAlbum(camera);
        RemoteAlbumListLayout recorded = tab(album, R.id.btn_album_video);
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 1, 20000));
        // The clip is removed after the list has loaded, so the app still lists it but the camera
        // can no longer serve it.
        new File(camera.card(), "Video/CLIP0001.MP4").delete();
        RemoteFile file = selectAllAndTap(album, recorded, "downBtnLayout");
        FileDownloadActivity download = host.waitForActivity(FileDownloadActivity.class, 10000);
        TextView button = download.findViewById(R.id.download_cancel_btn);
        // The cancel button taking the done label marks the end of the job.
        assertTrue(AppHost.runUntil(() -> download.getString(R.string.comm_btn_done).equals(button.getText().toString()), 20000));
        AppHost.shot(download, "9_camera_download_failed");
        // These compare against literal English text, so they hold only while the English strings
        // are in use.
        assertEquals("Download failed", ((TextView) download.findViewById(R.id.down_file_status_text)).getText().toString());
        assertEquals("Downloaded 0/1", ((TextView) download.findViewById(R.id.down_statis_info)).getText().toString());
        button.performClick();
        assertTrue(download.isFinishing());
        // A failed download must leave no partial file and no entry in the local video list.
        assertFalse(file.isDownloaded());
        assertFalse(new File(file.downloadPath).exists());
        assertTrue(albumService().localResService.dbAllVideos.isEmpty());
    }

    @Test
    public void selectedClipsAreDeletedFromTheCardAndOneAlreadyGoneLeavesTheListToo() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        put(camera, "Video/CLIP0001.MP4", 4096);
        put(camera, "Video/CLIP0002.MP4", 4096);
        CameraAlbumActivity album = openAlbum(camera);
        RemoteAlbumListLayout recorded = tab(album, R.id.btn_album_video);
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 2, 20000));
        // Only CLIP0001 is removed from the card; both clips stay selected, and the list must drop
        // both, including the one already gone.
        new File(camera.card(), "Video/CLIP0001.MP4").delete();
        selectAllAndTap(album, recorded, "delBtnLayout");
        // Taps second_btn of the dialog that the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 0, 20000));
        assertTrue(camera.files().isEmpty());
    }

    /** From the start to the camera album, the user having let the app store media. */
    @Test
    public void aCameraClipPlaysFromTheCamera() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        put(camera, "Video/CLIP0001.MP4", 50000);
        CameraAlbumActivity album = openAlbum(camera);
        RemoteAlbumListLayout recorded = tab(album, R.id.btn_album_video);
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 1, 20000));
        cell(recorded).performClick();
        RemoteVideoPlayerActivity player = host.waitForActivity(RemoteVideoPlayerActivity.class, 10000);
        View playView = player.findViewById(R.id.play_surface_view);
        // The camera serves its card under /SD/ at the mufu.camera address, so the player must be
        // given this exact URL.
        String url = "http://" + System.getProperty("mufu.camera") + "/SD/Video/CLIP0001.MP4";
        // The play view keeps its URL in a private field, so it is read by reflection.
        assertTrue(AppHost.runUntil(() -> url.equals(ReflectionHelpers.getField(playView, "videoUrl")), 10000));
        AppHost.shot(player, "9_camera_video");
    }

    @Test
    public void aCameraPhotoOpensInTheImagePager() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        File photo = new File(camera.card(), "Picture/IMG0001.JPG");
        photo.getParentFile().mkdirs();
        // A real, decodable 640x360 JPEG placed under Picture/, which is where the snapshot tab
        // looks for files.
        ImageIO.write(new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        CameraAlbumActivity album = openAlbum(camera);
        RemoteAlbumListLayout snapshots = tab(album, R.id.btn_album_image);
        assertTrue(AppHost.runUntil(() -> snapshots.getFileCount() == 1, 20000));
        AppHost.shot(album, "9_camera_album_snapshots");
        cell(snapshots).performClick();
        RemoteImagePagerActivity pager = host.waitForActivity(RemoteImagePagerActivity.class, 10000);
        // a thumbnail that arrives after the pager opened renews the page, so its view is looked up each time
        assertTrue(AppHost.runUntil(() -> ((PhotoView) pager.findViewById(R.id.image)).getPhoto() != null, 20000));
        AppHost.shot(pager, "9_camera_image");
    }

    private CameraAlbumActivity openAlbum(MStarCamera camera) throws Exception {
        // The media and storage permissions are granted before the app starts, so no permission
        // request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = host.startToMain();
        host.addCamera(main, camera);
        // The order is fixed: the camera must be connected before the live view can be entered,
        // and the album opens from the live view.
        return host.enterAlbum(host.enterPreview(main));
    }

    /** The user taps a tab; returns its page once shown. */
    private static RemoteAlbumListLayout tab(CameraAlbumActivity album, int buttonId) {
        album.findViewById(buttonId).performClick();
        // Idling lets the page switch and layout run. ViewPager's children are only the pages it
        // has created so far, so the lookup must come after this.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = album.findViewById(R.id.fl_album_container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            AlbumListLayout page = (AlbumListLayout) pager.getChildAt(i);
            if (page.tabBtnViewId == buttonId) {
                return (RemoteAlbumListLayout) page;
            }
        }
        throw new AssertionError("no tab " + buttonId);
    }

    /**
     * The user enters select mode, selects all and taps a button of the bottom menu (the tab's
     * field of that name); returns the first selected file.
     */
    private static RemoteFile selectAllAndTap(CameraAlbumActivity album, RemoteAlbumListLayout tab, String button) {
        album.findViewById(R.id.btn_album_select).performClick();
        album.findViewById(R.id.tv_album_all_select).performClick();
        // selectSet is a HashSet, so its iteration order is not the list order; first is an
        // arbitrary selected file, which is the only one when the tab holds one file.
        HashSet<RemoteFile> selected = ReflectionHelpers.getField(tab, "selectSet");
        RemoteFile first = selected.iterator().next();
        ((View) ReflectionHelpers.getField(tab, button)).performClick();
        // Runs what the tap posted, such as opening the download screen or the delete dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return first;
    }

    /** The user flings the view's content up (a finger from near its bottom to its top). */
    private static void swipeUp(View view) {
        // All events share one down time t and span 100 ms, a fast motion that the grid can take
        // as a fling.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The finger moves in 10 steps from y to 10. For example, a height of 810 gives y=800
            // and steps of 79, through 721, 642 and so on, down to 10 on the last step.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * (y - 10) / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** The first file's cell in the tab's grid. */
    private static View cell(View view) {
        // Searches depth-first for the first view that has a click listener and contains
        // file_cover_img, either itself or a descendant; returns null when there is none.
        if (view.hasOnClickListeners() && view.findViewById(R.id.file_cover_img) != null) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A GPS track at a clip's end as GpsDataPhraseHandler reads it: one 132-byte text record in its block. */
    private static byte[] gpsTrailer(String record) {
        // 92 + 132 + 8 = 232 bytes: the block length at offset 0 and "skip" at 4, zeros up to 92,
        // the record at 92 padded with zeros to 224, then "&&&&" at 224 and the length again at
        // 228.
        int size = 92 + 132 + 8;
        // ByteBuffer writes big-endian by default, so both length ints are big-endian.
        ByteBuffer b = ByteBuffer.allocate(size).putInt(size).put("skip".getBytes(StandardCharsets.ISO_8859_1));
        b.position(92);
        b.put(record.getBytes(StandardCharsets.ISO_8859_1));
        // Positioning at 224 and writing 4 bytes plus a 4-byte int fills the buffer exactly to
        // 232.
        return b.position(size - 8).put("&&&&".getBytes(StandardCharsets.ISO_8859_1)).putInt(size).array();
    }

    private static AlbumService albumService() {
        // The same AlbumService module the app uses, so the test sees the app's own list of local
        // videos.
        return DalterexSDK.getModule(AlbumService.class);
    }

    /** A file of that size on the camera's card; returns its bytes. */
    private static byte[] put(MStarCamera camera, String path, int size) throws Exception {
        File f = new File(camera.card(), path);
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // The Random is seeded with the size, so files of equal size get identical bytes and a
        // test can compare against the returned array.
        new Random(size).nextBytes(data);
        Files.write(f.toPath(), data);
        return data;
    }
}
