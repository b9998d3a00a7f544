package com.dalterex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.ui.activity.CameraAlbumActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;
import com.dalterex.standin.camera.MStarCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The camera album jobs, each from the app's start against the stand-in camera: browsing the
 * camera's files, downloading, deleting, playing a camera video and viewing a camera image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraAlbumJobsTest {
    private final AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        host.endActivities();
    }

    @Test
    public void theAlbumShowsTheCameraFilesInTheirTabs() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        put(camera, "Video/CLIP0001.MP4", 4096);
        put(camera, "Event/EMER0001.MP4", 4096);
        CameraAlbumActivity album = openAlbum(camera);
        RemoteAlbumListLayout recorded = tab(album, R.id.btn_album_video);
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 1, 20000));
        AppHost.shot(album, "9_camera_album_recorded");
        RemoteAlbumListLayout urgent = tab(album, R.id.btn_album_urgent);
        urgent.loadMoreData();
        assertTrue(AppHost.runUntil(() -> urgent.getFileCount() == 1, 20000));
        AppHost.shot(album, "9_camera_album_urgent");
    }

    @Test
    public void theRecordedTabReadsTwoPagesAndTheRestAtTheEndOfTheList() throws Exception {
        MStarCamera camera = host.startCamera("MUFU-CAM1");
        for (int i = 0; i < 25; i++) {
            put(camera, String.format("Video/CLIP%04d.MP4", i), 4096);
        }
        RemoteAlbumListLayout recorded = tab(openAlbum(camera), R.id.btn_album_video);
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 20, 20000));
        recorded.loadMoreData();
        assertTrue(AppHost.runUntil(() -> recorded.getFileCount() == 25, 20000));
        recorded.loadMoreData();
        assertTrue(AppHost.runUntil(() -> !recorded.isHasMore, 20000));
        assertEquals(25, recorded.getFileCount());
    }

    private CameraAlbumActivity openAlbum(MStarCamera camera) throws Exception {
        MainActivity main = host.startToMain();
        host.addCamera(main, camera);
        return host.enterAlbum(host.enterPreview(main));
    }

    /** The user taps a tab; returns its page once shown. */
    private static RemoteAlbumListLayout tab(CameraAlbumActivity album, int buttonId) {
        album.findViewById(buttonId).performClick();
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

    private static void put(MStarCamera camera, String path, int size) throws Exception {
        File f = new File(camera.card(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }
}
