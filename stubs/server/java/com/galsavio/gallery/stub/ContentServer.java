/*
 * Stand-in for the app's content server (feed, photo groups, Exif, likes, categories, photo games
 * and pictures), which can't be had. It serves a small data set held in this class; every answer
 * is computed from it, and pictures are plain-colour JPEGs made on request. The host is ignored,
 * so it answers for gallery.example, meitu.gallery.example or any other host proxied to it.
 *
 * By hand (JDK only, single-file launch; default port 8089):
 *   java stubs/server/java/com/galsavio/gallery/stub/ContentServer.java 8089
 * then point a JVM (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089) at it,
 * e.g. curl -x http://127.0.0.1:8089 http://gallery.example/m/
 *
 * In tests: ContentServer server = ContentServer.start(port); ... server.stop();
 */
package com.galsavio.gallery.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class ContentServer {

    static final String BASE = "http://gallery.example";
    static final String PIC_BASE = BASE + "/pic/";
    static final int PAGE_SIZE = 6;
    static final String[] CATEGORIES = {"Landscape", "Portrait", "Street"};
    static final String[] CAMERAS = {"Canon EOS 5D", "Nikon D750", "Sony A7 III", "Fujifilm X-T3"};
    static final String[] APERTURES = {"1.8", "2.8", "4", "5.6", "8"};

    /** A photo: id, aspect w:h and whether it has Exif. */
    record Photo(String id, int w, int h, boolean exif) {}

    /** A photo group; its first photo is its cover, the feed item. */
    record Group(int id, String title, int cid, int date, int hot, List<Photo> photos) {}

    /** Photo ids are group id followed by 1..n; "3:4e" is a 3:4 photo with Exif. */
    static Group g(int id, String title, int cid, int date, int hot, String photos) {
        List<Photo> list = new ArrayList<>();
        String[] specs = photos.split(" ");
        for (int k = 0; k < specs.length; k++) {
            String[] wh = specs[k].replace("e", "").split(":");
            list.add(new Photo(id + "" + (k + 1), Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), specs[k].endsWith("e")));
        }
        return new Group(id, title, cid, date, hot, list);
    }

    static final List<Group> GROUPS = List.of(
            g(1, "Morning Lake", 1, 20240301, 58, "3:4e 4:3 1:1e"),
            g(2, "City Lights", 3, 20240312, 91, "4:3 3:4e"),
            g(3, "Old Harbour", 1, 20240305, 23, "4:3e 4:3 3:4 1:1e"),
            g(4, "Quiet Portrait", 2, 20240320, 77, "3:4e 3:4"),
            g(5, "Desert Road", 1, 20240310, 64, "4:3 1:1e 3:4"),
            g(6, "Market Day", 3, 20240302, 12, "1:1 4:3e"),
            g(7, "Window Light", 2, 20240318, 85, "3:4 3:4e 4:3 1:1"),
            g(8, "Pine Forest", 1, 20240315, 40, "3:4e 4:3e"),
            g(9, "Rainy Street", 3, 20240322, 99, "4:3 3:4 1:1e"),
            g(10, "Grandmother", 2, 20240307, 31, "3:4 4:3"),
            g(11, "Snow Ridge", 1, 20240325, 70, "4:3e 3:4 1:1"),
            g(12, "Night Tram", 3, 20240309, 46, "3:4e 4:3"),
            g(13, "Studio Smile", 2, 20240314, 52, "1:1e 3:4 4:3 3:4e"),
            g(14, "Coastline", 1, 20240328, 88, "4:3 4:3e"),
            g(15, "Sea Fog", 1, 20240304, 15, "3:4 1:1 4:3e"),
            g(16, "Twin Sisters", 2, 20240316, 67, "3:4e 4:3"));

    static final Map<String, Photo> PHOTOS = GROUPS.stream().flatMap(g -> g.photos().stream())
            .collect(Collectors.toMap(Photo::id, p -> p));

    private static final Map<Integer, ContentServer> RUNNING = new HashMap<>();
    private static final Pattern PIC = Pattern.compile("/pic/(.+)_(\\d{1,9})\\.jpg");

    private final int mPort;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Map<String, AtomicInteger> mLikes = new ConcurrentHashMap<>();
    private final Queue<String> mRequests = new ConcurrentLinkedQueue<>();
    private volatile int mCategoryVersion = 2;

    private ContentServer(int port) throws IOException {
        mPort = port;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ContentServer-" + port);
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a server on 127.0.0.1:port, or returns the one this class already runs there. */
    public static synchronized ContentServer start(int port) {
        ContentServer server = RUNNING.get(port);
        if (server == null) {
            try {
                server = new ContentServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start ContentServer on port " + port, e);
            }
            RUNNING.put(port, server);
        }
        return server;
    }

    public void stop() {
        synchronized (ContentServer.class) {
            RUNNING.remove(mPort);
        }
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** How many times /m/likeit was called for this photo id. */
    public int likes(String photoId) {
        return mLikes.getOrDefault(photoId, new AtomicInteger()).get();
    }

    /** The server's category list version (default 2). */
    public void setCategoryVersion(int v) {
        mCategoryVersion = v;
    }

    /** Requests so far whose path, plus "?query" when there is one, starts with the prefix. */
    public int requests(String pathPrefix) {
        return (int) mRequests.stream().filter(r -> r.startsWith(pathPrefix)).count();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("ContentServer listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            mRequests.add(query == null ? path : path + "?" + query);
            Map<String, String> q = params(query);
            Group group;
            Photo photo;
            Matcher pic = PIC.matcher(path);
            if (path.equals("/m/")) {
                send(ex, 200, "application/json", feed(q));
            } else if (path.equals("/m/group") && (group = group(q.get("id"))) != null) {
                StringJoiner posts = new StringJoiner(",", "[", "]");
                for (Photo p : group.photos()) {
                    posts.add("{\"id\":" + s(p.id()) + ",\"pic\":" + s(p.id() + "_800.jpg") + ",\"exif\":" + p.exif() + "}");
                }
                send(ex, 200, "application/json", "{\"picBaseUrl\":" + s(PIC_BASE) + ",\"webUrl\":"
                        + s(BASE + "/m/share?id=" + group.id()) + ",\"posts\":" + posts + "}");
            } else if (path.equals("/m/bbsexif")) {
                photo = PHOTOS.get(q.get("id"));
                send(ex, 200, photo != null && photo.exif() ? "application/json" : "text/plain",
                        photo != null && photo.exif() ? exif(photo) : "none");
            } else if (path.equals("/m/likeit") && q.get("id") != null) {
                int count = mLikes.computeIfAbsent(q.get("id"), k -> new AtomicInteger()).incrementAndGet();
                send(ex, 200, "application/json", "{\"id\":" + s(q.get("id")) + ",\"count\":" + count + "}");
            } else if (path.equals("/m/class")) {
                boolean old = intParam(q, "v", 0) < mCategoryVersion;
                send(ex, 200, old ? "application/json" : "text/plain", old ? categories() : "current");
            } else if (path.equals("/m/yslist")) {
                send(ex, 200, "text/html", html("Photo games",
                        "<a href=\"" + BASE + "/m/game?id=1\">Guess the lens</a>\n"
                        + "<a href=\"" + BASE + "/m/game?id=2\">Spot the colour</a>\n"
                        + "<a href=\"" + BASE + "/m/game?id=3&share=1\">Share your best shot</a>"));
            } else if (path.equals("/m/game") && intParam(q, "id", 0) >= 1 && intParam(q, "id", 0) <= 3) {
                send(ex, 200, "text/html", html("Photo game " + q.get("id"), "<p>Game " + q.get("id") + "</p>"));
            } else if (path.equals("/m/share") && (group = group(q.get("id"))) != null) {
                send(ex, 200, "text/html", html(group.title(), "<p>" + group.photos().size() + " photos</p>"));
            } else if (pic.matches()) {
                sendBytes(ex, 200, "image/jpeg", jpeg(pic.group(1), Integer.parseInt(pic.group(2))));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } finally {
            ex.close();
        }
    }

    private String feed(Map<String, String> q) {
        int cid = intParam(q, "cid", 0);
        List<Group> list = latest(cid);
        if ("hot".equals(q.get("sort"))) {
            list.sort(Comparator.comparingInt(Group::hot).reversed());
        }
        int width = "1".equals(q.get("wifi")) ? 800 : 480;
        int from = (Math.max(intParam(q, "page", 1), 1) - 1) * PAGE_SIZE;
        StringJoiner items = new StringJoiner(",", "[", "]");
        for (int i = from; i < Math.min(from + PAGE_SIZE, list.size()); i++) {
            Group group = list.get(i);
            Photo cover = group.photos().get(0);
            items.add("{\"photoid\":" + s(cover.id()) + ",\"title\":" + s(group.title()) + ",\"url\":"
                    + s(BASE + "/m/group?id=" + group.id()) + ",\"pic\":" + s(cover.id() + "_" + width + ".jpg")
                    + ",\"width\":" + width + ",\"height\":" + width * cover.h() / cover.w() + ",\"exif\":" + cover.exif() + "}");
        }
        return "{\"picBaseUrl\":" + s(PIC_BASE) + ",\"items\":" + items + "}";
    }

    /** 2 to 4 pairs computed from the photo id number. */
    static String exif(Photo p) {
        int n = Integer.parseInt(p.id());
        String[][] pairs = {{"Camera", CAMERAS[n % 4]}, {"Focal length", (24 + n % 9 * 10) + "mm"},
                {"Aperture", "f/" + APERTURES[n % 5]}, {"ISO", String.valueOf(100 * (1 + n % 8))}};
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (int i = 0; i < 2 + n % 3; i++) {
            list.add("{\"k\":" + s(pairs[i][0]) + ",\"v\":" + s(pairs[i][1]) + "}");
        }
        return "{\"list\":" + list + "}";
    }

    /** Each category lists its 3 latest groups, each pointing at the category's feed. */
    private String categories() {
        StringJoiner cats = new StringJoiner(",", "[", "]");
        for (int c = 1; c <= CATEGORIES.length; c++) {
            List<Group> list = latest(c);
            StringJoiner items = new StringJoiner(",", "[", "]");
            for (Group group : list.subList(0, Math.min(3, list.size()))) {
                items.add("{\"title\":" + s(group.title()) + ",\"url\":" + s(BASE + "/m/?cid=" + c)
                        + ",\"pic\":" + s(PIC_BASE + group.photos().get(0).id() + "_240.jpg") + "}");
            }
            cats.add("{\"title\":" + s(CATEGORIES[c - 1]) + ",\"list\":" + items + "}");
        }
        return "{\"v\":" + mCategoryVersion + ",\"list\":" + cats + "}";
    }

    /** W pixels wide (16..1600), the photo's aspect (3:4 for unknown names), colour from the name. */
    static byte[] jpeg(String name, int width) throws IOException {
        int w = Math.max(16, Math.min(1600, width));
        Photo p = PHOTOS.get(name);
        int h = p == null ? w * 4 / 3 : w * p.h() / p.w();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), name.hashCode() & 0x7f7f7f | 0x404040);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** The groups of category cid (all for 0), latest first. */
    static List<Group> latest(int cid) {
        return GROUPS.stream().filter(g -> cid == 0 || g.cid() == cid)
                .sorted(Comparator.comparingInt(Group::date).reversed()).collect(Collectors.toList());
    }

    static Group group(String id) {
        return GROUPS.stream().filter(g -> String.valueOf(g.id()).equals(id)).findFirst().orElse(null);
    }

    static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static int intParam(Map<String, String> q, String key, int def) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
                + title + "</h1>\n" + body + "\n</body></html>\n";
    }

    /** A JSON string literal (the data holds no control characters). */
    static String s(String v) {
        return "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        sendBytes(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
