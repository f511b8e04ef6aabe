/*
 * Stand-in for the app's wallpaper backend (not the real server): a small HTTP server on 127.0.0.1 that serves
 * categories, wallpapers, the app version and the images from its own data files, stubs/backend/data.tsv and
 * stubs/backend/upload/ (the folder is the system property backend.dir when set, else stubs/backend under the
 * working directory). start() sets the JVM properties http.proxyHost/http.proxyPort to it, so the app's
 * http://...example URLs (HttpURLConnection sends them as absolute-URI proxy requests) reach it; it answers by
 * path whatever the host, with repeated slashes collapsed ("/Bts//api.php" = "/Bts/api.php").
 * View and download counts change in memory only. All JSON values are strings. An unknown id answers 404 with
 * {"status":"error","message":...}; api_image_details.php too (rather than {"image":null}), so the app's error
 * listener runs.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {

    private static final class Category {
        String cid, name, image;
    }

    private static final class Wallpaper {
        String id, cid, image, tags, createdAt;
        long views, downloads;
    }

    private final File dir;
    private final HttpServer server;
    private String[] version;
    private final Map<String, Category> categories = new LinkedHashMap<>();
    private final List<Wallpaper> wallpapers = new ArrayList<>();

    private BackendServer(File dir) throws IOException {
        this.dir = dir;
        load(new File(dir, "data.tsv"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                BackendServer.this.handle(ex);
            }
        });
    }

    /** Loads the data, starts the server on a free port and points the JVM's HTTP proxy settings at it. */
    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer(new File(System.getProperty("backend.dir", "stubs/backend")));
            s.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server and clears http.proxyHost / http.proxyPort. */
    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void load(File file) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            n++;
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            if (f[0].equals("version") && f.length == 4) {
                version = new String[]{f[1], f[2], f[3]};
            } else if (f[0].equals("category") && f.length == 4) {
                Category c = new Category();
                c.cid = f[1];
                c.name = f[2];
                c.image = f[3];
                categories.put(c.cid, c);
            } else if (f[0].equals("wallpaper") && f.length == 8) {
                Wallpaper w = new Wallpaper();
                w.id = f[1];
                w.cid = f[2];
                w.image = f[3];
                w.tags = f[4];
                w.views = Long.parseLong(f[5]);
                w.downloads = Long.parseLong(f[6]);
                w.createdAt = f[7];
                wallpapers.add(w);
            } else {
                throw new IOException(file + ":" + n + ": bad line");
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.startsWith("/Bts/upload/")) {
                sendImage(ex, path.substring("/Bts/upload/".length()));
                return;
            }
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String[] answer;
            try {
                answer = api(path, params);
            } catch (RuntimeException e) {
                answer = error("500", String.valueOf(e));
            }
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** Returns {status code, JSON body}. */
    private synchronized String[] api(String path, Map<String, String> p) {
        if (path.equals("/Bts/api.php")) {
            List<String> items = new ArrayList<>();
            if (p.containsKey("cat_id")) {
                if (!categories.containsKey(p.get("cat_id"))) {
                    return error("404", "no category with id " + p.get("cat_id"));
                }
                for (Wallpaper w : sorted(false)) {
                    if (w.cid.equals(p.get("cat_id"))) {
                        Category c = categories.get(w.cid);
                        items.add(obj("id", w.id, "images", w.image, "cat_name", c.name, "cid", w.cid,
                                "view_count", String.valueOf(w.views), "tag_name", w.tags, "category_image", c.image,
                                "download_count", String.valueOf(w.downloads), "created_at", w.createdAt));
                    }
                }
            } else if (p.containsKey("latest")) {
                for (Wallpaper w : sorted("popular".equals(p.get("latest")))) {
                    Category c = categories.get(w.cid);
                    items.add(obj("id", w.id, "image", w.image, "category_name", c.name,
                            "view_count", String.valueOf(w.views), "tag_name", w.tags, "category_image", c.image,
                            "cid", w.cid, "download_count", String.valueOf(w.downloads), "created_at", w.createdAt));
                }
            } else {
                for (Category c : categories.values()) {
                    int total = 0;
                    for (Wallpaper w : wallpapers) {
                        total += w.cid.equals(c.cid) ? 1 : 0;
                    }
                    items.add(obj("cid", c.cid, "category_name", c.name, "category_image", c.image,
                            "total_gallery", String.valueOf(total)));
                }
            }
            StringBuilder sb = new StringBuilder("{\"MaterialWallpaper\":[");
            for (int i = 0; i < items.size(); i++) {
                sb.append(i > 0 ? "," : "").append(items.get(i));
            }
            return new String[]{"200", sb.append("]}").toString()};
        }
        if (path.equals("/Bts/api_version.php")) {
            return new String[]{"200", "{\"version\":" + obj("id", version[0], "version_name", version[1],
                    "version_code", version[2]) + "}"};
        }
        boolean view = path.equals("/Bts/updateviewcount.php");
        boolean details = path.equals("/Bts/api_image_details.php");
        if (!view && !details && !path.equals("/Bts/api_gallery_download.php")) {
            return error("404", "no such path: " + path);
        }
        String id = p.get(details ? "id" : "img_id");
        for (Wallpaper w : wallpapers) {
            if (w.id.equals(id)) {
                if (details) {
                    return new String[]{"200", "{\"image\":" + obj("category_name", categories.get(w.cid).name,
                            "image", w.image, "view_count", String.valueOf(w.views)) + "}"};
                }
                return new String[]{"200", view ? obj("status", "ok", "view_count", String.valueOf(++w.views))
                        : obj("status", "ok", "download_count", String.valueOf(++w.downloads))};
            }
        }
        return error("404", "no wallpaper with id " + id);
    }

    /** Newest first (highest id first), or most viewed first when popular. */
    private List<Wallpaper> sorted(final boolean popular) {
        List<Wallpaper> list = new ArrayList<>(wallpapers);
        Collections.sort(list, new Comparator<Wallpaper>() {
            @Override
            public int compare(Wallpaper a, Wallpaper b) {
                int c = popular ? Long.compare(b.views, a.views) : 0;
                return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            }
        });
        return list;
    }

    private void sendImage(HttpExchange ex, String name) throws IOException {
        File folder = new File(dir, "upload");
        if (name.startsWith("category/")) {
            folder = new File(folder, "category");
            name = name.substring("category/".length());
        }
        File file = new File(folder, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            byte[] body = error("404", "no such image: " + name)[1].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(404, body.length);
            ex.getResponseBody().write(body);
            return;
        }
        String lower = file.getName().toLowerCase();
        byte[] body = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static String[] error(String status, String message) {
        return new String[]{status, obj("status", "error", "message", message)};
    }

    /** A JSON object of string values from key, value, key, value, ... */
    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i > 0 ? "," : "");
            quote(sb, kv[i]);
            sb.append(':');
            quote(sb, kv[i + 1]);
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\t') {
                sb.append("\\t");
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // a malformed escape: keep what was read so far
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
