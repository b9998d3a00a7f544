/*
 * Stand-in for a Wi-Fi dash cam of the MStar family (SoC type 2, the only family this build probes),
 * which can't be had here. It speaks the camera's HTTP protocol as the app writes and parses it,
 * on one address (host:port, the mufu.camera setting):
 * - GET /cgi-bin/Config.cgi?action=get|set|setcamid|dir|reardir|del&property=...[&value=...]
 *   answered as MSTARRawResHandler reads it: "0\nOK\n" and key=value lines, a non-zero first line
 *   (723) for a property or file the camera doesn't have, and an XML list for dir;
 * - GET /SD/<folder>/<file> and /thumb/<folder>/<file> (the files it holds, a photo is its own
 *   thumbnail); POST /cgi-bin/FWupload.cgi (the firmware file, kept on the card until
 *   set&property=UIMode&value=SD_UPDATE flashes it);
 * - on a connection whose first line is a bare path (e.g. "/liveRTSP/av4"), the live picture in
 *   the plain frame format FFmpegRtsJniLib reads: 4-byte width, 4-byte height, RGB565 pixels.
 * What it answers comes from its state: its settings (factory values until set), the files in its
 * card folder (a snapshot adds one, a format empties it), its recording state and its clock.
 * The live picture is its test pattern (colour bars), with a red mark while it records.
 */
