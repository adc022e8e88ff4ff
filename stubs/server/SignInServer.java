// Stand-in for the IT-login sign-in services (mdm.example token_login and keepalive, sso.example
// get_code and get_ckey). The app's HTTPS URLs stay as they are: pointAppAt() makes this server
// the JVM's HTTPS proxy (https.proxyHost/https.proxyPort), so a request arrives as
// "CONNECT mdm.example:443", and the JVM's trust store (which ServerTrustManager consults) holds
// this server's self-signed certificate, made with the JDK's keytool on first start.
package server;

import org.json.JSONException;
import org.json.JSONObject;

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
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * start() sets up once: keytool makes a PKCS12 key pair, its certificate goes into a separate
 * trust store that pointAppAt() hands to the JVM, and each accepted connection is served on its
 * own daemon thread. serve() expects a CONNECT line, replies 200, runs TLS in server mode over the
 * same socket, then reads, records and answers a single request. answer() picks the body by path
 * and sets X-Status headers; token_login and get_ckey add to the shared key set that keepalive
 * checks, and get_ckey removes each code from get_code, so a code works once.
 */
public final class SignInServer {
    /** The one account the stand-in knows: English ID and PIN+TOKEN. */
    public static final String USER = "tester";
    public static final String PIN = "123456789012";

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static int port;
    private static File trustStore;
    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private static final Set<String> keys = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> codes = Collections.synchronizedSet(new HashSet<String>());
    private static int sessions = 0;

    /** One request as the server read it: path, headers (lower-case names) and body. */
    public static final class Request {
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Request(String path, Map<String, String> headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    /** Starts the server once on 127.0.0.1 (port 0) and returns its port. */
    public static synchronized int start() throws Exception {
        if (port != 0) {
            return port;
        }
        File dir = Files.createTempDirectory("signin").toFile();
        File keyStore = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "signin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=sign-in stand-in", "-ext", "SAN=dns:mdm.example,dns:sso.example,dns:dm.example",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        drain(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, PASSWORD);
        trust.setCertificateEntry("signin", keys.getCertificate("signin"));
        trustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = listener.getLocalPort();
        daemon(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket socket = listener.accept();
                        daemon(new Runnable() {
                            public void run() {
                                serve(socket, tls);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return port;
    }

    /** Starts the server if needed and sends the JVM's HTTPS traffic to it, trusting its certificate. */
    public static int pointAppAt() throws Exception {
        int p = start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(p));
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return p;
    }

    /** Requests received so far, oldest first. */
    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The last request received for this path, or null. */
    public static Request last(String path) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    private static void serve(Socket raw, SSLContext tls) {
        try {
            InputStream in = raw.getInputStream();
            String connect = readLine(in);
            while (readLine(in).length() > 0) {
                // proxy headers
            }
            if (!connect.startsWith("CONNECT ")) {
                raw.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
                raw.close();
                return;
            }
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            raw.getOutputStream().flush();
            SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(raw, null, raw.getPort(), true);
            socket.setUseClientMode(false);
            in = socket.getInputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
                int colon = h.indexOf(':') < 0 ? h.length() : h.indexOf(':');
                headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(Math.min(colon + 1, h.length())).trim());
            }
            int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
            byte[] body = new byte[length];
            for (int n = 0; n < length; ) {
                int r = in.read(body, n, length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            Request request = new Request(line[1], headers, new String(body, "UTF-8"));
            requests.add(request);
            Map<String, String> replyHeaders = new HashMap<String, String>();
            String reply = answer(request, replyHeaders);
            StringBuilder head = new StringBuilder(reply == null ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\n");
            byte[] bytes = (reply == null ? "" : reply).getBytes("UTF-8");
            for (Map.Entry<String, String> e : replyHeaders.entrySet()) {
                head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
            head.append("Content-Type: application/json\r\nContent-Length: ").append(bytes.length)
                    .append("\r\nConnection: close\r\n\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes("ISO-8859-1"));
            out.write(bytes);
            out.flush();
            socket.close();
        } catch (Exception e) {
            try {
                raw.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Answers in the services' formats; returns the body (null for an unknown path). */
    private static String answer(Request request, Map<String, String> headers) throws Exception {
        if (request.path.equals("/api/user/token_login.php")) {
            Map<String, String> form = form(request.body);
            if (!USER.equals(form.get("User_name")) || !PIN.equals(form.get("Pass_word"))) {
                headers.put("X-Status", "201");
                return "{}";
            }
            headers.put("X-Status", "0");
            headers.put("X-Mdm-Session-Id", String.valueOf(nextSession()));
            return new JSONObject().put("key", issue(keys)).put("device_id", 1).toString();
        } else if (request.path.equals("/api/user/keepalive.php")) {
            String key = form(request.body).get("key");
            if (key == null || !keys.contains(key)) {
                headers.put("X-Status", "208");
                return "{}";
            }
            headers.put("X-Status", "0");
            return new JSONObject().put("key", key).put("device_id", 1).toString();
        } else if (request.path.equals("/get_code") || request.path.equals("/get_ckey")) {
            JSONObject sent;
            try {
                sent = new JSONObject(request.body);
            } catch (JSONException e) {
                return reply(999, "参数json解析失败", new JSONObject());
            }
            if (sent.optString("Appkey").isEmpty() || sent.optString("UUID").isEmpty()) {
                return reply(998, "参数字段缺失", new JSONObject());
            }
            if (request.path.equals("/get_code")) {
                return reply(0, "", new JSONObject().put("Code", issue(codes)));
            }
            if (!codes.remove(sent.optString("Code"))) {
                return reply(1195, "code验证错误", new JSONObject());
            }
            return reply(0, "", new JSONObject().put("Ckey", issue(keys)).put("User", USER));
        }
        return null;
    }

    private static String reply(int ret, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("Ret", ret).put("Msg", msg).put("Data", data).toString();
    }

    private static synchronized int nextSession() {
        return ++sessions;
    }

    private static String issue(Set<String> into) {
        String value = UUID.randomUUID().toString().replace("-", "");
        into.add(value);
        return value;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        while (in.read(buffer) != -1) {
            // keytool's messages
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "sign-in stand-in");
        t.setDaemon(true);
        t.start();
    }
}
