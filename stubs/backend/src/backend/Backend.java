// Stand-in for the app's server: a loopback HTTP server that the app reaches through the http.proxyHost/http.proxyPort JVM properties,
// and its https side: a CONNECT proxy (https.proxyHost/https.proxyPort) leading to an HTTPS server with the same routes and a
// certificate for the app's fixed hosts (data/hosts.p12).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Routes on the request path only, since proxied requests arrive with absolute URIs. Paths under /mobile/ are the
 * app's API (one handler per endpoint name); the others are the version manifest, uploads and the qiniu part.
 */
public class Backend {
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    public final Store store;
    final Map<String, Handler> api = new HashMap<>();
    final Map<String, Handler> paths = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private HttpsServer tls;
    private ServerSocket tunnel;
    private SSLContext ssl;
    private ExecutorService pool;

    public Backend() {
        store = Store.seed(Backend.class.getResourceAsStream("/seed.json"));
        Accounts.register(this);
        Feed.register(this);
        Records.register(this);
        Storage.register(this);
        Discover.register(this);
        Social.register(this);
        Me.register(this);
        Eval.register(this);
        Editing.register(this);
        Pages.register(this);
    }

    /** An API endpoint, named by its path after /mobile/. */
    public void on(String name, Handler h) {
        api.put(name, h);
    }

    /** Any other path starting with prefix ("/" alone matches only "/"). */
    public void onPath(String prefix, Handler h) {
        paths.put(prefix, h);
    }

    public Backend start() throws IOException {
        return start(0);
    }

    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool = Executors.newCachedThreadPool());
        server.start();
        try {
            ssl = sslContext();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls.createContext("/", this::serve);
        tls.setExecutor(pool);
        tls.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptTunnels);
        return this;
    }

    /** The key and certificate of the app's fixed hosts; as a client's context it trusts that certificate alone. */
    private static SSLContext sslContext() throws GeneralSecurityException, IOException {
        char[] pass = "backend".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Backend.class.getResourceAsStream("/hosts.p12")) {
            keys.load(in, pass);
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        km.init(keys, pass);
        TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tm.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        return context;
    }

    /** Answers each CONNECT as a proxy would and relays the bytes both ways to the HTTPS server. */
    private void acceptTunnels() {
        try {
            while (true) {
                Socket client = tunnel.accept();
                pool.execute(() -> relay(client));
            }
        } catch (IOException closed) {
        }
    }

    private void relay(Socket client) {
        // Unlike a standard HTTP proxy, which tunnels to the host and port named in the CONNECT
        // line and forwards other methods, this one discards the request head unparsed: every
        // client, whatever the method or target, gets the 200 reply and is joined to the local
        // HTTPS server.
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last = 0, b; last != 0x0d0a0d0a; last = last << 8 | b) // the request head ends with an empty line
                if ((b = in.read()) < 0) return;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> copy(s, c));
            copy(c, s);
        } catch (IOException e) {
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
        }
    }

    /** The port of the CONNECT proxy that leads to the https side. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** A TLS context that trusts the certificate of the https side. */
    public SSLContext ssl() {
        return ssl;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
        }
        pool.shutdownNow();
    }

    /** The last verification code sent to a phone, in place of an SMS gateway. */
    public String lastCode(String phone) {
        synchronized (store) {
            return codes.get(phone);
        }
    }

    /** The advert page that login hands out (empty for none). */
    public void setAdvUrl(String url) {
        synchronized (store) {
            Store.put(store.config.computeIfAbsent("settings", k -> new JSONObject()), "advUrl", url);
        }
    }

    // ---- replies

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply json(int status, JSONObject o) {
        return new Reply(status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject envelope(int result, Object data, long requestDate) {
        return Store.obj("result", result, "data", data, "requestDate", requestDate);
    }

    static JSONObject ok(Object data) {
        return envelope(0, data, System.currentTimeMillis());
    }

    static JSONObject fail() {
        return envelope(-1, null, System.currentTimeMillis());
    }

    static JSONObject gone() {
        return envelope(9, null, System.currentTimeMillis());
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply out;
        try {
            Req r = new Req(ex);
            String path = r.path;
            Handler h = path.startsWith("/mobile/") ? api.get(path.substring(8)) : null;
            for (Map.Entry<String, Handler> e : paths.entrySet())
                if (h == null && path.startsWith(e.getKey()) && (e.getKey().length() > 1 || path.equals("/"))) h = e.getValue();
            Object o;
            if (h == null) o = json(404, Store.obj("error", "no such path " + path));
            else synchronized (store) {
                o = h.handle(r);
            }
            out = o instanceof Reply ? (Reply) o : json(200, (JSONObject) o);
        } catch (Exception e) {
            e.printStackTrace();
            out = json(500, Store.obj("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", out.type + (out.type.startsWith("application/json") ? "; charset=utf-8" : ""));
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    // ---- requests

    public static final class Part {
        public final String filename;
        public final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** A request: form or multipart fields, query fields, file parts and the raw body. */
    public static final class Req {
        public final String method, path, query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        public final byte[] body;
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            query = ex.getRequestURI().getRawQuery();
            body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher cs = Pattern.compile("charset=\"?([^;\"]+)").matcher(type);
            Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
            form(query, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, charset), charset);
            Matcher b = Pattern.compile("boundary=\"?([^;\"]+)").matcher(type);
            if (type.startsWith("multipart/") && b.find()) multipart(b.group(1));
        }

        private void form(String text, Charset charset) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
            }
        }

        private void multipart(String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
            int pos = indexOf(body, delim, 0);
            while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
                int head = pos + delim.length + 2, start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
                int next = indexOf(body, delim, start);
                if (start < 4 || next < 0) break;
                String headers = new String(body, head, start - 4 - head, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, start, next - 2);
                Matcher n = name.matcher(headers), f = file.matcher(headers);
                if (n.find()) {
                    if (f.find()) files.put(n.group(1), new Part(f.group(1), data));
                    else params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A field's text; absent, empty or "null" gives null. */
        public String s(String k) {
            String v = params.get(k);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        public long l(String k, long dflt) {
            String v = s(k);
            try {
                return v == null ? dflt : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        public long l(String k) {
            return l(k, -1);
        }

        public boolean has(String k) {
            return s(k) != null;
        }
    }
}