package com.dalterex.standin.camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class MStarCamera {
    private static final String[][] FACTORY = {
            {"Net.WIFI_AP.CryptoKey", "12345678"}, {"Camera.Menu.FWVersion", "V1.0.0"},
            {"Camera.Menu.product", "STANDIN@MUFU"},
            {"Camera.Menu.VideoRes", "1080P30"}, {"Camera.Menu.VideoClipTime", "3MIN"},
            {"Camera.Menu.SoundRecord", "ON"}, {"Camera.Menu.EmerRec", "ON"}, {"Camera.Menu.TimeStamp", "ON"},
            {"Camera.Menu.AINoiseSensitivity", "1"}, {"Camera.Menu.SpeedUint", "km/h"},
            {"Camera.Menu.TiltCorrection", "OFF"}, {"Camera.Menu.SpeedCamAlert", "ON"},
            {"Camera.Menu.TimeZone", "GMT00"}, {"Camera.Menu.Volume", "5"}, {"Camera.Menu.RecStamp", "ON"},
            {"Camera.Menu.MirrorFlip", "OFF"}, {"Camera.Menu.VoiceControl", "ON"},
            {"Camera.Menu.ParkingGuard", "OFF"}, {"Camera.Menu.AutoCloseWifi", "ON"}, {"Camera.Menu.Led", "ON"},
            {"Camera.Preview.RTSP.av", "4"}, {"Camera.Preview.Source.1.Camid", "front"},
    };
    /**
     * Commands it takes without a change to what it keeps: Wi-Fi restart (Net=reset), entering and
     * leaving its menu or playback, its other UI modes (SD_UPDATE flashes the uploaded firmware).
     */
    private static final List<String> ACCEPTED = Arrays.asList("Net", "Setting", "Playback", "UIMode");
    private static final long CARD_BYTES = 32L << 30;
    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;

    private final File card;
    private final String name;
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private boolean recording;
    /** The firmware image it last flashed; none as it leaves the factory. */
    private byte[] firmware;
    private int heartbeats;
    /** Camera time less the machine's time, in ms; it starts at its factory date. */
    private long clockOffset;
    private ServerSocket server;
    private Thread accept;

    /**
     * card: the folder that is its SD card (one sub-folder per album folder: Video, Picture, Event);
     * name: its Wi-Fi name and serial number as it leaves the factory.
     */
    public MStarCamera(File card, String name) {
        this.card = card;
        this.name = name;
        card.mkdirs();
        factoryReset();
        clockOffset = parseClock("2020$01$01$00$00$00") - System.currentTimeMillis();
    }

    /** Powers it on at host:port. */
    public void start(String hostPort) throws IOException {
        int colon = hostPort.lastIndexOf(':');
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))));
        accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s), "MStarCamera-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "MStarCamera");
        accept.setDaemon(true);
        accept.start();
    }

    /** Powers it off: it answers nothing more, and its address is free again. */
    public void stop() throws IOException, InterruptedException {
        server.close();
        accept.join();
    }

    public synchronized String setting(String key) {
        return settings.get(key);
    }

    /** A setting changed on the camera itself, with its own buttons. */
    public synchronized void setSetting(String key, String value) {
        settings.put(key, value);
    }

    /** How many keep-alives (StreamStatus=ON) the phone has sent it. */
    public synchronized int heartbeats() {
        return heartbeats;
    }

    public File card() {
        return card;
    }

    public synchronized byte[] firmware() {
        return firmware;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized long clock() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Paths of the files it holds, as the app names them (/SD/<folder>/<file>). */
    public synchronized List<String> files() {
        List<String> list = new ArrayList<>();
        File[] folders = card.listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
            for (File f : list(folder)) {
                list.add("/SD/" + folder.getName() + "/" + f.getName());
            }
        }
        return list;
    }

    private void factoryReset() {
        settings.clear();
        for (String[] kv : FACTORY) {
            settings.put(kv[0], kv[1]);
        }
        settings.put("Net.WIFI_AP.SSID", name);
        settings.put("Camera.Menu.UUID", name);
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            String first = readLine(in);
            if (first == null) {
                return;
            }
            if (first.startsWith("/")) {
                stream(socket);
                return;
            }
            String[] request = first.split(" ");
            int length = 0;
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int n = 0; n < length; ) {
                int r = in.read(body, n, length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            answer(socket.getOutputStream(), request[0], request[1], body);
        } catch (IOException e) {
            // the phone went away
        }
    }

    private void answer(OutputStream out, String method, String target, byte[] body) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (path.equals("/cgi-bin/Config.cgi")) {
            reply(out, 200, config(params(target.substring(q + 1))).getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.equals("/cgi-bin/FWupload.cgi")) {
            synchronized (this) {
                Files.write(new File(card, "SD_CarDV.bin").toPath(), filePart(body));
            }
            reply(out, 200, "0\nOK\n".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/SD/") || path.startsWith("/thumb/")) {
            File f = new File(card, URLDecoder.decode(path.substring(path.indexOf('/', 1) + 1), "UTF-8"));
            boolean thumb = path.startsWith("/thumb/") && !f.getName().toUpperCase().endsWith(".JPG");
            byte[] data;
            synchronized (this) {
                data = f.isFile() && !thumb ? Files.readAllBytes(f.toPath()) : null;
            }
            reply(out, data == null ? 404 : 200, data == null ? new byte[0] : data);
        } else {
            reply(out, 404, new byte[0]);
        }
    }

    private synchronized String config(Map<String, String> p) throws IOException {
        String action = p.get("action");
        String property = p.getOrDefault("property", "");
        String value = p.get("value");
        if ("get".equals(action)) {
            return get(property);
        } else if ("set".equals(action) || "setcamid".equals(action)) {
            return set(property, value);
        } else if ("dir".equals(action) || "reardir".equals(action)) {
            int count = Integer.parseInt(p.getOrDefault("count", "100"));
            int from = Integer.parseInt(p.getOrDefault("from", "0"));
            return dir("dir".equals(action) ? property : "", from, count);
        } else if ("del".equals(action)) {
            File f = new File(card, property.replace('$', '/').replaceFirst("^/SD/", ""));
            return f.isFile() && f.delete() ? "0\nOK\n" : "723\nNo such file\n";
        }
        return "723\nUnknown action\n";
    }

    private String get(String property) {
        Map<String, String> now = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        now.putAll(settings);
        now.put("Camera.Preview.MJPEG.status.record", recording ? "Recording" : "Standby");
        now.put("Camera.Menu.SDInfo", "READY");
        now.put("Camera.Menu.CardInfo.CardStatus", "NORMAL");
        now.put("Camera.Menu.CardInfo.total", (CARD_BYTES >> 20) + "M");
        now.put("Camera.Menu.CardInfo.remain", ((CARD_BYTES - used(card)) >> 20) + "M");
        now.put("Camera.Menu.PWD", settings.getOrDefault("Net.WIFI_AP.CryptoKey", ""));
        StringBuilder sb = new StringBuilder();
        if (property.endsWith("*")) {
            String prefix = property.substring(0, property.length() - 1);
            for (Map.Entry<String, String> e : now.entrySet()) {
                if (e.getKey().regionMatches(true, 0, prefix, 0, prefix.length())) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
            }
        } else if (now.containsKey(property)) {
            sb.append(property).append('=').append(now.get(property)).append('\n');
        } else {
            return "723\nUnknown property\n";
        }
        return "0\nOK\n" + sb;
    }

    private String set(String property, String value) throws IOException {
        if (value == null) {
            return "723\nNo value\n";
        }
        if (property.equals("Video")) {
            if (value.equals("capture")) {
                snapshot();
            } else {
                recording = value.equals("recordon");
            }
        } else if (property.equals("TimeSettings")) {
            clockOffset = parseClock(value) - System.currentTimeMillis();
        } else if (property.endsWith("SD0")) {
            for (File folder : list(card)) {
                for (File f : list(folder)) {
                    f.delete();
                }
            }
        } else if (property.equals("FactoryReset") || property.equals("AppSetDefault")) {
            factoryReset();
        } else if (property.equals("UIMode") && value.equals("SD_UPDATE")) {
            File image = new File(card, "SD_CarDV.bin");
            if (image.isFile()) {
                firmware = Files.readAllBytes(image.toPath());
                image.delete();
            }
        } else if (property.equals("StreamStatus")) {
            heartbeats++;
        } else if (!ACCEPTED.contains(property)) {
            String key = property.contains(".") ? property : "Camera.Menu." + property;
            if (!settings.containsKey(key)) {
                return "723\nUnknown property\n";
            }
            settings.put(key, value);
        }
        return "0\nOK\n";
    }

    private String dir(String folder, int from, int count) {
        List<File> files = folder.isEmpty() ? new ArrayList<>() : list(new File(card, folder));
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<File> page = files.subList(Math.min(from, files.size()), Math.min(from + count, files.size()));
        for (File f : page) {
            sb.append("<file>\n<name>/SD/").append(folder).append('/').append(f.getName()).append("</name>\n")
                    .append("<format>").append(f.getName().toUpperCase().endsWith(".JPG") ? "jpeg" : "mp4")
                    .append("</format>\n<size>").append(f.length()).append("</size>\n<attr>RW</attr>\n<time>")
                    .append(format.format(new Date(f.lastModified()))).append("</time>\n</file>\n");
        }
        return sb.append("<amount>").append(page.size()).append("</amount>\n</DCIM>\n").toString();
    }

    private void snapshot() throws IOException {
        File folder = new File(card, "Picture");
        folder.mkdirs();
        Date now = new Date(clock());
        File f = new File(folder, new SimpleDateFormat("'IMG'yyyyMMdd-HHmmss").format(now) + ".JPG");
        for (int i = 1; f.exists(); i++) {
            f = new File(folder, f.getName().replaceFirst("(_\\d+)?\\.JPG$", "_" + i + ".JPG"));
        }
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        short[] picture = picture();
        for (int i = 0; i < picture.length; i++) {
            int p = picture[i];
            image.setRGB(i % WIDTH, i / WIDTH, ((p >> 11) & 0x1f) << 19 | ((p >> 5) & 0x3f) << 10 | (p & 0x1f) << 3);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg.toByteArray());
        }
        f.setLastModified(now.getTime());
    }

    /** The test pattern in RGB565: eight colour bars, a red mark at the top left while recording. */
    private synchronized short[] picture() {
        int[] bars = {0xFFFF, 0xFFE0, 0x07FF, 0x07E0, 0xF81F, 0xF800, 0x001F, 0x0000};
        short[] pixels = new short[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean mark = recording && x > 8 && x < 24 && y > 8 && y < 24;
                pixels[y * WIDTH + x] = (short) (mark ? 0xF800 : bars[x * bars.length / WIDTH]);
            }
        }
        return pixels;
    }

    /** Sends the live picture until it is powered off, which breaks the connection off (a reset). */
    private void stream(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        byte[] frame = new byte[8 + WIDTH * HEIGHT * 2];
        frame[2] = (byte) (WIDTH >> 8);
        frame[3] = (byte) WIDTH;
        frame[6] = (byte) (HEIGHT >> 8);
        frame[7] = (byte) HEIGHT;
        while (!server.isClosed()) {
            short[] picture = picture();
            for (int i = 0; i < picture.length; i++) {
                frame[8 + 2 * i] = (byte) picture[i];
                frame[9 + 2 * i] = (byte) (picture[i] >> 8);
            }
            out.write(frame);
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        socket.setSoLinger(true, 0);
    }

    private static void reply(OutputStream out, int code, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Length: " + body.length
                + "\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                p.putIfAbsent(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
            }
        }
        return p;
    }

    /** The content of the first part of a multipart body. */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.indexOf("\r\n" + text.substring(0, text.indexOf("\r\n")), start);
        return Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
    }

    private static long parseClock(String value) {
        try {
            return new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss").parse(value).getTime();
        } catch (java.text.ParseException e) {
            return System.currentTimeMillis();
        }
    }

    private static long used(File folder) {
        long bytes = 0;
        for (File f : list(folder)) {
            bytes += f.isDirectory() ? used(f) : f.length();
        }
        return bytes;
    }

    private static List<File> list(File folder) {
        File[] files = folder.listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return sb.length() == 0 ? null : sb.toString();
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
