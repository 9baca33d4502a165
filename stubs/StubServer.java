/*
 * Stand-in for the servers the app calls (api.example, media.example, update.example,
 * updates.example), which can't be had here. One JDK HttpServer on port 80 of this machine;
 * stubs/hosts maps those names to it. It answers from the catalogue in stubs/courses.txt:
 *   POST /api/game/lists/     catid, typeid, month -> month_range, xueqi and that month's courses
 *   POST /api/game/trylists/  catid, typeid        -> the trial courses
 *   GET  /pictures/<id>.png   a small picture for each course
 *   POST /pad/book/game?L=N, /pad/book/amfagame?L=N -> the update's address when the latest
 *        version (system property stub.latest, default 2) is above N, else ""
 *   GET  /files/amfagame.apk  the update package, stubs/amfagame.apk
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class StubServer {
    private static final String HOST = "http://api.example";

    /** Starts the server unless one already listens on port 80 of this machine. */
    public static synchronized void start() throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException alreadyUp) {
            return;
        }
        server.createContext("/api/game/lists/", ex -> lists(ex, false));
        server.createContext("/api/game/trylists/", ex -> lists(ex, true));
        server.createContext("/pictures/", StubServer::picture);
        server.createContext("/pad/book/", StubServer::update);
        server.createContext("/files/amfagame.apk",
                ex -> send(ex, "application/vnd.android.package-archive",
                        Files.readAllBytes(Paths.get("stubs/amfagame.apk"))));
        server.start();
    }

    private static void lists(HttpExchange ex, boolean trial) throws IOException {
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<String[]> courses = new ArrayList<>();
        List<String> months = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/courses.txt"), StandardCharsets.UTF_8)) {
            String[] c = line.split("\t");
            if (line.startsWith("#") || c.length < 7 || !c[1].equals(form.get("catid"))
                    || !c[2].equals(form.get("typeid")) || (trial && !c[4].equals("1"))) {
                continue;
            }
            courses.add(c);
            if (!months.contains(c[3])) {
                months.add(c[3]);
            }
        }
        String month = form.get("month");
        if (month == null && !months.isEmpty()) {
            month = months.get(months.size() - 1);
        }
        StringBuilder list = new StringBuilder();
        for (String[] c : courses) {
            if (!trial && !c[3].equals(month)) {
                continue;
            }
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(c[0])
                    .append(",\"title\":").append(quote(c[5]))
                    .append(",\"url\":").append(quote(HOST + "/uploads/" + c[6]))
                    .append(",\"src\":").append(quote(HOST + "/pictures/" + c[0] + ".png"))
                    .append(",\"type_id\":").append(c[2]).append(",\"cat_id\":").append(c[1])
                    .append(",\"paging_id\":1,\"stage_id\":1,\"content\":").append(quote(c[5]))
                    .append(",\"order_id\":").append(c[0]).append(",\"status\":1}");
        }
        StringBuilder range = new StringBuilder();
        for (String m : months) {
            range.append(range.length() == 0 ? "" : ",").append(quote(m));
        }
        String data = trial ? "{\"list\":[" + list + "]}"
                : "{\"month_range\":[" + range + "],\"xueqi\":\"上学期\",\"list\":[" + list + "]}";
        sendJson(ex, "{\"data\":{\"data\":" + data + "}}");
    }

    private static void picture(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pictures/".length()).replace(".png", "");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((Integer.parseInt(name) % 12) / 12f, 0.5f, 0.9f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, "image/png", png.toByteArray());
    }

    private static void update(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        int asked = Integer.parseInt(form(query == null ? "" : query).getOrDefault("L", "0"));
        int latest = Integer.getInteger("stub.latest", 2);
        String url = latest > asked ? "http://update.example/files/amfagame.apk" : "";
        sendJson(ex, "{\"result\":{\"url\":" + quote(url) + "}}");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
