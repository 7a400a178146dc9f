package com.dravinex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game, sign-in and billing servers the code names (account.example, passport.example,
 * bill.game.example, billing.vendor.example, pay.example, billing.example): one small server on
 * 127.0.0.1:80 (http) and :443 (https) that answers by Host and path and keeps what it is told in memory.
 * The names reach it through the hosts file every run passes (-Djdk.net.hosts.file=stubs/hosts).
 */
public final class StandInServer {

    /** Host ("*" for any) + " " + path prefix -> handler. */
    private static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<>();
    private static boolean started;

    private StandInServer() {
    }

    /** Registers the handler for requests to host (or "*") whose path starts with pathPrefix. */
    public static void route(String host, String pathPrefix, HttpHandler handler) {
        ROUTES.put(host + " " + pathPrefix, handler);
    }

    /**
     * Starts the server once per JVM. Called from a Robolectric sandbox, it starts (and keeps its state in)
     * the copy of the system class loader, so all sandboxes share one server.
     */
    public static synchronized void start() {
        if (StandInServer.class.getClassLoader() != ClassLoader.getSystemClassLoader()) {
            call(StandInServer.class.getName(), "start");
            return;
        }
        if (started) {
            return;
        }
        if (System.getProperty("jdk.net.hosts.file") == null) {
            throw new IllegalStateException("run with -Djdk.net.hosts.file=stubs/hosts (see README)");
        }
        try {
            AccountService.install();
            BillingService.install();
            GameService.install();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", StandInServer::dispatch);
            http.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StandInServer::dispatch);
            https.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
            https.start();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    /**
     * Calls a public static method of a stand-in class in the system class loader's copy, where the running
     * server keeps its state (for tests and the start inside Robolectric's sandboxes). Arguments and the
     * result must be JDK types.
     */
    public static Object call(String className, String method, Object... args) {
        try {
            Class<?> c = Class.forName(className, true, ClassLoader.getSystemClassLoader());
            for (Method m : c.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(className + "." + method);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        return t;
    }

    private static SSLContext sslContext() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore").replace("standin-trust.jks", "standin.jks");
        char[] password = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        // Conscrypt, not SunJSSE: once Robolectric has put Conscrypt first, SunJSSE breaks for the whole JVM.
        SSLContext ssl = SSLContext.getInstance("TLS", new org.conscrypt.OpenSSLProvider());
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            HttpHandler best = null;
            int bestLength = -1;
            for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
                String[] key = e.getKey().split(" ", 2);
                if ((key[0].equals(host) || key[0].equals("*")) && path.startsWith(key[1])
                        && key[1].length() > bestLength) {
                    best = e.getValue();
                    bestLength = key[1].length();
                }
            }
            if (best == null) {
                send(ex, 404, "text/plain", "not found");
            } else {
                best.handle(ex);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The query parameters and, for a form POST, the body's, decoded. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), map);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        send(ex, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
