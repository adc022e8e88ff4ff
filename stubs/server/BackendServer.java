// Stand-in for the app's own backend: the version file, person info, chunked uploads, feedback,
// and (as later parts need them) the other endpoints. The app's URLs stay as they are:
// pointAppAt() makes this server the JVM's HTTP proxy, so it receives
// "GET http://service.example/..." (through a relay that gives a bare host its "/") and answers
// by path alone.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private static HttpServer server;
    private static int proxyPort;
    private static final Pattern BARE_HOST = Pattern.compile("^([A-Z]+ http://[^/ ?]+)( HTTP/1\\.[01]\r\n)$");
    private static volatile String versionFile = "";
    /** The accounts' profiles, by session id. */
    private static final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();
    /** Test minutes left, by session id. */
    private static final Map<String, Integer> leftTimes = new ConcurrentHashMap<String, Integer>();
    /** Sign-in tickets (an IT-login ckey, a QQ skey) and one-time codes, each to its session id. */
    private static final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** Uploaded chunks by their saved name; files put together from them, and their forms, by file name. */
    private static final Map<String, byte[]> chunks = new ConcurrentHashMap<String, byte[]>();
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private static final Map<String, Map<String, String>> uploadForms = new ConcurrentHashMap<String, Map<String, String>>();
    /** The feedback forms received. */
    private static final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<Map<String, String>>();

    /** The error records the app sent (uploadErrorRecord), each as its form fields. */
    private static final java.util.List<Map<String, String>> errorRecords =
            new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>();

    private BackendServer() {
    }

    public static java.util.List<Map<String, String>> errorRecords() {
        return errorRecords;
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
            proxyPort = relay(server.getAddress().getPort());
        }
        return proxyPort;
    }

    /**
     * The port the app is pointed at. Each connection is relayed to the HTTP server, and a request
     * line for a bare host ("GET http://addr.example HTTP/1.1", which the HTTP server answers with
     * 404 before any handler sees it) gets the path "/".
     */
    private static int relay(final int target) throws IOException {
        final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket app = listener.accept();
                        final Socket backend = new Socket(InetAddress.getLoopbackAddress(), target);
                        daemon(new Runnable() {
                            public void run() {
                                copy(app, backend, true);
                            }
                        });
                        daemon(new Runnable() {
                            public void run() {
                                copy(backend, app, false);
                            }
                        });
                    }
                } catch (IOException e) {
                    // the listener is closed
                }
            }
        });
        return listener.getLocalPort();
    }

    /** Copies line by line until either side closes; requests get the bare-host path mended. */
    private static void copy(Socket from, Socket to, boolean requests) {
        try {
            InputStream in = new BufferedInputStream(from.getInputStream());
            OutputStream out = to.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                line.write(b);
                if (b == '\n' || in.available() == 0) {
                    String text = line.toString("ISO-8859-1");
                    out.write((requests ? BARE_HOST.matcher(text).replaceFirst("$1/$2") : text).getBytes("ISO-8859-1"));
                    out.flush();
                    line.reset();
                }
            }
        } catch (IOException e) {
            // a side closed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "backend relay");
        thread.setDaemon(true);
        thread.start();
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

    /** A ticket a sign-in service handed out for the account of sessionId. */
    public static void addTicket(String ticket, String sessionId) {
        tickets.put(ticket, sessionId);
    }

    /** The file put together from the chunks of an upload, or null. */
    public static byte[] uploaded(String fileName) {
        return uploads.get(fileName);
    }

    /** The form sent with a finished upload (text fields), or null. */
    public static Map<String, String> uploadForm(String fileName) {
        return uploadForms.get(fileName);
    }

    public static List<Map<String, String>> feedbacks() {
        return feedbacks;
    }

    /** The installer body served at path: the path itself, repeated to some kilobytes. */
    public static String apk(String path) {
        StringBuilder body = new StringBuilder();
        while (body.length() < 20000) {
            body.append(path).append('\n');
        }
        return body.toString();
    }

    public static void reset() {
        sessions.clear();
        leftTimes.clear();
        tickets.clear();
        codes.clear();
        chunks.clear();
        uploads.clear();
        uploadForms.clear();
        feedbacks.clear();
        versionFile = "";
        errorRecords.clear();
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
        } else if (path.equals("/auth/itlogin") || path.equals("/auth/apptlogin")) {
            // the ticket's session, for a QQ ticket only with its own uin; then a one-time code
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            boolean qq = path.endsWith("apptlogin");
            String sessionId = tickets.get(cookieValue(cookie, qq ? "skey" : "ckey"));
            if (sessionId != null && (!qq || sessions.get(sessionId).getString("uin").equals(cookieValue(cookie, "uin")))) {
                String code = java.util.UUID.randomUUID().toString();
                codes.put(code, sessionId);
                exchange.getResponseHeaders().add("Location", "/auth/session?code=" + code);
                send(exchange, 302, "");
            } else {
                send(exchange, 200, new JSONObject().put("flag", 0).put("msg", "invalid ticket").toString());
            }
        } else if (path.equals("/auth/session")) {
            String sessionId = codes.remove(String.valueOf(exchange.getRequestURI().getQuery()).replace("code=", ""));
            if (sessionId != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "wetest_sessionid=" + sessionId + "; Path=/");
                exchange.getResponseHeaders().add("Location", "http://portal.example/");
                send(exchange, 302, "");
            } else {
                send(exchange, 200, new JSONObject().put("flag", 0).put("msg", "invalid code").toString());
            }
        } else if (path.endsWith("/Upload") || path.endsWith("/cube/Upload/userFeedBack")) {
            JSONObject answer = new JSONObject();
            Map<String, String> form = multipart(exchange);
            if (!sessions.containsKey(sessionOf(exchange.getRequestHeaders().getFirst("Cookie")))) {
                answer.put("flag", -1);
                answer.put("msg", "unAuth User");
            } else if (form == null) {
                answer.put("flag", 2);
                answer.put("msg", "multipart body without its end delimiter");
            } else if (path.endsWith("/userFeedBack")) {
                feedbacks.add(texts(form));
                answer.put("flag", 0);
            } else if (form.containsKey("file")) {
                // One chunk, saved as "<file>_<index>".
                chunks.put(form.get("file.filename"), form.get("file").getBytes("ISO-8859-1"));
                answer.put("flag", 0);
                answer.put("size", form.get("file").length());
            } else {
                // The closing post: put the file together from its chunks.
                String fileName = form.get("filename");
                int count = Integer.parseInt(form.get("filenum"));
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                for (int i = 0; i < count && answer.length() == 0; i++) {
                    byte[] chunk = chunks.get(fileName + "_" + i);
                    if (chunk == null) {
                        answer.put("flag", 1);
                        answer.put("msg", "missing chunk " + i);
                    } else {
                        file.write(chunk);
                    }
                }
                if (answer.length() == 0) {
                    uploads.put(fileName, file.toByteArray());
                    uploadForms.put(fileName, texts(form));
                    answer.put("flag", 0);
                    answer.put("size", file.size());
                }
            }
            send(exchange, 200, answer.toString());
        } else if (path.endsWith(".apk")) {
            send(exchange, 200, apk(path));
        } else if (path.endsWith("/uploadErrorRecord")) {
            Map<String, String> form = new java.util.LinkedHashMap<String, String>();
            for (String pair : new String(readAll(exchange), "UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length == 2 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            errorRecords.add(form);
            send(exchange, 200, "{\"ret\":0,\"errorCode\":\"" + form.get("errorCode") + "\"}");
        } else if (path.endsWith("/ServerTime")) {
            send(exchange, 200, String.valueOf(System.currentTimeMillis()));
        } else {
            send(exchange, 404, "no such page: " + path);
        }
    }

    /**
     * The parts of a multipart/form-data body by name, as Latin-1 text (which keeps the bytes); a
     * file part's file name under "<name>.filename". Null when the body lacks its end delimiter.
     */
    static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String body = bytes.toString("ISO-8859-1");
        int end = body.indexOf(boundary + "--");
        if (end < 0) {
            return null;
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String part : body.substring(0, end).split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String data = part.substring(headEnd + 4);
            String name = attribute(head, "name");
            form.put(name, data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data);
            if (attribute(head, "filename") != null) {
                form.put(name + ".filename", attribute(head, "filename"));
            }
        }
        return form;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** The text fields of a form, read as UTF-8. */
    private static Map<String, String> texts(Map<String, String> form) throws IOException {
        Map<String, String> texts = new HashMap<String, String>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            texts.put(field.getKey(), new String(field.getValue().getBytes("ISO-8859-1"), "UTF-8"));
        }
        return texts;
    }

    /** The wetest_sessionid value of a Cookie header, or "". */
    static String sessionOf(String cookie) {
        return cookieValue(cookie, "wetest_sessionid");
    }

    /** The value of the cookie name in a Cookie header, or "". */
    static String cookieValue(String cookie, String name) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
