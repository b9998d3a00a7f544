/*
 * Builds video files byte by byte in the layout each GPS parser of GpsDataPhraseHandler reads,
 * then checks the track text it writes. Each file is written to a temporary folder and parsed with
 * phraseLocalVideoFile. Where a format is also fetched from a camera, the same bytes are served
 * from an OriginServer and parsed with phaserHttpVideoFile or OuliSpGpsParser. Output is read back
 * with lines and compared line for line. Tests change the static DalterexSDK.appMode, which
 * tearDown restores.
 */
package com.dalterex.app.core.modules.album.handler;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.OriginServer;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.handler.parser.OuliSpGpsParser;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.impl.http.HttpTransport;
import com.dalterex.libs.transport.model.HttpConnInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each parser on bytes laid out the way it reads them. */
@RunWith(RobolectricTestRunner.class)
public class GpsDataPhraseHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which tearDown
     * closes.
     */
    private final OriginServer origin = new OriginServer();
    private final GpsDataPhraseHandler handler = new GpsDataPhraseHandler();
    /**
     * Captured when the instance is made, so tearDown can restore the mode that was set before a
     * test changed it.
     */
    private final AppMode appMode = DalterexSDK.appMode;

    /**
     * The empty constructor only declares the IOException that the OriginServer field initializer
     * can throw.
     */
    public GpsDataPhraseHandlerTest() throws IOException {
    }

    @After
    public void tearDown() throws IOException {
        DalterexSDK.appMode = appMode;
        origin.close();
    }

    private String write(String name, byte[]... parts) throws IOException {
        // One buffer sized to the sum of the parts writes them back to back into a single file.
        ByteBuffer all = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] p : parts) {
            all.put(p);
        }
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), all.array());
        return f.getPath();
    }

    /**
     * Only forms a path and leaves creating the file to the parser, so a test can check that it
     * was never made.
     */
    private String txt(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private static List<String> lines(String path) throws IOException {
        // ISO-8859-1 maps each byte to one char, so lines compare the written bytes exactly.
        return Files.readAllLines(new File(path).toPath(), ISO_8859_1);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Block size, "skip", an 84-byte header, 132-byte NUL-padded text records, "&&&&", block size. */
    private static byte[] trailerBlock(List<String> records) {
        // With 11 records the block is 92 + 1452 + 8 = 1552 bytes, records start at 92, 224 and so
        // on, and "&&&&" sits at 1544; allocate's zero fill gives the NUL padding.
        int size = 92 + 132 * records.size() + 8;
        ByteBuffer b = ByteBuffer.allocate(size).putInt(size).put("skip".getBytes(ISO_8859_1));
        for (int i = 0; i < records.size(); i++) {
            b.position(92 + 132 * i);
            b.put(records.get(i).getBytes(ISO_8859_1));
        }
        return b.position(size - 8).put("&&&&".getBytes(ISO_8859_1)).putInt(size).array();
    }

    @Test
    public void trailerRecordsAreCopiedFromTheFileAndOverHttpAndBlankOnesSkipped() throws Exception {
        DalterexSDK.appMode = AppMode.mufuvideo;
        List<String> records = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            records.add("2024/05/06 12:34:5" + i + " N:22.543210 E:114.054321 36 km/h 90 15 8 x:0.1 y:0.2 z:0.9");
        }
        List<String> withBlank = new ArrayList<>(records);
        // A blank record goes in at index 4, and the expected output is the ten other records, so
        // blank records must be skipped.
        withBlank.add(4, "");
        byte[] block = trailerBlock(withBlank);

        // 4096 zero bytes come first, so the block sits at the very end of the file.
        String video = write("2024_0506_123450_F.MP4", new byte[4096], block);
        String local = txt("local.txt");
        assertTrue(handler.phraseLocalVideoFile(video, local, 60));
        assertEquals(records, lines(local));
        assertTrue(GpsDataPhraseHandler.isGpsTxtValid(local));

        String http = txt("http.txt");
        // The same bytes are served at a camera-style path, and a default Device must yield the
        // same lines.
        String url = origin.put("/DCIM/Movie/2024_0506_123450_F.MP4", Files.readAllBytes(new File(video).toPath()));
        assertTrue(handler.phaserHttpVideoFile(new Device(), url, http));
        assertEquals(records, lines(http));
    }

    /** Over 100 KiB, then "gps0", 32-byte records, 32 more bytes and the "gsen" tag; the record at badIndex is not valid. */
    private static byte[] mstarFile(int count, int badIndex) {
        // For 11 records the tag is at 110000 + 4 + 352 + 32 = 110388, and the buffer ends 16
        // bytes after it.
        int tagAt = 110_000 + 4 + 32 * count + 32;
        ByteBuffer b = le(tagAt + 16).position(110_000).put("gps0".getBytes(ISO_8859_1));
        for (int i = 0; i < count; i++) {
            b.position(110_004 + 32 * i);
            // Each record uses 31 of its 32 bytes: latitude, longitude, a float written out as
            // 36.50, a short 90, then year, month, day, hour, minute, second i, the 8 seen in the
            // output, a flag that is 0 only at badIndex, and 1.
            b.putDouble(22.54321).putDouble(114.054321).putFloat(36.5f).putShort((short) 90)
                    .put(new byte[]{24, 5, 6, 12, 34, (byte) i, 8, (byte) (i == badIndex ? 0 : 1), 1});
        }
        return b.position(tagAt).put("gsen".getBytes(ISO_8859_1)).array();
    }

    @Test
    public void mstarRecordsBeforeTheGsensorTagAreReadFromTheFileAndOverHttp() throws Exception {
        DalterexSDK.appMode = AppMode.mufuvideo;
        byte[] video = mstarFile(11, 3);
        String local = txt("local.txt");
        assertTrue(handler.phraseLocalVideoFile(write("2024_0506_123400_F.MP4", video), local, 60));
        List<String> got = lines(local);
        // Eleven records with index 3 bad give ten lines; the tenth comes from record 10, hence
        // second 10.
        assertEquals(10, got.size());
        assertEquals("2024/05/06 12:34:00 N:22.543210 E:114.054321 90 36.50 8 - - -", got.get(0));
        assertEquals("2024/05/06 12:34:10 N:22.543210 E:114.054321 90 36.50 8 - - -", got.get(9));

        Device device = new Device();
        // The HTTP path runs with device type 2, unlike the default Device used for the trailer
        // block.
        device.devType = 2;
        String http = txt("http.txt");
        assertTrue(handler.phaserHttpVideoFile(device, origin.put("/DCIM/2024_0506_123400_F.MP4", video), http));
        assertEquals(got, lines(http));
    }

    @Test
    public void mstarFixesSouthAndWestOfZeroAreWrittenWithTheirHemisphereLetters() throws Exception {
        DalterexSDK.appMode = AppMode.mufuvideo;
        byte[] video = mstarFile(10, -1);
        ByteBuffer b = ByteBuffer.wrap(video).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 10; i++) {
            // Writes a negative latitude and longitude over each record at absolute offsets; the
            // line then carries S and W with the absolute values.
            b.putDouble(110_004 + 32 * i, -22.54321).putDouble(110_012 + 32 * i, -114.054321);
        }
        String local = txt("south.txt");
        assertTrue(handler.phraseLocalVideoFile(write("2024_0506_123400_F.MP4", video), local, 60));
        assertEquals("2024/05/06 12:34:00 S:22.543210 W:114.054321 90 36.50 8 - - -", lines(local).get(0));
    }

    /** A 188-byte packet starting "GC\0" whose 112-byte payload at byte 10 is one fix. */
    private static byte[] tsGpsPacket(int hour) {
        // The fix starts at byte 10 and ends at 91. It holds six int date and time fields, then
        // 'N' and 'E' as ints, each followed by 0 and a double, then speed 36.5, direction 90, 15
        // and a byte 1. The three g-sensor doubles fill 98 to 122.
        ByteBuffer p = le(188).put("GC".getBytes(ISO_8859_1)).put((byte) 0).position(10);
        p.putInt(24).putInt(5).putInt(6).putInt(hour).putInt(34).putInt(56)
                .putInt('N').putInt(0).putDouble(22.54321).putInt('E').putInt(0).putDouble(114.054321)
                .putDouble(36.5).putDouble(90).putDouble(15).put((byte) 1);
        return p.position(98).putDouble(0.1).putDouble(-0.2).putDouble(0.98).array();
    }

    @Test
    public void tsGpsPacketsBecomeLinesWithTheHourMovedEight() throws Exception {
        // 0x47 is the MPEG-TS sync byte, so these are ordinary packets, and they must yield no
        // line.
        byte[] plain = new byte[188];
        plain[0] = 0x47;
        String track = txt("ts.txt");
        // Hour 12 comes out as 20, and hour 20 as 04, wrapping past 24.
        assertTrue(handler.phraseLocalVideoFile(write("REC0001.TS", plain, tsGpsPacket(12), plain, tsGpsPacket(20), plain), track, 60));
        assertEquals(Arrays.asList(
                "2024/05/06 20:34:56 N:22.543210 E:114.054321 36.50 km/h 90.00 15.00 1 x:0.100 y:-0.200 z:0.980",
                "2024/05/06 04:34:56 N:22.543210 E:114.054321 36.50 km/h 90.00 15.00 1 x:0.100 y:-0.200 z:0.980"),
                lines(track));
        assertTrue(GpsDataPhraseHandler.isGpsTxtValid(track));
    }

    @Test
    public void xbhkFreeGpsRecordsAndTheBotaiTailWhenTheyAreMissing() throws Exception {
        DalterexSDK.appMode = AppMode.xbhk;
        // The "freeGPS" tag is at 500000 and the records start 12 bytes later, inside a
        // 1150000-byte file.
        ByteBuffer big = le(1_150_000).position(500_000).put("freeGPS".getBytes(ISO_8859_1)).position(500_012);
        for (int i = 0; i < 10; i++) {
            // Each record is 36 bytes; the expected line shows 225432 and 1140543 written as
            // 22.543200 and 114.054300, and 9000 as 90.0.
            big.put(new byte[]{1, 24, 5, 6, 12, 34, (byte) i, 0, 0, 'N', 'E', 8}).putShort((short) 9000).put(new byte[2])
                    .putInt(225432).putInt(1140543).putInt(15).putInt(36).putShort((short) 2).putShort((short) 0);
        }
        String track = txt("xbhk.txt");
        assertTrue(handler.phraseLocalVideoFile(write("2024_0506_123400.MP4", big.array()), track, 1));
        List<String> got = lines(track);
        assertEquals(10, got.size());
        assertEquals("2024/05/06 12:34:00 N:22.543200 E:114.054300 8 36.00 90.0 - - - 15.00 1 0 200 0", got.get(0));

        // Botai: the last 132-byte block holds the count; each block is an index and 100 bytes of text
        String text = "2024/05/06 12:34:56 N:22.543210 E:114.054321 36.5 90 x:0.1 y:0.2 z:0.9 A:15.0";
        // 2000 zero bytes come first, then five 132-byte blocks; the fifth block's int is 5, the
        // count, in place of its index 4.
        ByteBuffer small = le(2000 + 5 * 132);
        for (int i = 0; i < 5; i++) {
            small.position(2000 + 132 * i);
            small.putInt(i == 4 ? 5 : i).put(text.getBytes(ISO_8859_1));
        }
        String botai = txt("botai.txt");
        assertTrue(handler.phraseLocalVideoFile(write("2024_0506_123456.MP4", small.array()), botai, 1));
        got = lines(botai);
        assertEquals(5, got.size());
        // Each line is the record text after an "SP:BOTAI " prefix and is compared after trim.
        assertEquals("SP:BOTAI " + text, got.get(0).trim());
        assertTrue(GpsDataPhraseHandler.isGpsTxtValid(botai));
    }

    private static String nmea(int fixes) {
        // The first fix has status V and empty fields and yields no line; each later fix is an
        // RMC, a GGA and a GSENSORD line timed 12345i.
        StringBuilder sb = new StringBuilder("$GPRMC,123449.00,V,,,,,,,060524,,,N\n$GSENSORD,9,9,9\n");
        for (int i = 0; i < fixes; i++) {
            sb.append("$GPRMC,12345").append(i).append(".00,A,2232.5920,N,11403.2593,E,10.0,90.0,060524,,,A*6C\n")
                    .append("$GPGGA,12345").append(i).append(".00,2232.5920,N,11403.2593,E,1,08,1.0,15.0,M,0.0,M,,*47\n")
                    .append("$GSENSORD,0.1,0.2,0.9\n");
        }
        return sb.toString();
    }

    @Test
    public void ouliNmeaBesideTheVideoBecomesTrackLinesAndFiveOrFewerAreDropped() throws Exception {
        Device device = new Device();
        HttpConnInfo info = new HttpConnInfo();
        info.ipAddr = "127.0.0.1";
        info.port = Integer.parseInt(origin.authority().split(":")[1]);
        HttpTransport transport = new HttpTransport();
        transport.init(info);
        // The parser fetches through the transport registered as FILE_TP, which points here at the
        // origin's port.
        device.transports.put(Device.FILE_TP, transport);

        VTrack track = new VTrack("/DCIM/Movie/2024_0506_123450_F.MP4");
        track.localUrl = txt("ouli.txt");
        // The NMEA file sits beside the video, at the same path with .NMEA in place of .MP4.
        origin.put("/DCIM/Movie/2024_0506_123450_F.NMEA", nmea(6).getBytes(ISO_8859_1));
        new OuliSpGpsParser().phraseHttpTxt(device, track);
        List<String> got = lines(track.localUrl);
        assertEquals(6, got.size());
        // 10.0 knots becomes 18.52 km/h (10 × 1.852), the altitude 15.0 comes from the GGA line,
        // and the coordinates stay in NMEA degree-minute form.
        assertEquals("2024/05/06 12:34:50 N:2232.5920 E:11403.2593 18.52 km/h 90.0 15.0 - x:0.1 y:0.2 z:0.9", got.get(0));
        assertTrue(GpsDataPhraseHandler.isGpsTxtValid(track.localUrl));
        assertFalse(new File(track.localUrl + "_tmp.mp4").exists());

        VTrack shortTrack = new VTrack("/DCIM/Movie/2024_0506_123500_F.MP4");
        shortTrack.localUrl = txt("short.txt");
        origin.put("/DCIM/Movie/2024_0506_123500_F.NMEA", nmea(5).getBytes(ISO_8859_1));
        new OuliSpGpsParser().phraseHttpTxt(device, shortTrack);
        // Five fixes are too few, so no output file is created.
        assertFalse(new File(shortTrack.localUrl).exists());
    }

    @Test
    public void aVideoWithoutATrackGivesNoTrack() throws Exception {
        DalterexSDK.appMode = AppMode.mufuvideo;
        byte[] video = new byte[200_000];
        String track = txt("none.txt");
        // 200000 zero bytes match none of the layouts above, so parsing fails and the output file
        // is not valid.
        assertFalse(handler.phraseLocalVideoFile(write("2024_0506_123400_F.MP4", video), track, 60));
        assertFalse(GpsDataPhraseHandler.isGpsTxtValid(track));

        Device device = new Device();
        device.devType = 2;
        assertFalse(handler.phaserHttpVideoFile(device, origin.put("/DCIM/none_F.MP4", video), track));
        // A path that was never put returns 404 with an empty body, which must also give false.
        assertFalse(handler.phaserHttpVideoFile(device, "http://" + origin.authority() + "/DCIM/gone_F.MP4", track));
    }
}
