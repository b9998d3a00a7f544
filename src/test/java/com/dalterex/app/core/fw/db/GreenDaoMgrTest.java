/*
 * Exercises the greenDAO database that GreenDaoMgr sets up, through the album, version, cloud and
 * boot-screen DaoPlus classes under Robolectric. setUp sets the app mode, builds a session with
 * initDb and stores it in DalterexSDK.daoSession before any test creates a DaoPlus. The tests save
 * rows and check the finders. They cover newest-first paging with urgent videos kept apart,
 * lookups by key, boot screens chosen by use flag and time window, and rows that survive
 * onUpgrade.
 */
package com.dalterex.app.core.fw.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.db.VVideoDaoPlus;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.db.DeviceCloudDaoPlus;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.skin.db.AppBootScreenDaoPlus;
import com.dalterex.app.core.modules.skin.model.AppBootScreen;
import com.dalterex.app.core.modules.update.db.VersionDaoPlus;
import com.dalterex.app.core.modules.update.model.Version;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoMgrTest {

    private GreenDaoMgr mgr;

    @Before
    public void setUp() {
        // The mode must be set before initDb, and the upgrade test opens the database file named
        // after this same mode.
        DalterexSDK.appMode = AppMode.mufuvideo;
        mgr = new GreenDaoMgr();
        DalterexSDK.daoSession = mgr.initDb(RuntimeEnvironment.getApplication());
    }

    /**
     * Fills only the path, make type and creation time; the warn counts below treat make type 1 as
     * the urgent kind.
     */
    private static VVideo video(String path, int makeType, long createTime) {
        VVideo v = new VVideo();
        v.setLocalUrl(path);
        v.setMakeType(makeType);
        v.setCreateTime(createTime);
        return v;
    }

    @Test
    public void albumPagesNewestFirstAndKeepsUrgentApart() {
        VVideoDaoPlus videos = new VVideoDaoPlus();
        videos.save(video("/a/1.mp4", 0, 100));
        videos.save(video("/a/2.mp4", 1, 200));
        videos.save(video("/a/3.mp4", 0, 300));
        videos.save(video("/a/4.mp4", 0, 400));

        List<VVideo> first = videos.findTopCount(2);
        assertEquals("/a/4.mp4", first.get(0).getLocalUrl());
        assertEquals("/a/3.mp4", first.get(1).getLocalUrl());
        // The next page starts at the last row's time, again (the list drops what it shows), and
        // leaves the urgent one out.
        List<VVideo> more = videos.findMoreCount(10, first.get(1).getCreateTime());
        // With times 100 to 400, paging from 300 returns 300 and 100, because 200 has make type 1
        // and is the one warn video counted below.
        assertEquals(2, more.size());
        assertEquals("/a/3.mp4", more.get(0).getLocalUrl());
        assertEquals("/a/1.mp4", more.get(1).getLocalUrl());
        assertEquals(1, videos.findWarnVideoCount());
        assertEquals(3, videos.findNotWarnVideoCount());

        // Deleting the only warn video by its path drops the warn count to zero.
        videos.deleteByLocalPath("/a/2.mp4");
        assertNull(videos.findByLocalPath("/a/2.mp4"));
        assertEquals(0, videos.findWarnVideoCount());
    }

    @Test
    public void versionsAndCloudRecordsAreFoundByTheirKeys() {
        VersionDaoPlus versions = new VersionDaoPlus();
        Version app = new Version();
        app.setModel("mufu_app");
        app.setCategory(1);
        app.setVersion("1.0.51");
        versions.save(app);
        Version dev = new Version();
        dev.setModel("cam_x");
        dev.setCategory(2);
        versions.save(dev);
        // findVersion looks up by model and findVersionsByCategory by category; the device row has
        // no version string set.
        assertEquals("1.0.51", versions.findVersion("mufu_app").getVersion());
        assertEquals("cam_x", versions.findVersionsByCategory(2).get(0).getModel());

        DeviceCloudDaoPlus clouds = new DeviceCloudDaoPlus();
        DeviceCloud cloud = new DeviceCloud();
        cloud.setUuid("uuid-1");
        cloud.setModel("M1");
        clouds.save(cloud);
        assertEquals("M1", clouds.getByDeviceCloudUuid("uuid-1").getModel());
        clouds.deleteDeviceCloudByUuid("uuid-1");
        assertNull(clouds.getByDeviceCloudUuid("uuid-1"));
    }

    @Test
    public void bootScreenIsValidOnlyInUseAndWithinItsWindow() {
        AppBootScreenDaoPlus screens = new AppBootScreenDaoPlus();
        long now = System.currentTimeMillis();
        AppBootScreen expired = new AppBootScreen();
        expired.setRemoreId(1);
        expired.setIsUse(AppBootScreen.AD_SCREEN_USE);
        expired.setStartTime(now - 20000);
        expired.setEndTime(now - 10000);
        screens.save(expired);
        // This screen is in use, but its window ended 10 seconds ago, so no valid screen is found.
        assertNull(screens.findLastestValidOne());

        AppBootScreen current = new AppBootScreen();
        current.setRemoreId(2);
        current.setIsUse(AppBootScreen.AD_SCREEN_USE);
        current.setStartTime(now - 10000);
        current.setEndTime(now + 60000);
        screens.save(current);
        // The current screen covers now and is returned, while findByRemoteId still finds the
        // expired one, so only the validity query checks the window.
        assertEquals(2, screens.findLastestValidOne().getRemoreId());
        assertEquals(1, screens.findByRemoteId(1).getRemoreId());
    }

    @Test
    public void upgradeKeepsTheRows() {
        VVideoDaoPlus videos = new VVideoDaoPlus();
        videos.save(video("/a/kept.mp4", 0, 100));
        Context context = RuntimeEnvironment.getApplication();
        // Opens the file "mufuvideo.db" and runs the upgrade from schema 1 to 2 on it; the row
        // saved through the session must still be read afterwards.
        StandardDatabase db = new StandardDatabase(context.openOrCreateDatabase(AppMode.mufuvideo.name() + ".db", 0, null));
        mgr.onUpgrade(db, 1, 2);
        // Clearing the session's identity cache makes the read below go to the database instead of
        // returning the cached entity.
        DalterexSDK.daoSession.clear();
        assertEquals("/a/kept.mp4", new VVideoDaoPlus().findTopCount(1).get(0).getLocalUrl());
    }
}
