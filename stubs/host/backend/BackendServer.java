// A stand-in for the app's backend and for Google's Directions web service, which can't be had here: one HTTPS server
// on 127.0.0.1:443 for every host of stubs/hosts, answering /api/<name> (Backend), /maps/api/directions/json and the
// images that the answers point at (/images/<name>.png or .svg).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static backend.Backend.map;

public class BackendServer {

    /** What a driver's device does to a booking. */
    public interface Device {
        void driver(String bookingId, String status);

        /** Test control: /api/<name> answers this body (null: drops the connection unanswered) until healed. */
        void fail(String name, String reply);

        /** Test control: /api/<name> answers only after this wait, until healed. */
        void hold(String name, long millis);

        void heal(String name);

        /** The form of the last request that /api/<name> answered. */
        Map<String, String> request(String name);
    }

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final double DIRECTIONS_SPEED_KMH = 30;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static BackendServer server;

    private final MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
    private final ObjectName name;

    private BackendServer() throws JMException {
        name = new ObjectName("backend:type=BackendServer");
    }

    /**
     * Starts the server once per JVM. The running Backend is registered as a platform MBean, so that a class loader that
     * loads this class again (each Robolectric sandbox has its own) reaches the same server instead of starting another.
     */
    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                BackendServer starting = new BackendServer();
                synchronized (starting.beans) {
                    if (!starting.beans.isRegistered(starting.name)) {
                        Backend backend = new Backend(System.getProperty("stubs.data"));
                        serve(backend);
                        starting.beans.registerMBean(new StandardMBean(backend, Device.class), starting.name);
                    }
                }
                server = starting;
            } catch (Exception e) {
                throw new IllegalStateException("The backend replacement did not start", e);
            }
        }
        return server;
    }

    /** A driver's device moving a booking on: "accept", "start", "end" (each from the one before). */
    public void driver(String bookingId, String status) {
        invoke("driver", new Object[]{bookingId, status}, String.class, String.class);
    }

    public void fail(String api, String reply) {
        invoke("fail", new Object[]{api, reply}, String.class, String.class);
    }

    public void hold(String api, long millis) {
        invoke("hold", new Object[]{api, millis}, String.class, long.class);
    }

    public void heal(String api) {
        invoke("heal", new Object[]{api}, String.class);
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> request(String api) {
        return (Map<String, String>) invoke("request", new Object[]{api}, String.class);
    }

    private Object invoke(String operation, Object[] arguments, Class<?>... types) {
        String[] signature = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            signature[i] = types[i].getName();
        }
        try {
            return beans.invoke(name, operation, arguments, signature);
        } catch (RuntimeMBeanException e) {
            throw e.getTargetException();
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(Backend backend) throws Exception {
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> answer(backend, exchange));
        https.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        https.start();
    }

    private static void answer(Backend backend, HttpExchange exchange) throws IOException {
        int code = 200;
        Object reply;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> form = new HashMap<>();
            query(uri.getRawQuery(), form);
            body(exchange, form);
            String api = path.startsWith("/api/") ? path.substring("/api/".length()) : "";
            Thread.sleep(backend.held(api));
            if (backend.failing(api)) {
                String fault = backend.fault(api);
                if (fault == null) {
                    exchange.close();
                } else {
                    send(exchange, code, "text/html; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.startsWith("/images/")) {
                image(exchange, path.substring("/images/".length()));
                return;
            }
            reply = path.equals("/maps/api/directions/json") ? directions(form)
                    : path.startsWith("/api/") ? backend.answer(api, form) : null;
            if (reply == null) {
                code = 404;
                reply = map("error", "true", "message", "No such page: " + path);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        } catch (RuntimeException e) {
            code = 500;
            reply = map("error", "true", "message", e.toString());
        }
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void query(String query, Map<String, String> form) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            form.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
    }

    /** The text parts of a multipart/form-data body (and of a url-encoded one). */
    private static void body(HttpExchange exchange, Map<String, String> form) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // Read as ISO-8859-1 (one char a byte) to cut at the boundaries; each name and value is then decoded as UTF-8.
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (type == null || text.isEmpty()) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            query(text, form);
            return;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            return;
        }
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find() && part.endsWith("\r\n")) {
                form.put(utf8(name.group(1)), utf8(part.substring(head + 4, part.length() - 2)));
            }
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** A small picture for any name: a car drawn in SVG, or a PNG of one colour; both coloured by the name. */
    private static void image(HttpExchange exchange, String file) throws IOException {
        Color color = Color.getHSBColor((file.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        if (file.endsWith(".svg")) {
            String svg = String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"48\" viewBox=\"0 0 48 48\">"
                    + "<rect x=\"4\" y=\"18\" width=\"40\" height=\"16\" rx=\"5\" fill=\"#%06x\"/><rect x=\"12\" y=\"10\" width=\"22\" height=\"12\" rx=\"4\" fill=\"#%06x\"/>"
                    + "<circle cx=\"14\" cy=\"36\" r=\"5\" fill=\"#333\"/><circle cx=\"34\" cy=\"36\" r=\"5\" fill=\"#333\"/></svg>",
                    color.getRGB() & 0xffffff, color.getRGB() & 0xffffff);
            send(exchange, 200, "image/svg+xml", svg.getBytes(StandardCharsets.UTF_8));
        } else if (file.endsWith(".png")) {
            BufferedImage picture = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    picture.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            send(exchange, 404, "text/plain", ("No image " + file).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Google's Directions answer for an L-shaped route: along the meridian to the destination's latitude, then east or west. */
    private static Object directions(Map<String, String> query) {
        // Only "lat,lng" pairs are read here, unlike Google's Directions API, which also accepts
        // addresses and place IDs. A value with no comma gets INVALID_REQUEST, and one whose two
        // parts are not numbers throws NumberFormatException, which answer turns into a 500. Every
        // other parameter, the API key included, is ignored, so travel_mode is always DRIVING.
        String[] origin = query.getOrDefault("origin", "").split(","), destination = query.getOrDefault("destination", "").split(",");
        if (origin.length != 2 || destination.length != 2) {
            return map("status", "INVALID_REQUEST", "error_message", "origin and destination must be lat,lng", "routes", new ArrayList<>());
        }
        double[] from = {Double.parseDouble(origin[0].trim()), Double.parseDouble(origin[1].trim())};
        double[] to = {Double.parseDouble(destination[0].trim()), Double.parseDouble(destination[1].trim())};
        // The route is always two straight steps through a corner at the destination's latitude
        // and the origin's longitude, not a road route as Google gives. For example, from
        // 18.53,73.84 to 18.52,73.86 it runs via 18.52,73.84.
        double[][] path = {from, {to[0], from[1]}, to};
        List<Object> steps = new ArrayList<>();
        double meters = 0;
        for (int i = 1; i < path.length; i++) {
            double step = Backend.km(path[i - 1][0], path[i - 1][1], path[i][0], path[i][1]) * 1000;
            meters += step;
            steps.add(map("travel_mode", "DRIVING", "start_location", point(path[i - 1]), "end_location", point(path[i]),
                    "distance", distance(step), "duration", duration(step), "polyline", map("points", encode(path[i - 1], path[i]))));
        }
        Map<String, Object> leg = map("distance", distance(meters), "duration", duration(meters),
                "start_location", point(from), "end_location", point(to), "steps", steps);
        List<Object> legs = new ArrayList<>();
        legs.add(leg);
        List<Object> routes = new ArrayList<>();
        routes.add(map("summary", "", "legs", legs, "overview_polyline", map("points", encode(path))));
        return map("status", "OK", "geocoded_waypoints", new ArrayList<>(), "routes", routes);
    }

    private static Object point(double[] point) {
        return map("lat", point[0], "lng", point[1]);
    }

    private static Object distance(double meters) {
        return map("text", meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000), "value", Math.round(meters));
    }

    private static Object duration(double meters) {
        // Durations come from a fixed 30 km/h (about 8.33 m/s), not from road speeds or traffic.
        // For example, 1000 m gives 120 s, with the text "2 mins".
        long seconds = Math.round(meters / (DIRECTIONS_SPEED_KMH / 3.6));
        // The text is always plural and at least one minute, so 0 m reads "1 mins" and 75 minutes
        // reads "1 hours 15 mins", where Google writes "1 min" and "1 hour 15 mins".
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        return map("text", minutes < 60 ? minutes + " mins" : minutes / 60 + " hours " + minutes % 60 + " mins", "value", seconds);
    }

    /** Google's encoded polyline algorithm format. */
    private static String encode(double[]... points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }
}
