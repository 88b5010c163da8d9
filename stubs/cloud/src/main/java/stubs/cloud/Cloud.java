// Stand-in for the vendor's cloud (every *.example host the app names, port 80, and update.example:8080)
// and WeChat's device API (https://api.weixin.qq.com/device/...): one in-memory server on 127.0.0.1.
package stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

public final class Cloud {
    private static final String FILES = "http://files.apkstore.example";
    private static final String UPDATE = "http://update.example:8080/skymms/tv/apk/";
    private static final Random RND = new Random();
    private static boolean started;
    private static int nextId = 1, nextUid = 10001, nextHid = 1;
    private static String imageVersion = "2015-01-01";
    private static byte[] splash;
    private static final Map<String, List<Map<String, Object>>> pictures = new HashMap<>(), videos = new HashMap<>(),
            texts = new HashMap<>();
    private static final Map<String, byte[]> pngs = new HashMap<>();
    private static final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private static final Map<String, String> bindCodes = new HashMap<>(), userIds = new HashMap<>(),
            pushIds = new LinkedHashMap<>(), tickets = new HashMap<>();
    private static final Set<String> tokens = new HashSet<>(), authorized = new LinkedHashSet<>();
    private static final List<Map<String, String>> epg = new ArrayList<>(), history = new ArrayList<>();
    private static final Map<String, Map<String, Object>> updates = new LinkedHashMap<>();
    private static final List<Map<String, Object>> media = new ArrayList<>();

    static {
        setUpdate("common", "1.0", 1, 1, "");
        addMedia("1001", "流浪地球", "dy", 1);
        addMedia("1002", "快乐大本营", "zy", 3);
        addMedia("1003", "西游记", "dsj", 5);
        addMedia("1004", "地球脉动", "jlp", 2);
    }

