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

    /** The error records the app sent (uploadErrorRecord), each as its form fields. */
    private static final java.util.List<Map<String, String>> errorRecords =
            new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>();

    private BackendServer() {
    }

    public static java.util.List<Map<String, String>> errorRecords() {
        return errorRecords;
    }

    /** A file uploaded in chunks: the form fields of its closing post and the joined chunks. */
    public static final class Upload {
        public final Map<String, String> fields;
        public final byte[] data;

        Upload(Map<String, String> fields, byte[] data) {
            this.fields = fields;
            this.data = data;
        }
    }

    private static final Map<String, byte[]> chunks = new ConcurrentHashMap<String, byte[]>();
    private static final java.util.List<Upload> uploads = new java.util.concurrent.CopyOnWriteArrayList<Upload>();

    public static java.util.List<Upload> uploads() {
        return uploads;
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

    public static void reset() {
        sessions.clear();
        versionFile = "";
        errorRecords.clear();
        chunks.clear();
        uploads.clear();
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
        } else if (path.endsWith("/uploadErrorRecord")) {
            Map<String, String> form = new java.util.LinkedHashMap<String, String>();
            for (String pair : new String(readAll(exchange), "UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length == 2 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            errorRecords.add(form);
            send(exchange, 200, "{\"ret\":0,\"errorCode\":\"" + form.get("errorCode") + "\"}");
        } else if (path.endsWith("/Upload")) {
            // chunks come as a "file" part named <file>_<index>; the closing post names the file
            // and the chunk count. Only a signed-in session may upload.
            if (!sessions.containsKey(sessionOf(exchange.getRequestHeaders().getFirst("Cookie")))) {
                send(exchange, 200, "{\"flag\":1,\"msg\":\"unAuth User\"}");
                return;
            }
            Map<String, String> form = multipart(exchange);
            if (form.containsKey("file")) {
                chunks.put(form.get("file"), form.get("file.data").getBytes("ISO-8859-1"));
                send(exchange, 200, "{\"flag\":0,\"saved\":\"" + form.get("file") + "\"}");
            } else {
                java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
                for (int i = 0; i < Integer.parseInt(form.get("filenum")); i++) {
                    data.write(chunks.remove(form.get("filename") + "_" + i));
                }
                uploads.add(new Upload(form, data.toByteArray()));
                send(exchange, 200, "{\"flag\":0,\"filename\":\"" + form.get("filename") + "\"}");
            }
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

    /** A multipart/form-data body: name -> value; a file part as name -> file name, name.data -> bytes (ISO-8859-1). */
    static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> form = new java.util.LinkedHashMap<String, String>();
        String body = new String(readAll(exchange), "ISO-8859-1");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern
                    .compile("name=\"([^\"]*)\"(;\\s*filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String value = part.substring(split + 4);
            value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            if (name.group(3) != null) {
                form.put(name.group(1), name.group(3));
                form.put(name.group(1) + ".data", value);
            } else {
                form.put(name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
        return form;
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
