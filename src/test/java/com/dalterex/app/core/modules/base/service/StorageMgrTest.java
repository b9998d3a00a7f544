/*
 * Checks that StorageMgr.initGlobalPath, run in the mufuvideo app mode, creates the app's folders
 * on disk and sets the path fields to match. It also checks that reInitGlobalPath empties the
 * temporary-files folder but leaves files in the logs folder in place.
 */
package com.dalterex.app.core.modules.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageMgrTest {

    @Test
    public void pathsAreMadeUnderTheAppAndTheTempFolderIsWipedOnInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The mode must be set before init, because the user video path ends with this mode's
        // album folder, as the first checks below assert.
        DalterexSDK.appMode = AppMode.mufuvideo;
        StorageMgr.initGlobalPath(context, 4);

        assertTrue(new File(StorageMgr.USER_VIDEO_PATH).isDirectory());
        assertTrue(StorageMgr.USER_VIDEO_PATH.endsWith(AppMode.mufuvideo.album + File.separator));
        assertEquals(StorageMgr.INNER_PATH_APP_ROOT + "gps/", StorageMgr.USER_TRACk_PATH);
        assertTrue(new File(StorageMgr.TEMP_CACHE_FILE_VIDEO_PATH).isDirectory());
        assertTrue(new File(StorageMgr.INNER_PATH_APP_ROOT + StorageMgr.NOMEDIA_FOLDER_FILENAME).exists());

        File leftover = new File(StorageMgr.TEMP_OTHER_FILE_PATH, "old.tmp");
        assertTrue(leftover.createNewFile());
        File log = new File(StorageMgr.INNER_PATH_APP_LOGS, "keep.txt");
        // The test creates the logs folder itself, since it does not check that init makes it.
        log.getParentFile().mkdirs();
        assertTrue(log.createNewFile());
        StorageMgr.reInitGlobalPath(context);
        assertFalse(leftover.exists());
        assertTrue(log.exists());
        // After the wipe the temporary folder exists again, so reInitGlobalPath recreates it
        // rather than just deleting it.
        assertTrue(new File(StorageMgr.TEMP_OTHER_FILE_PATH).isDirectory());
    }
}
