// Stand-in for the app's own server (ports 9020, 9030, 9040, 9090, 9100) and for the public https data hosts (port 9443): answers from the data files in stubs/server/data.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * See stubs/server/README.md for the lookup rule and the placeholders. The running servers and the
 * routing flag are kept in the system properties, so that the start and the routing happen once per
 * JVM even when the class is loaded again (each Robolectric sandbox has its own class loader).
 */
public class StubServer {
    public static final int[] PORTS = {9020, 9030, 9040, 9090, 9100};
    public static final int PUBLIC_PORT = 9443;
    public static final String[] PUBLIC_HOSTS = {"apitransporte.buenosaires.gob.ar", "datos.transporte.gob.ar"};
    private static final String RUNNING = "stubserver.running", ROUTED = "stubserver.routed";
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(now|nowms|hhmm)([+-]\\d+)?\\}\\}");

    /** The data folder: system property stubserver.data, default stubs/server/data (from the project root). */
    public static File dataDir() {
        return new File(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    /** Starts the six listeners on 127.0.0.1; does nothing if they already run in this JVM. */
    public static void start() throws IOException {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING) != null) return;
            List<HttpServer> servers = new ArrayList<>();
            try {
                for (int port : PORTS) servers.add(listen(port, String.valueOf(port)));
                servers.add(listen(PUBLIC_PORT, "public"));
            } catch (IOException e) {
                for (HttpServer s : servers) s.stop(0);
                throw e;
            }
            System.getProperties().put(RUNNING, servers);
        }
    }

    /** Stops the listeners started by start(). */
    public static void stop() {
        synchronized (System.getProperties()) {
            Object servers = System.getProperties().remove(RUNNING);
            if (servers != null) for (Object s : (List<?>) servers) ((HttpServer) s).stop(0);
        }
    }

    private static HttpServer listen(int port, final String folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = find(new File(dataDir(), folder), path);
                byte[] body = file == null ? new byte[0]
                        : fill(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
                if (Boolean.getBoolean("stubserver.log"))
                    System.out.println(folder + " " + path + " -> " + (file == null ? "(no data)" : file.getPath()));
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * The data file answering a request path, or null. The last path segment (from the first ':' on,
     * with ':' and '/' written '_') is matched against the .json files of its folder: the longest file
     * name that begins the segment and reaches at least up to its first ':' wins. So "stv.json" answers
     * every /tren/no/stv:..., "stv_020.json" every /tren/no/stv:020..., and "todo_entrada.json" only
     * /tren/no/todo_entrada.
     */
    static File find(File root, String path) {
        if (path.contains("..")) return null;
        int colon = path.indexOf(':');
        int slash = path.lastIndexOf('/', colon < 0 ? path.length() : colon);
        File folder = new File(root, path.substring(0, slash + 1));
        String segment = path.substring(slash + 1);
        int least = segment.indexOf(':') < 0 ? segment.length() : segment.indexOf(':');
        segment = segment.replace(':', '_').replace('/', '_');
        File best = null;
        String[] names = folder.list();
        if (names == null) return null;
        for (String name : names) {
            String stem = name.substring(0, Math.max(0, name.length() - 5));
            if (name.endsWith(".json") && stem.length() >= least && segment.startsWith(stem)
                    && (best == null || stem.length() > best.getName().length() - 5))
                best = new File(folder, name);
        }
        return best;
    }

    /** Replaces {{now+S}} (epoch s), {{nowms+S}} (epoch ms) and {{hhmm+S}} (local HH:mm), S seconds from now. */
    static String fill(String text, long nowMs) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            long at = nowMs + (m.group(2) == null ? 0 : Long.parseLong(m.group(2))) * 1000L;
            String value = m.group(1).equals("now") ? String.valueOf(at / 1000)
                    : m.group(1).equals("nowms") ? String.valueOf(at)
                    : new SimpleDateFormat("HH:mm").format(new Date(at));
            m.appendReplacement(out, value);
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Routes https URLs of the public hosts to http://127.0.0.1:PUBLIC_PORT/host/path?query, once per
     * JVM; other URLs keep the JDK's handlers.
     */
    public static void routePublicHosts() throws MalformedURLException {
        synchronized (System.getProperties()) {
            if (System.getProperty(ROUTED) != null) return;
            // Made before the factory is set, this URL keeps the JDK's https handler; URLs resolved
            // against it inherit that handler.
            final URL jdkHttps = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!protocol.equalsIgnoreCase("https")) return null;
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL u) throws IOException {
                            return target(u, jdkHttps).openConnection();
                        }

                        @Override
                        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                            return target(u, jdkHttps).openConnection(p);
                        }
                    };
                }
            });
            System.setProperty(ROUTED, "true");
        }
    }

    static URL target(URL u, URL jdkHttps) throws MalformedURLException {
        for (String host : PUBLIC_HOSTS)
            if (host.equalsIgnoreCase(u.getHost()))
                return new URL("http://127.0.0.1:" + PUBLIC_PORT + "/" + host + u.getFile());
        return new URL(jdkHttps, u.toExternalForm());
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("stubserver.log", "true");
        start();
        System.out.println("Stub server on 127.0.0.1 ports 9020 9030 9040 9090 9100 and " + PUBLIC_PORT
                + " (public hosts), data in " + dataDir().getAbsolutePath());
    }
}
