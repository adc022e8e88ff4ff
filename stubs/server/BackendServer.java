// Stand-in for the app's own backend: the version file, person info, and (as later parts need
// them) the other endpoints. The app's URLs stay as they are: pointAppAt() makes this server the
// JVM's HTTP proxy, so it receives "GET http://service.example/..." and answers by path alone.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {
    private static HttpServer server;
    private static volatile String versionFile = "";
    /** The accounts' profiles, by session id. */
    private static final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();
    /** Test minutes left, by session id. */
    private static final Map<String, Integer> leftTimes = new ConcurrentHashMap<String, Integer>();

    private BackendServer() {
    }

    /** Starts the server on loopback once and returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        route(exchange);
                    } catch (JSONException e) {
                        send(exchange, 500, e.toString());
                    }
                }
            });
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** Sends the app's plain HTTP through this server. */
    public static void pointAppAt() throws IOException {
        int port = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The version file: installer address, online version code, minimum version code, notes. */
    public static void setVersion(String apkUrl, int onlineCode, int minCode, String notes) {
        versionFile = apkUrl + "\n\n" + onlineCode + "\n" + minCode + "\n\n\n\n" + notes + "\n";
    }

    /** Opens a session for an account; returns the session cookie the app keeps. */
    public static String addSession(String sessionId, String uin, String name, JSONArray projects,
            boolean authorized) throws JSONException {
        JSONObject profile = new JSONObject();
        profile.put("id", uin);
        profile.put("uin", uin);
        profile.put("name", name);
        profile.put("face_url", "");
        profile.put("project", projects);
        profile.put("is_auth", authorized);
        sessions.put(sessionId, profile);
        return "wetest_sessionid=" + sessionId + ";";
    }

    /** The test minutes an account has left. */
    public static void setLeftTime(String sessionId, int minutes) {
        leftTimes.put(sessionId, minutes);
    }

    public static void reset() {
        sessions.clear();
        leftTimes.clear();
        versionFile = "";
    }

    private static void route(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/apkAssistantVersion.txt")) {
            send(exchange, 200, versionFile);
        } else if (path.endsWith("/app_get_person_info")) {
            JSONObject profile = sessions.get(sessionOf(exchange.getRequestHeaders().getFirst("Cookie")));
            JSONObject answer = new JSONObject();
            if (profile != null) {
                answer.put("flag", 1);
                answer.put("ret", profile);
            } else {
                answer.put("flag", 0);
                answer.put("msg", "not logged in");
            }
            send(exchange, 200, answer.toString());
        } else if (path.endsWith("/app_get_cube_stock")) {
            Integer minutes = leftTimes.get(sessionOf(exchange.getRequestHeaders().getFirst("Cookie")));
            JSONObject answer = new JSONObject();
            answer.put("flag", minutes != null ? 1 : 0);
            answer.put("num", minutes != null ? minutes : 0);
            send(exchange, 200, answer.toString());
        } else if ("addr.example".equals(exchange.getRequestURI().getHost())) {
            // The IP-lookup page: the caller's address, where the app's parser looks for it.
            send(exchange, 200, "<p id=\"search_show\"><span class=\"red\">"
                    + exchange.getRemoteAddress().getAddress().getHostAddress() + "<input border=\"0\"></p>");
        } else {
            send(exchange, 404, "no such page: " + path);
        }
    }

    /** The wetest_sessionid value of a Cookie header, or "". */
    static String sessionOf(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("wetest_sessionid")) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
