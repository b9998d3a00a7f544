package com.dalterex.libs.player.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalterex.app.OriginServer;
import com.dalterex.libs.player.VPlayerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HttpMediaProxyTest {

    /** A file of known bytes, as a camera holds a video. */
    public static byte[] video() {
        byte[] video = new byte[300_000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31 + i / 251);
        }
        return video;
    }

    /** Asks url for the bytes from start on; checks the 206 and its Content-Range and returns the body. */
    public static byte[] getRange(String url, int start, int size) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Range", "bytes=" + start + "-");
        c.setReadTimeout(20_000);
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes " + start + "-" + (size - 1) + "/" + size, c.getHeaderField("Content-Range"));
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aRangeComesFromTheCameraAndThenFromTheCache() throws Exception {
        VPlayerConfig.setTempCachePath(new File("target/proxy-cache").getAbsolutePath() + "/");
        byte[] video = video();
        try (OriginServer camera = new OriginServer()) {
            camera.put("/a.MP4", video);
            HttpMediaProxy proxy = new HttpMediaProxy();
            proxy.init();
            proxy.start();
            proxy.setCurrentDevIpAdress(camera.authority());
            String url = "http://127.0.0.1:" + proxy.getServerPort() + "/" + HttpMediaProxy.PLAY_URL_PLACEHOLDER + "a.MP4";

            assertArrayEquals(Arrays.copyOfRange(video, 1000, video.length), getRange(url, 1000, video.length));
            int asked = camera.requests.size();
            assertArrayEquals(Arrays.copyOfRange(video, 200_000, video.length), getRange(url, 200_000, video.length));
            assertEquals(asked, camera.requests.size());
            proxy.stop();
        }
    }
}
