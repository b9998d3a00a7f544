/*
 * Stand-in for the maker's cloud gateway (SvrApi), which can't be reached here: a plain HTTP server
 * on 127.0.0.1 that answers the paths the app calls, from what its folder holds:
 *   versions.json        the version records version/check answers with, those of the models asked
 *   resskin.json         the boot-screen resources resskin/check answers with, those of the type asked
 *   feedback_types.json  the feedback types ([{"id":1,"des":"Other"}]); feedback/add takes only these
 *   files/               what /files/<path> serves with its Content-Length (APKs, ad images, and the
 *                        camera logos files/logo/<model>.png and <model>_big.png that dev/add links)
 *   logs/                the log archives log/upload takes
 * The feedback and the phones and cameras registered are kept in its lists. In the files it reads,
 * a URL that starts with "/" is on the stand-in itself. The app is pointed at it through the system
 * property dalterex.cloud.url.
 */
package com.dalterex.standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class StandInCloud {

    public final File root;
    public final String url;
    public final List<JSONObject> feedbacks = new CopyOnWriteArrayList<>();
    public final List<JSONObject> phones = new CopyOnWriteArrayList<>();
    public final List<JSONObject> cameras = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StandInCloud(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StandInCloud");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Forgets everything it holds: its folder's files and its lists. */
    public void clear() {
        delete(root);
        root.mkdirs();
        feedbacks.clear();
        phones.clear();
        cameras.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("/files/")) {
                File f = new File(root, path.substring(1));
                if (f.isFile()) {
                    reply(ex, 200, Files.readAllBytes(f.toPath()));
                } else {
                    reply(ex, 404, new byte[0]);
                }
            } else if (path.equals("/res/api/v1/resskin/check")) {
                int type = new JSONObject(text(body)).optInt("resourceType");
                JSONArray data = new JSONArray();
                for (JSONObject res : records("resskin.json")) {
                    if (res.optInt("resourceType") == type) {
                        data.put(res);
                    }
                }
                reply(ex, new JSONObject().put("error_code", 0).put("error_info", new JSONObject().put("data", data)));
            } else if (path.equals("/iot/api/v1/version/check")) {
                Set<String> models = new HashSet<>();
                JSONArray asked = new JSONObject(text(body)).getJSONArray("data");
                for (int i = 0; i < asked.length(); i++) {
                    models.add(asked.getJSONObject(i).optString("model"));
                }
                JSONArray result = new JSONArray();
                for (JSONObject version : records("versions.json")) {
                    if (models.contains(version.optString("model"))) {
                        result.put(version);
                    }
                }
                ok(ex, result);
            } else if (path.equals("/iot/api/v2/feedback/list/types")) {
                ok(ex, new JSONObject().put("data", new JSONArray(records("feedback_types.json"))));
            } else if (path.equals("/iot/api/v2/feedback/add")) {
                JSONObject feedback = new JSONObject(text(body));
                boolean known = false;
                for (JSONObject type : records("feedback_types.json")) {
                    known |= type.optLong("id") == feedback.optLong("type");
                }
                if (known) {
                    feedbacks.add(feedback);
                    ok(ex, new JSONObject());
                } else {
                    reply(ex, new JSONObject().put("code", 400).put("msg", "unknown feedback type " + feedback.opt("type")));
                }
            } else if (path.equals("/iot/api/v1/client/mobile/add")) {
                phones.add(new JSONObject(text(body)));
                ok(ex, new JSONObject());
            } else if (path.equals("/iot/api/v1/dev/add")) {
                JSONObject camera = new JSONObject(text(body));
                cameras.add(camera);
                String model = camera.isNull("model") ? "" : camera.getString("model");
                ok(ex, new JSONObject().put("brand", camera.isNull("brand") ? "" : camera.getString("brand")).put("model", model)
                        .put("logoPath", link("files/logo/" + model + ".png"))
                        .put("logoPathBig", link("files/logo/" + model + "_big.png")));
            } else if (path.equals("/iot/api/v1/log/upload")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
                String imei = "";
                byte[] zip = null;
                for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                    int head = part.indexOf("\r\n\r\n");
                    if (head < 0) {
                        continue;
                    }
                    String value = part.substring(head + 4, part.length() - 2);
                    if (part.substring(0, head).contains("name=\"imei\"")) {
                        imei = value;
                    } else if (part.substring(0, head).contains("name=\"file\"")) {
                        zip = value.getBytes(StandardCharsets.ISO_8859_1);
                    }
                }
                if (zip == null) {
                    reply(ex, new JSONObject().put("code", 400).put("msg", "no file"));
                    return;
                }
                String kept = "logs/" + imei + "_" + System.currentTimeMillis() + ".zip";
                File f = new File(root, kept);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), zip);
                reply(ex, new JSONObject().put("code", 0).put("result", kept));
            } else {
                reply(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            reply(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON array a file of its folder holds, its "/" URLs made whole; none when it's missing. */
    private List<JSONObject> records(String name) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        File f = new File(root, name);
        if (!f.exists()) {
            return list;
        }
        JSONArray arr = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            for (String key : new String[]{"url", "downloadPath", "webLink"}) {
                if (o.optString(key).startsWith("/")) {
                    o.put(key, url + o.getString(key));
                }
            }
            list.add(o);
        }
        return list;
    }

    private String link(String file) {
        return new File(root, file).isFile() ? url + "/" + file : "";
    }

    private static void ok(HttpExchange ex, Object result) throws Exception {
        reply(ex, new JSONObject().put("code", 0).put("result", result));
    }

    private static void reply(HttpExchange ex, JSONObject body) throws IOException {
        reply(ex, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
