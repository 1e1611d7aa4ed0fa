/*
 * Stand-in for the app's backend and for the app store page. The code calls one backend under several host names
 * (www.app.example, www.aidapp.example, www.bft-server.example, www.server.example, visits.example, ... each with
 * /assaWeChatApp/<action>.do, photos fetched by path on those hosts) and reads the newest version from the store page
 * http://android.myapp.com/myapp/detail.htm. None can be reached here, so this server does that work from a JSON data
 * file and keeps its state in memory. It is reached as the JVM's HTTP and HTTPS proxy (start() sets the proxy system
 * properties), so the host name is ignored and the path decides; the HTTPS calls (CONNECT) are answered with a
 * certificate made at start that the JVM is told to trust (javax.net.ssl.trustStore*).
 *
 * Data file: {"upTime": "...", "store": {"version": "1.0", "apk": file name, by default bftnew_<version>_release.apk},
 *   "users": [{"phone", "name", "password", "active": true|false}],
 *   "households": [{PoorBasic keys v0 (household number), v1..v6, v8 (id card), v9, ..., d1, pic_path, sftp,
 *                   "helper": phone of the user who helps it}],
 *   "members": [{FamilyMember keys, v1 = the household's v0, v8 = id card, pic_path}],
 *   "visits": [{RecordBasic keys e, v6, b, c, d, f, t, latitude, longitude, poorId (household id card),
 *               regionalismCode, pkId, plus "helperPhone", "registerType", "random_number"}]}
 * Uploaded photos are files in uploads(); a photo's path is /assaWeChatApp/upload/<file name>.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** Every host the code calls over https. */
    private static final String[] HTTPS_HOSTS = {"www.bft-server.example", "www.app.example", "www.server.example",
            "visits.example"};
    private static final char[] PASS = "changeit".toCharArray();
    private static final String UPLOAD_PATH = "/assaWeChatApp/upload/";

    // The backend's message wording, as the app's own table EncodeUtils.LOGIN_MESSAGE / ACTIVATE_MESSAGE has it.
    private static final String WRONG_PASSWORD = "密码错误";
    private static final String NOT_ACTIVE = "用户未激活";
    private static final String ALREADY_ACTIVE = "该用户已经激活";
    private static final String ACTIVATED = "用户激活成功";
    private static final String UNKNOWN_USER = "未检测到该用户信息，请联系当地扶贫办";

    private static SSLContext ssl;   // made once a JVM, kept with its trust store in the system properties

    private final JSONObject data;
    private final File uploads;
    private final ServerSocket server;
    private volatile boolean stopped;
    /** Every request handled, as its path and form parameters, in order. */
    private final List<String> requests = new ArrayList<>();
    /** The paths of the requests that came in the clear (not through the https tunnel), in order. */
    private final List<String> plain = new ArrayList<>();

    private BackendServer(JSONObject data) throws IOException {
        this.data = data;
        this.uploads = Files.createTempDirectory("bft-uploads").toFile();
        this.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Loads the data file, listens on a free loopback port and makes it the JVM's HTTP and HTTPS proxy. */
    public static BackendServer start(File dataFile) throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        tls();
        final BackendServer s = new BackendServer(data);
        String port = String.valueOf(s.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        Thread accept = new Thread(() -> {
            while (!s.stopped) {
                try {
                    final Socket socket = s.server.accept();
                    Thread t = new Thread(() -> s.serve(socket), "backend-connection");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    if (!s.stopped) e.printStackTrace();
                }
            }
        }, "backend-accept");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    /** The live state (the data file's JSON as requests changed it). */
    public JSONObject data() {
        return data;
    }

    /** The requests handled so far: each is the path, a space and the form parameters as JSON. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<String> plain() {
        return new ArrayList<>(plain);
    }

    /** The folder that holds uploaded photos. */
    public File uploads() {
        return uploads;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Closes the port (the proxy properties stay, so calls now fail to connect) and deletes the upload folder. */
    public void stop() throws IOException {
        stopped = true;
        server.close();
        File[] files = uploads.listFiles();
        for (File f : files == null ? new File[0] : files) f.delete();
        uploads.delete();
    }

    // ---------------------------------------------------------------- TLS

    /** A key pair for the https hosts (keytool), and a trust store with its certificate that the JVM is told to use.
     *  The JVM trusts one certificate, so this class loaded again (another Robolectric sandbox) takes the same one. */
    private static synchronized SSLContext tls() throws Exception {
        if (ssl != null) return ssl;
        ssl = (SSLContext) System.getProperties().get("bft.tls");
        if (ssl != null) return ssl;
        File dir = Files.createTempDirectory("bft-tls").toFile();
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        dir.deleteOnExit();
        keys.deleteOnExit();
        trust.deleteOnExit();
        StringBuilder san = new StringBuilder();
        for (String host : HTTPS_HOSTS) san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "bft", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=bft", "-ext", san.toString(),
                "-validity", "30", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", new String(PASS)).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASS);
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("bft", keyStore.getCertificate("bft"));
        try (OutputStream o = new FileOutputStream(trust)) {
            trustStore.store(o, PASS);
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        System.getProperties().put("bft.tls", context);
        ssl = context;
        return ssl;
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Request {
        String method;
        String target;
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request a connection (Connection: close); a CONNECT is tunnelled into TLS and its inner request served. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            Request r = read(new BufferedInputStream(s.getInputStream()));
            if (r == null) return;
            if (r.method.equals("CONNECT")) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
                try (SSLSocket t = (SSLSocket) tls().getSocketFactory().createSocket(s, null, s.getPort(), true)) {
                    t.setUseClientMode(false);
                    r = read(new BufferedInputStream(t.getInputStream()));
                    if (r != null) write(t.getOutputStream(), answer(r));
                }
            } else {
                write(s.getOutputStream(), answer(r));
            }
        } catch (Exception e) {
            if (!stopped) e.printStackTrace();
        }
    }

    private static Request read(InputStream in) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) return null;
        String[] first = line.split(" ");
        Request r = new Request();
        r.method = first[0];
        r.target = first[1];
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int colon = h.indexOf(':');
            r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                body.write(in.readNBytes(n));
            }
            for (String t; (t = line(in)) != null && !t.isEmpty(); ) {
                // trailers
            }
        } else if (r.headers.containsKey("content-length")) {
            body.write(in.readNBytes(Integer.parseInt(r.headers.get("content-length"))));
        }
        r.body = body.toByteArray();
        return r;
    }

    /** A line without its CRLF, or null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, Reply reply) throws IOException {
        String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error")
                + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    /** Takes the path and the parameters (query, url-encoded form or multipart) and routes by the path. */
    private Reply answer(Request r) {
        String target = r.target.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        if (q >= 0) form(target.substring(q + 1), params);
        if (r.target.startsWith("http://")) {
            synchronized (this) {
                plain.add(path);
            }
        }
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(r.body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            multipart(r.body, type.replaceFirst(".*boundary=", "").replace("\"", ""), params, files);
        }
        try {
            return route(path, params, files);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            return new Reply(500, "application/json;charset=utf-8", fail("服务器异常: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void form(String text, Map<String, String> params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    /** multipart/form-data: parts with a filename go to files, the others (UTF-8 text) to params. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher m = NAME.matcher(head);
            if (!m.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(m.group(1), bytes);
            } else {
                params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- the backend's work

    private synchronized Reply route(String path, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        requests.add(path + " " + JSON.toJSONString(p));
        if (path.startsWith(UPLOAD_PATH)) {
            File f = new File(uploads, new File(path).getName());
            return f.isFile() ? new Reply(200, "image/jpeg", Files.readAllBytes(f.toPath())) : notFound();
        }
        if (path.endsWith(".apk")) {
            byte[] apk = new byte[4096];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
            return new Reply(200, "application/vnd.android.package-archive", apk);
        }
        if (path.endsWith("/detail.htm")) {
            JSONObject store = data.getJSONObject("store");
            String apk = store.getString("apk") != null ? store.getString("apk")
                    : "bftnew_" + store.getString("version") + "_release.apk";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>帮扶通</title></head><body>"
                    + "<a class=\"det-ins-btn\" href=\"#\" ex_url=\"http://android.myapp.com/myapp/apk/" + apk
                    + "\">安装</a></body></html>";
            return new Reply(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        String action = path.substring(path.lastIndexOf('/') + 1);
        if (action.equals("getUpdatePassword.do")) {
            return new Reply(200, "text/plain;charset=utf-8", changePassword(p).getBytes(StandardCharsets.UTF_8));
        }
        String json;
        switch (action) {
            case "getAnLoginController.do": json = login(p); break;
            case "getActivateController.do": json = activate(p); break;
            case "getUpdateTime.do": json = ok(new JSONObject().fluentPut("upTime", data.getString("upTime"))); break;
            case "getSavePoorController.do": json = households(p); break;
            case "getSaveFamily.do": json = ok(where("members", "v1", p.get("pkid"))); break;
            case "getCha_huController.do": json = search(p); break;
            case "getAddZfPhoto_2.do": json = visitPhoto(p, files.get("image")); break;
            case "getAddVisitController_2.do": json = addVisit(p); break;
            case "getSaveVisit.do": json = visits(p); break;
            case "getAddhuzhuPhoto.do": json = headPhoto(p, files.get("image")); break;
            default: return notFound();
        }
        return new Reply(200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String ok(Object payload) {
        return new JSONObject().fluentPut("success", 0).fluentPut("message", "").fluentPut("data", payload).toJSONString();
    }

    private static String fail(String message) {
        return new JSONObject().fluentPut("success", 1).fluentPut("message", message).fluentPut("data", "").toJSONString();
    }

    /** The array under key in the state (made empty when the data file has none). */
    private JSONArray list(String key) {
        if (data.getJSONArray(key) == null) data.put(key, new JSONArray());
        return data.getJSONArray(key);
    }

    private JSONArray where(String list, String key, String value) {
        JSONArray found = new JSONArray();
        for (Object o : list(list)) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) found.add(o);
        }
        return found;
    }

    private JSONObject user(String phone) {
        JSONArray users = where("users", "phone", phone);
        return users.isEmpty() ? null : users.getJSONObject(0);
    }

    private String login(Map<String, String> p) {
        JSONObject u = user(p.get("phone"));
        if (u == null) return fail(UNKNOWN_USER);
        if (!u.getBooleanValue("active")) return fail(NOT_ACTIVE);
        if (!u.getString("password").equals(p.get("password"))) return fail(WRONG_PASSWORD);
        return ok(new JSONObject().fluentPut("name", u.getString("name")));
    }

    private String activate(Map<String, String> p) {
        JSONObject u = user(p.get("phone"));
        if (u == null || !u.getString("name").equals(p.get("name")) || p.get("password") == null) return fail(UNKNOWN_USER);
        if (u.getBooleanValue("active")) return fail(ALREADY_ACTIVE);
        u.put("active", true);
        u.put("password", p.get("password"));
        return new JSONObject().fluentPut("success", 0).fluentPut("message", ACTIVATED).fluentPut("data", "").toJSONString();
    }

    /** "5" changed; "0" wrong old password; "1" no such active user (codes as in EncodeUtils.LOGIN_MESSAGE). */
    private String changePassword(Map<String, String> p) {
        JSONObject u = user(p.get("phone"));
        if (u == null || !u.getBooleanValue("active") || p.get("new_password") == null) return "1";
        if (!u.getString("password").equals(p.get("old_password"))) return "0";
        u.put("password", p.get("new_password"));
        return "5";
    }

    private String households(Map<String, String> p) {
        JSONObject u = user(p.get("phone"));
        if (u == null || !u.getString("name").equals(p.get("name"))) return fail(UNKNOWN_USER);
        return ok(where("households", "helper", u.getString("phone")));
    }

    /** By name (part of it), AAB004 (id card) or AAC001 (household number). */
    private String search(Map<String, String> p) {
        JSONArray found = new JSONArray();
        for (Object o : list("households")) {
            JSONObject h = (JSONObject) o;
            if ((p.get("name") != null && h.getString("v6") != null && h.getString("v6").contains(p.get("name")))
                    || (p.get("AAB004") != null && p.get("AAB004").equals(h.getString("v8")))
                    || (p.get("AAC001") != null && p.get("AAC001").equals(h.getString("v0")))) {
                found.add(h);
            }
        }
        return found.isEmpty() ? fail("没有匹配数据") : ok(found);
    }

    /** Stores the bytes as a file of the upload folder and returns its path. */
    private String keep(String name, byte[] bytes) throws IOException {
        String file = name.replaceAll("[^\\w.-]", "_") + ".jpg";
        Files.write(new File(uploads, file).toPath(), bytes);
        return UPLOAD_PATH + file;
    }

    /** A visit's photo: filed under its random_number (the file name starts with it). */
    private String visitPhoto(Map<String, String> p, byte[] image) throws IOException {
        String random = p.get("random_number");
        if (image == null || random == null || random.isEmpty()) return fail("照片上传失败");
        return ok(keep(random + "_" + p.getOrDefault("imgname", "photo"), image));
    }

    private static final List<String> VISIT_FIELDS = Arrays.asList("personal_name", "personal_phone", "household_name",
            "household_card", "record", "registerTime", "random_number", "zfType");

    /** A visit: its photos are those uploaded with its random_number; its address is the household's. */
    private String addVisit(Map<String, String> p) {
        for (String field : VISIT_FIELDS) {
            if (p.get(field) == null || p.get(field).isEmpty()) return fail("走访信息不完整: " + field);
        }
        String random = p.get("random_number");
        List<String> photos = new ArrayList<>();
        String[] names = uploads.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.startsWith(random + "_")) photos.add(UPLOAD_PATH + name);
        }
        photos.sort(null);
        String address = "";
        for (Object o : where("households", "v8", p.get("household_card"))) {
            JSONObject h = (JSONObject) o;
            address = h.getString("v2") + h.getString("v3") + h.getString("v4") + h.getString("v5");
        }
        JSONObject visit = new JSONObject()
                .fluentPut("pkId", list("visits").size() + 1)
                .fluentPut("e", p.get("personal_name"))
                .fluentPut("helperPhone", p.get("personal_phone"))
                .fluentPut("v6", p.get("household_name"))
                .fluentPut("poorId", p.get("household_card"))
                .fluentPut("b", p.get("registerTime"))
                .fluentPut("c", p.get("record"))
                .fluentPut("d", String.join(",", photos))
                .fluentPut("f", address)
                .fluentPut("t", Integer.parseInt(p.get("zfType")))
                .fluentPut("latitude", Double.parseDouble(p.getOrDefault("lat", "0")))
                .fluentPut("longitude", Double.parseDouble(p.getOrDefault("lng", "0")))
                .fluentPut("regionalismCode", p.get("AAR008"))
                .fluentPut("registerType", p.get("registerType"))
                .fluentPut("random_number", random);
        list("visits").add(visit);
        return ok(visit.getIntValue("pkId"));
    }

    /** A helper's visits (personal_phone) or a household's (household_name and household_cord). */
    private String visits(Map<String, String> p) {
        JSONArray found = new JSONArray();
        for (Object o : list("visits")) {
            JSONObject v = (JSONObject) o;
            boolean mine = p.get("personal_phone") != null && p.get("personal_phone").equals(v.getString("helperPhone"));
            boolean theirs = p.get("household_cord") != null && p.get("household_cord").equals(v.getString("poorId"))
                    && String.valueOf(p.get("household_name")).equals(v.getString("v6"));
            if (mine || theirs) found.add(v);
        }
        return ok(found);
    }

    /** A member's head photo (AAB001 = household number, household_card = the member's id card); type 4 is the householder. */
    private String headPhoto(Map<String, String> p, byte[] image) throws IOException {
        if (image == null) return fail("照片上传失败");
        List<JSONObject> members = new ArrayList<>();
        for (Object o : where("members", "v1", p.get("AAB001"))) {
            if (String.valueOf(p.get("household_card")).equals(((JSONObject) o).getString("v8"))) members.add((JSONObject) o);
        }
        if (members.isEmpty()) return fail("未找到该家庭成员");
        String path = keep("head_" + p.get("AAB001") + "_" + p.get("household_card") + "_" + p.getOrDefault("img", "head"), image);
        for (JSONObject m : members) m.put("pic_path", path);
        if ("4".equals(p.get("type"))) {
            for (Object o : where("households", "v0", p.get("AAB001"))) ((JSONObject) o).put("pic_path", path);
        }
        return ok(path);
    }
}
