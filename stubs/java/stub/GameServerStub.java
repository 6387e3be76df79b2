package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the game server, which can't be had here: a small server on the JDK's HTTP server,
 * on 127.0.0.1 and a free port. It answers the paths the app calls from a catalogue file
 * (stubs/catalogue.xml) and from what the app sends, in the XML the app's parsers read; it serves
 * stand-in game APKs that aapt builds (manifest-only, with the catalogue's package and version)
 * with Range requests, solid icons, and a plain "more games" page. It records every request.
 */
public class GameServerStub {

    /** One request as the server saw it. */
    public static class Request {
        public final String path;
        public final String query;
        public final String body;

        Request(String path, String query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " [" + body + "]");
        }
    }

    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    private final HttpServer server;
    private final Element catalogue;
    private final File apkDir;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Integer> statusByPath = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final Map<String, Long> delayByPath = Collections.synchronizedMap(new HashMap<String, Long>());

    private GameServerStub(File catalogueFile) throws Exception {
        catalogue = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(catalogueFile).getDocumentElement();
        apkDir = Files.createTempDirectory("stub-apks").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static GameServerStub start(File catalogueFile) throws Exception {
        return new GameServerStub(catalogueFile);
    }

    /** The server's address, such as http://127.0.0.1:41234. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The requests so far to one path. */
    public List<Request> requests(String path) {
        List<Request> result = new ArrayList<Request>();
        for (Request r : requests()) {
            if (r.path.equals(path)) {
                result.add(r);
            }
        }
        return result;
    }

    /** From now on the path answers with this HTTP status and no body. */
    public void answer(String path, int status) {
        statusByPath.put(path, status);
    }

    /** From now on the path answers only after this many milliseconds, as a slow network would. */
    public void delay(String path, long millis) {
        delayByPath.put(path, millis);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(new Request(path, query, body));
        try {
            Long delay = delayByPath.get(path);
            if (delay != null) {
                Thread.sleep(delay);
            }
            Integer status = statusByPath.get(path);
            if (status != null) {
                send(exchange, status, "text/plain", new byte[0]);
            } else if (path.equals("/register") || path.equals("/gamestat") || path.equals("/applist")) {
                send(exchange, 200, "text/xml", new byte[0]);
            } else if (path.equals("/gameupgrade")) {
                send(exchange, 200, "text/xml", xml(gameUpgrades(posted(body))));
            } else if (path.equals("/game")) {
                send(exchange, 200, "text/xml", xml(gameList()));
            } else if (path.equals("/upgrade/")) {
                send(exchange, 200, "text/xml", xml(clientUpgrade()));
            } else if (path.equals("/push")) {
                send(exchange, 200, "text/xml", xml(pushMessages()));
            } else if (path.equals("/download") && param(query, "URL") != null) {
                sendApk(exchange, URI.create(param(query, "URL")).getPath());
            } else if (path.startsWith("/apk/")) {
                sendApk(exchange, path);
            } else if (path.startsWith("/icon/")) {
                send(exchange, 200, "image/png", png(path.hashCode()));
            } else if (path.equals("/more")) {
                send(exchange, 200, "text/html; charset=utf-8", morePage().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The packages of a body such as "&PACKAGE=a.b#c.d". */
    private static Set<String> posted(String body) {
        int at = body.indexOf("PACKAGE=");
        Set<String> packages = new HashSet<String>();
        if (at >= 0 && body.length() > at + 8) {
            packages.addAll(Arrays.asList(body.substring(at + 8).split("#")));
        }
        return packages;
    }

    private List<Element> elements(String tag) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = catalogue.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private String apkUrl(String packageName, String version) {
        return baseUrl() + "/apk/" + packageName + (version == null ? "" : "-" + version) + ".apk";
    }

    private String gameUpgrades(Set<String> packages) {
        StringBuilder sb = new StringBuilder("<gameupgrades>");
        for (Element game : elements("game")) {
            String from = game.getAttribute("from");
            if (packages.contains(game.getAttribute("package")) && !from.isEmpty()
                    && isNewer(from, game.getAttribute("version"))) {
                sb.append("<gameupgrade>")
                        .append(field("type", game.getAttribute("upgradeType")))
                        .append(field("name", game.getAttribute("name")))
                        .append(field("package", game.getAttribute("package")))
                        .append(field("version", game.getAttribute("version")))
                        .append(field("url", apkUrl(game.getAttribute("package"), game.getAttribute("version"))))
                        .append(field("title", game.getAttribute("title")))
                        .append(field("desc", game.getAttribute("desc")))
                        .append("</gameupgrade>");
            }
        }
        return sb.append("</gameupgrades>").toString();
    }

    private String gameList() {
        StringBuilder sb = new StringBuilder("<games>");
        int sequence = 0;
        for (String tag : new String[] { "game", "app" }) {
            for (Element game : elements(tag)) {
                String packageName = game.getAttribute("package");
                sb.append('<').append(tag).append('>')
                        .append(field("type", game.getAttribute("type")))
                        .append(field("sequence", String.valueOf(++sequence)))
                        .append(field("name", game.getAttribute("name")))
                        .append(field("package", packageName))
                        .append(field("icon", baseUrl() + "/icon/" + packageName + ".png"))
                        .append(field("url", apkUrl(packageName, null)))
                        .append("</").append(tag).append('>');
            }
        }
        return sb.append("</games>").toString();
    }

    private String clientUpgrade() {
        StringBuilder sb = new StringBuilder("<upgrade>");
        for (Element client : elements("client")) {
            sb.append(field("type", client.getAttribute("type")))
                    .append(field("title", client.getAttribute("title")))
                    .append(field("desc", client.getAttribute("desc")))
                    .append(field("version", client.getAttribute("version")))
                    .append(field("versioncode", client.getAttribute("versioncode")))
                    .append(field("url", apkUrl(client.getAttribute("package"), client.getAttribute("version"))));
        }
        sb.append(field("dataExchangeInterval", catalogue.getAttribute("dataExchangeInterval")))
                .append(field("applistUploadInterval", catalogue.getAttribute("applistUploadInterval")))
                .append(field("getPushInterval", catalogue.getAttribute("pushInterval")))
                .append(field("weburl", baseUrl() + "/more"));
        for (String host : new String[] { "regist", "checkGamesUpdate", "getHotGames", "checkClientUpdate",
                "uploadStarts", "uploadAppList", "getPushMessage", "downloadServer" }) {
            sb.append(field("host_" + host, baseUrl()));
        }
        return sb.append("</upgrade>").toString();
    }

    private String pushMessages() {
        StringBuilder sb = new StringBuilder("<messages>");
        for (Element message : elements("message")) {
            String tag = message.getAttribute("kind") + "_message";
            String packageName = message.getAttribute("package");
            String url = message.getAttribute("url");
            sb.append('<').append(tag).append('>')
                    .append(field("id", message.getAttribute("id")))
                    .append(field("title", message.getAttribute("title")))
                    .append(field("body", message.getAttribute("body")))
                    .append(field("url", url.startsWith("/") ? baseUrl() + url : apkUrl(packageName, null)))
                    .append(field("icon", baseUrl() + "/icon/" + packageName + ".png"))
                    .append(field("package", packageName))
                    .append(field("name", message.getAttribute("name")))
                    .append(field("version", message.getAttribute("version")))
                    .append("</").append(tag).append('>');
        }
        return sb.append("</messages>").toString();
    }

    private String morePage() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><title>More games</title></head><body><h1>More games</h1><ul>");
        for (Element game : elements("game")) {
            sb.append("<li><a href=\"").append(apkUrl(game.getAttribute("package"), null)).append("\">")
                    .append(escape(game.getAttribute("name"))).append("</a></li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    private static String field(String name, String value) {
        return value.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] xml(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
    }

    /** A parameter of the query, decoded, as a web server reads it; null when it is missing. */
    public static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * Serves the APK that the URL's last segment names: "pkg.apk" at the catalogue's version,
     * "pkg-1.2.apk" at 1.2. A Range header "bytes=N-" gets the rest from N with 206.
     */
    private void sendApk(HttpExchange exchange, String url) throws Exception {
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (!name.endsWith(".apk")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        name = name.substring(0, name.length() - 4);
        int dash = name.indexOf('-');
        String packageName = dash < 0 ? name : name.substring(0, dash);
        Element entry = entry(packageName);
        if (entry == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String version = dash < 0 ? entry.getAttribute("version") : name.substring(dash + 1);
        String label = entry.hasAttribute("name") ? entry.getAttribute("name") : packageName;
        byte[] apk = Files.readAllBytes(buildApk(packageName, version, label).toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        // Only the open form "bytes=N-" gets a 206 partial answer here. A closed or suffix range
        // such as "bytes=0-99" or "bytes=-500" fails this test and gets the whole APK with 200.
        // HTTP's Range rules, which the Accept-Ranges header above advertises, also let a server
        // answer those forms with just the bytes asked for.
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            send(exchange, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, from, apk.length));
        } else {
            send(exchange, 200, "application/vnd.android.package-archive", apk);
        }
    }

    private Element entry(String packageName) {
        for (String tag : new String[] { "game", "app", "client", "message" }) {
            for (Element e : elements(tag)) {
                if (packageName.equals(e.getAttribute("package"))) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * A manifest-only APK that aapt builds: the label as its one string resource and a launcher
     * activity with no code, so an installed stand-in shows in the launcher like a game.
     */
    private synchronized File buildApk(String packageName, String version, String label) throws Exception {
        File apk = new File(apkDir, packageName + "-" + version + ".apk");
        if (apk.exists()) {
            return apk;
        }
        File src = new File(apkDir, packageName + "-" + version);
        File values = new File(src, "res/values");
        values.mkdirs();
        int code = 0;
        for (String part : version.split("\\.")) {
            code = code * 100 + Integer.parseInt(part);
        }
        Files.write(new File(src, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + packageName + "\" android:versionCode=\"" + code + "\" android:versionName=\"" + version + "\">"
                + "<application android:label=\"@string/app_name\"><activity android:name=\".Main\"><intent-filter>"
                + "<action android:name=\"android.intent.action.MAIN\" /><category android:name=\"android.intent.category.LAUNCHER\" />"
                + "</intent-filter></activity></application></manifest>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(values, "strings.xml").toPath(),
                ("<resources><string name=\"app_name\">" + escape(label) + "</string></resources>").getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", new File(src, "AndroidManifest.xml").getPath(),
                "-S", new File(src, "res").getPath(), "-I", FRAMEWORK_RES, "-F", apk.getPath()).redirectErrorStream(true).start();
        String output = new String(readAll(aapt.getInputStream()), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed: " + output);
        }
        return apk;
    }

    /** A 48 x 48 PNG of one colour taken from the seed. */
    private static byte[] png(int seed) throws IOException {
        int size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
        for (int y = 0; y < size; y++) {
            deflater.write(0);
            for (int x = 0; x < size; x++) {
                deflater.write(new byte[] { (byte) (seed >> 16), (byte) (seed >> 8), (byte) seed });
            }
        }
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** Dot-separated numbers compared left to right; "1.10" is newer than "1.2". */
    private static boolean isNewer(String current, String candidate) {
        String[] a = current.split("\\.");
        String[] b = candidate.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