    private Cloud() {
    }

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        Thread.currentThread().join();
    }

    /** Starts the listeners on 127.0.0.1:80, :8080 and :443 (HTTPS) once; their threads are daemons. */
    public static synchronized void startOnce() {
        if (started) return;
        try {
            start(80, 8080, 443);
        } catch (Exception e) {
            throw new IllegalStateException("cloud stand-in did not start", e);
        }
        started = true;
    }

    static void start(int http, int update, int https) throws Exception {
        char[] pw = System.getProperty("cloud.keystore.password", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("cloud.keystore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", https), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        List<HttpServer> all = List.of(HttpServer.create(new InetSocketAddress("127.0.0.1", http), 0),
                HttpServer.create(new InetSocketAddress("127.0.0.1", update), 0), tls);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud");
            t.setDaemon(true);
            return t;
        });
        // The servers' dispatcher threads take their daemon flag from the thread that starts them.
        Thread starter = new Thread(() -> all.forEach(s -> {
            s.createContext("/", Cloud::handle);
            s.setExecutor(pool);
            s.start();
        }));
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    // ---- Java API for tests and the start ----

    public static synchronized String addPicture(String mac, String nickname) {
        String id = String.valueOf(nextId++);
        pngs.put(id, png(id.hashCode() * 0x9E3779B1));
        return item(pictures, mac, map("recommendId", id, "pic", FILES + "/pics/" + id + ".png",
                "nickname", nickname, "headimgurl", "", "recommendDate", now()));
    }

    /** userType: "1" or "child", "2" or "old". */
    public static synchronized String addVideo(String mac, String userType, String title, String url) {
        String ut = "child".equals(userType) ? "1" : "old".equals(userType) ? "2" : userType;
        return item(videos, mac, map("recommendId", String.valueOf(nextId++), "title", title, "url", url,
                "userType", ut, "nickname", "", "recommendDate", now()));
    }

    public static synchronized String addText(String mac, String msg) {
        return item(texts, mac, map("recommendId", String.valueOf(nextId++), "msg", msg, "nickname", "",
                "recommendDate", now()));
    }

    public static synchronized List<Map<String, Object>> getPictures(String mac) {
        return copy(list(pictures, mac));
    }

    public static synchronized List<Map<String, Object>> getVideos(String mac) {
        return copy(list(videos, mac));
    }

    public static synchronized List<Map<String, Object>> getTexts(String mac) {
        return copy(list(texts, mac));
    }

    public static synchronized List<Map<String, String>> getEpgEntries() {
        return copy(epg);
    }

    public static synchronized List<Map<String, String>> getPlayHistory() {
        return copy(history);
    }

    /** tv_id (mac) to push id. */
    public static synchronized Map<String, String> getPushIds() {
        return new LinkedHashMap<>(pushIds);
    }

    /** devID to the parameters of its last registration. */
    public static synchronized Map<String, Map<String, String>> getRegisteredDevices() {
        Map<String, Map<String, String>> m = new LinkedHashMap<>();
        devices.forEach((k, v) -> m.put(k, new LinkedHashMap<>(v)));
        return m;
    }

    public static synchronized Set<String> getAuthorizedDevices() {
        return new LinkedHashSet<>(authorized);
    }

    /** The bind code given to this mac (the part before ':'), or null. */
    public static synchronized String getBindCode(String mac) {
        String c = bindCodes.get(norm(mac));
        return c == null ? null : c.split(":")[0];
    }

    public static synchronized void setImageVersion(String version) {
        imageVersion = version;
    }

    /** Version entry of the update JSON for a platform (Build.DEVICE) or "common". */
    public static synchronized void setUpdate(String platform, String vername, int vercode, int minvercode,
            String description) {
        String apk = "MicroMsgTVService-" + vercode + ".apk";
        updates.put(platform, map("vername", vername, "vercode", vercode, "minvercode", minvercode,
                "apkurl", UPDATE + apk, "apkname", apk, "appname", "MicroMsgTVService", "description", description));
    }

    // ---- HTTP ----

    private static void handle(HttpExchange x) throws IOException {
        String m = x.getRequestMethod(), path = x.getRequestURI().getPath();
        System.out.println("[cloud] " + m + " " + x.getRequestURI());
        Map<String, String> q = parse(x.getRequestURI().getRawQuery());
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) q.putAll(parse(body));
        Object r;
        try {
            synchronized (Cloud.class) {
                r = route(m, path, q, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = null;
        }
        String type = "application/json; charset=UTF-8";
        byte[] out;
        if (r == null) {
            out = "not found".getBytes();
            type = "text/plain";
        } else if (r instanceof byte[]) {
            out = (byte[]) r;
            type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        } else if (path.endsWith("/apk/version")) {
            out = json(r).getBytes(Charset.forName("GB2312"));
            type = "application/json; charset=GB2312";
        } else if (r instanceof String) {
            out = ((String) r).getBytes(StandardCharsets.UTF_8);
            type = path.endsWith(".html") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
        } else {
            out = json(r).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(r == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private static Object route(String m, String p, Map<String, String> q, String body) throws IOException {
        String mac = norm(q.get("mac"));
        if (m.equals("GET") && p.startsWith("/pics/") && p.endsWith(".png"))
            return pngs.get(p.substring(6, p.length() - 4));
        if (m.equals("GET") && p.startsWith(UPDATE.substring(UPDATE.indexOf("/sky"))) && p.endsWith(".apk")) {
            String name = p.substring(p.lastIndexOf('/') + 1);
            return updates.values().stream().anyMatch(u -> name.equals(u.get("apkname"))) ? apk(name) : null;
        }
        if (m.equals("GET") && p.startsWith("/SkyService/rest/media/")) {
            String id = p.substring(23);
            return media.stream().filter(i -> id.equals(i.get("id"))).collect(Collectors.toList());
        }
        if (m.equals("GET") && p.startsWith("/SkyService/rest/recommend/segment/")) {
            String cat = p.substring(35);
            for (Map<String, Object> i : media)
                if (i.get("id").equals(q.get("id")) && i.get("category").equals(cat))
                    return map("total", ((List<?>) i.get("list")).size(), "list", i.get("list"));
            return map("total", 0, "list", List.of());
        }
        switch (m + " " + p) {
        case "GET /Framework/tvos/index.php":
        case "POST /Framework/tvos/index.php": {
            String r = q.getOrDefault("_r", "");
            if (r.equals("res/deService/register")) {
                String dev = norm(q.get("devID"));
                if (dev.isEmpty()) return "0";
                return devices.put(dev, q) == null ? "1" : "2";
            }
            if (r.equals("res/wx/bindcode") && m.equals("POST") && !mac.isEmpty())
                return bindCodes.computeIfAbsent(mac,
                        k -> (10000000 + RND.nextInt(90000000)) + ":" + (1000 + RND.nextInt(9000)));
            if (r.equals("base/user/userAction/getAdminUserId") && !mac.isEmpty())
                return "\"" + userIds.computeIfAbsent(mac, k -> String.valueOf(nextUid++)) + "\"";
            return null;
        }
        case "GET /tvpai/getAccessToken": {
            String t = UUID.randomUUID().toString().replace("-", "");
            // Tokens added here are never removed, so each one is accepted by the /device/ routes
            // for as long as this process runs, whereas a WeChat access token stops being accepted
            // once its limited lifetime runs out.
            tokens.add(t);
            return t;
        }
        case "GET /device/get_stat":
            if (!tokens.contains(q.get("access_token"))) return badToken();
            return map("errcode", 0, "errmsg", "ok", "status", authorized.contains(q.get("device_id")) ? 1 : 0);
        case "POST /device/authorize_device": {
            if (!tokens.contains(q.get("access_token"))) return badToken();
            List<Object> resp = new ArrayList<>();
            for (String id : all("\"id\"\\s*:\\s*\"([^\"]*)\"", body)) {
                authorized.add(id);
                resp.add(map("base_info", map("device_type", "", "device_id", id), "errcode", 0, "errmsg", "ok"));
            }
            return map("resp", resp);
        }
        case "POST /device/create_qrcode": {
            if (!tokens.contains(q.get("access_token"))) return badToken();
            List<Object> codes = new ArrayList<>();
            for (String id : all("\"([^\"]*)\"", String.join(",", all("\"device_id_list\"\\s*:\\s*\\[([^\\]]*)\\]", body))))
                if (authorized.contains(id))
                    codes.add(map("device_id", id, "ticket", tickets.computeIfAbsent(id,
                            k -> "http://we.qq.com/d/" + UUID.randomUUID().toString().replace("-", ""))));
            return map("errcode", 0, "errmsg", "ok", "device_num", codes.size(), "code_list", codes);
        }
        case "GET /tvpaiservice/rest/wx/getWxRecommendList": {
            String t = q.getOrDefault("recommendType", ""), ut = q.getOrDefault("userType", "");
            Map<String, List<Map<String, Object>>> src = t.equals("1") ? videos : t.equals("2") ? pictures
                    : t.equals("3") ? texts : null;
            if (src == null) return null;
            List<Map<String, Object>> l = list(src, mac).stream()
                    .filter(i -> ut.isEmpty() || !t.equals("1") || ut.equals(i.get("userType")))
                    .collect(Collectors.toList());
            return map("total", l.size(), "list", page(l, num(q.get("page"), 1), num(q.get("pagesize"), 10)));
        }
        case "GET /tvpaiservice/rest/wx/delWxRecommend": {
            List<Map<String, Object>> l = list(pictures, mac);
            String ids = q.getOrDefault("ids", "");
            if (ids.equals("all")) {
                l.clear();
                return code("0000");
            }
            Set<String> want = new HashSet<>(Arrays.asList(ids.split(",")));
            int before = l.size();
            l.removeIf(i -> want.contains(i.get("recommendId")));
            return code(before - l.size() == want.size() ? "0000" : "0001");
        }
        case "POST /tvpaiservice/rest/wx/addUserPlayEpg": {
            Map<String, String> e = new LinkedHashMap<>();
            for (String k : List.of("openid", "id", "room_id", "media_type", "mac", "weixinSource"))
                if (str(body, k) != null) e.put(k, str(body, k));
            epg.add(e);
            return code("0000");
        }
        case "GET /tvpaiservice/rest/wx/delUserPlayEpg":
            epg.removeIf(e -> Objects.equals(e.get("openid"), q.get("openid")) && norm(e.get("mac")).equals(mac));
            return code("0000");
        case "POST /tvpaiservice/rest/wx/tvPushId": {
            String tv = str(body, "tv_id"), id = str(body, "push_id");
            if (tv == null || id == null) return code("0001");
            pushIds.put(norm(tv), id);
            return code("0000");
        }
        case "GET /history/add": {
            Map<String, String> h = new LinkedHashMap<>(q);
            int hid = nextHid++;
            h.put("hid", String.valueOf(hid));
            history.add(h);
            return map("hid", hid);
        }
        case "GET /nj_apk/image_version.properties":
            return "version=" + imageVersion + "\n";
        case "GET /nj_apk/splash.png":
            return splash == null ? splash = png(0x2a6fb0) : splash;
        case "GET /apk_index.html":
            return "<html><head><meta charset=\"utf-8\"><title>MicroMsg TV</title></head><body><h1>MicroMsg TV</h1></body></html>";
        case "GET /skymms/tv/apk/version":
            return updates;
        case "GET /SkyService/rest/search/keyword": {
            String k = q.getOrDefault("key", "").trim().toLowerCase(Locale.ROOT);
            List<Map<String, Object>> l = media.stream()
                    .filter(i -> ((String) i.get("name")).toLowerCase(Locale.ROOT).contains(k))
                    .collect(Collectors.toList());
            return map("total", String.valueOf(l.size()), "list", page(l, num(q.get("pageno"), 1), num(q.get("pagesize"), 10)));
        }
        case "GET /_stub/add": {
            String t = q.getOrDefault("type", ""), id = t.equals("image") ? addPicture(mac, q.getOrDefault("nickname", ""))
                    : t.equals("video") ? addVideo(mac, q.getOrDefault("userType", ""), q.get("title"), q.get("url"))
                    : t.equals("text") ? addText(mac, q.get("msg")) : null;
            if (id == null) return null;
            return (t.equals("image") ? pictures : t.equals("video") ? videos : texts).get(mac).get(0);
        }
        default:
            return null;
        }
    }

    // ---- helpers ----

    private static void addMedia(String id, String name, String category, int segments) {
        List<Map<String, Object>> segs = new ArrayList<>();
        for (int n = 1; n <= segments; n++)
            segs.add(map("id", id + "-" + n, "title", name + " " + n, "url",
                    "http://media-service.example/play/" + id + "/" + n + ".m3u8"));
        media.add(map("id", id, "name", name, "category", category, "list", segs));
    }

    private static String item(Map<String, List<Map<String, Object>>> src, String mac, Map<String, Object> item) {
        list(src, mac).add(0, item); // newest first
        return (String) item.get("recommendId");
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> src, String mac) {
        return src.computeIfAbsent(norm(mac), k -> new ArrayList<>());
    }

    private static <T> List<Map<String, T>> copy(List<Map<String, T>> l) {
        return l.stream().map(i -> (Map<String, T>) new LinkedHashMap<>(i)).collect(Collectors.toList());
    }

    /** Page n counted from 1. */
    private static <T> List<T> page(List<T> l, int n, int size) {
        int from = Math.max(0, (n - 1) * Math.max(size, 1));
        return from >= l.size() ? List.of() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private static Map<String, Object> code(String c) {
        return map("code", c);
    }

    private static Map<String, Object> badToken() {
        return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
    }

    private static String norm(String mac) {
        return mac == null ? "" : mac.replace(":", "").toLowerCase(Locale.ROOT);
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                if (!p[0].isEmpty()) m.put(dec(p[0]), p.length > 1 ? dec(p[1]) : "");
            }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A string field of a flat JSON body. */
    private static String str(String body, String key) {
        List<String> l = all("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"", body);
        return l.isEmpty() ? null : l.get(0).replace("\\\"", "\"");
    }

    private static List<String> all(String regex, String s) {
        List<String> l = new ArrayList<>();
        for (Matcher mt = Pattern.compile(regex).matcher(s); mt.find();) l.add(mt.group(1));
        return l;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(json(k.toString()) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((Collection<?>) o).forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    private static byte[] png(int rgb) {
        try {
            BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 36; y++)
                for (int x = 0; x < 64; x++) img.setRGB(x, y, x < y ? new Color(rgb).brighter().getRGB() : rgb);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(img, "png", b);
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An unsigned archive: the app's signature check must refuse it. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return b.toByteArray();
    }
}
