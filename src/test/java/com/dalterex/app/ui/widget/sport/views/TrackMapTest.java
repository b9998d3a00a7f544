/*
 * Drives the real app under Robolectric: playTrackedVideo puts media in the album, opens the
 * album, taps the GPS_MP4 entry and waits for the player. One test follows the track marker while
 * the video plays. The other opens the offline-map screen from the track map's button. Each test
 * gets its own AppHost, and end() closes the activities it opened so the next test starts with
 * none.
 */
package com.dalterex.app.ui.widget.sport.views;

import static com.dalterex.app.AppHost.putMediaInAlbum;
import static com.dalterex.app.AppHost.run;
import static com.dalterex.app.AppHost.runUntil;
import static com.dalterex.app.AppHost.settle;
import static com.dalterex.app.AppHost.tapAlbumFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalterex.app.AppHost;
import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.OfflineBaiduMapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The GPS track of a video from the phone's album on the player's map, and the offline maps
 * reached from it. Without Google Play services the map is the Baidu one (the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackMapTest {

    /** The oldest file of the album, the MP4 with a GPS track. */
    private static final int GPS_MP4 = 2;

    private final AppHost host = new AppHost();

    @After
    public void end() throws Exception {
        host.endActivities();
    }

    @Test
    public void aPlayingVideosTrackIsOnTheMapAndItsMarkerFollowsThePlayback() throws Exception {
        VerticalMapView map = playTrackedVideo().findViewById(R.id.sport_vermap);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The marker appears some time after the player opens; the test fails if runUntil reports
        // it still missing after 10000 ms.
        assertTrue(runUntil(() -> map.marker != null, 10000));
        // lineUnDrived already exists once the marker does, while lineDrived is only checked after
        // playback has moved on.
        assertNotNull(map.lineUnDrived);
        VLatlng before = map.marker.getPosition();
        // After 3000 ms of playback the marker must have moved, so its position is read once
        // before and once after.
        run(3000);
        VLatlng after = map.marker.getPosition();
        // The track runs north-east.
        assertTrue(after.latitude > before.latitude && after.longitude > before.longitude);
        assertNotNull(map.lineDrived);
    }

    @Test
    public void theOfflineMapsOpenFromTheTrackMapAndFindNoCityWithoutTheMapService() throws Exception {
        LocalVideoPlayerActivity player = playTrackedVideo();
        // The offline button is looked up inside the map view rather than the whole activity.
        player.findViewById(R.id.sport_vermap).findViewById(R.id.iv_offline).performClick();
        OfflineBaiduMapActivity offline = host.waitForActivity(OfflineBaiduMapActivity.class, 5000);
        ((EditText) offline.findViewById(R.id.search_edit)).setText("Shenzhen");
        // settle lets the search that the new text starts finish before the lists are read.
        settle();
        // Both lists are empty: the search finds no city for "Shenzhen", and there are no
        // downloaded maps.
        assertEquals(0, ((ListView) offline.findViewById(R.id.search_list)).getAdapter().getCount());
        assertEquals(0, ((ListView) offline.findViewById(R.id.downloaded_list)).getAdapter().getCount());
    }

    /**
     * The order matters: media is put in the album before the app opens it, so the album lists the
     * file. settle then lets the player lay itself out and start before a test reads its views.
     */
    private LocalVideoPlayerActivity playTrackedVideo() throws Exception {
        putMediaInAlbum();
        MainActivity main = host.startToAlbum();
        tapAlbumFile(main, R.id.btn_album_video, GPS_MP4);
        LocalVideoPlayerActivity player = host.waitForActivity(LocalVideoPlayerActivity.class, 5000);
        settle();
        return player;
    }
}
