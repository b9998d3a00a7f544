package com.dalterex.app.ui.fw.media;

import static com.dalterex.libs.player.proxy.HttpMediaProxyTest.getRange;
import static com.dalterex.libs.player.proxy.HttpMediaProxyTest.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalterex.app.OriginServer;
import com.dalterex.libs.player.VPlayerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyServerTest {

    /** As PlayViewLayout plays a camera's file: the player asks the proxy at 127.0.0.1 for the camera's url. */
    @Test
    public void aRangeComesFromTheFileTheProxyFetchedAndAgainWithoutTheCamera() throws Exception {
        VPlayerConfig.setTempCachePath(new File("target/proxy-cache").getAbsolutePath() + "/");
        byte[] video = video();
        try (OriginServer camera = new OriginServer()) {
            String realUrl = camera.put("/DCIM/Movie/a.MP4", video);
            HttpProxyServer proxy = new HttpProxyServer(realUrl, null);
            String url = String.format("http://127.0.0.1:%s/%s", proxy.getPort(), realUrl);

            assertArrayEquals(Arrays.copyOfRange(video, 1000, video.length), getRange(url, 1000, video.length));
            assertArrayEquals(Arrays.copyOfRange(video, 200_000, video.length), getRange(url, 200_000, video.length));
            assertEquals(Arrays.asList("/DCIM/Movie/a.MP4 bytes=0-"), camera.requests);
            proxy.stop();
        }
    }
}
