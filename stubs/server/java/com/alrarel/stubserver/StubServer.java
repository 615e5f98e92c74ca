// Stand-in for the app's two backends, which are not in the tree: backend A, the app's own API
// (com.alrarel.client), and backend B, the e-wallet API (com.ralvonix.apiclient). This file holds
// the HTTP side: ports, body decoding, the request signatures as the clients compute them, routing
// and error replies. State lives in Store, the endpoints in BackendA and BackendB.
package com.alrarel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
    /** Backend A (alrarel_host / alrarel_port) and backend B (ewallet_api_*); see server-ports.md. */
    public static final int PORT_A = 18080;
    public static final int PORT_B = 18081;

    private static HttpServer serverA, serverB;
    private static java.util.concurrent.ExecutorService pool;
    private static Store store;

    /** A failed call: HTTP status, error name and extra keys put into the error object and the body. */
    static final class Fail extends RuntimeException {
        final int status;
        final String name;
        final JSONObject extra;

        Fail(int status, String name, Object... keyValues) {
            super(name);
            this.status = status;
            this.name = name;
            this.extra = Store.obj(keyValues);
        }
    }

    /** One endpoint; returns the reply object for a call. */
    interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    /** A decoded request: params, caller and the multipart file size if any. */
    static final class Call {
        final String endpoint;
        final JSONObject p;
        Store.User user;
        byte[] file;

        Call(String endpoint, JSONObject p) {
            this.endpoint = endpoint;
            this.p = p;
        }

        String s(String key) {
            Object v = p.opt(key);
            return v == null || v == JSONObject.NULL ? null : v.toString();
        }

        String need(String key) {
            String v = s(key);
            if (v == null || v.trim().isEmpty()) throw new Fail(400, "MissingRequiredFields", "fields", new JSONArray().put(key));
            return v.trim();
        }
    }

    public static synchronized void start() throws IOException {
        start(Store.class.getResource("/stubserver/data.json") != null ? null : "stubs/server/data.json");
    }

    /** Starts both backends on 127.0.0.1; dataPath null reads stubserver/data.json from the class path. */
    public static synchronized void start(String dataPath) throws IOException {
        if (serverA != null) return;
        BackendA a;
        BackendB b;
        try {
            store = new Store(dataPath);
            a = new BackendA(store);
            b = new BackendB(store);
        } catch (Exception e) {
            throw new IOException("stub server data: " + e, e);
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        serverA = HttpServer.create(new InetSocketAddress(local, PORT_A), 0);
        serverA.createContext("/", ex -> serve(ex, a, true));
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        serverA.setExecutor(pool);
        serverB = HttpServer.create(new InetSocketAddress(local, PORT_B), 0);
        serverB.createContext("/", ex -> serve(ex, b, false));
        serverB.setExecutor(pool);
        serverA.start();
        serverB.start();
        Store.log("backend A on http://127.0.0.1:" + PORT_A + "/api/v1/, backend B on http://127.0.0.1:" + PORT_B + "/ewallet/");
    }

    public static synchronized void stop() {
        if (serverA == null) return;
        serverA.stop(0);
        serverB.stop(0);
        pool.shutdownNow();
        serverA = serverB = null;
        store = null;
    }

    /** The reports and tracking calls stored so far under one type (e.g. "app_usage"), for hosts that check what the app sent. */
    public static synchronized List<JSONObject> records(String type) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (store.records) {
            for (JSONObject r : store.records) if (type.equals(r.optString("type"))) out.add(r);
        }
        return out;
    }

    /** Runs until killed; an optional argument names another data file. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) start(args[0]);
        else start();
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex, Object backend, boolean isA) {
        int status = 200;
        JSONObject out;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            if (isA && "GET".equals(ex.getRequestMethod()) && (path.startsWith("/media/") || path.startsWith("/logo/"))) {
                try {
                    media(ex, path);
                } catch (IOException ignored) { // the client went away
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) throw new Fail(405, "MethodNotAllowed");
            if (isA) {
                out = serveA(ex, (BackendA) backend, path, raw);
            } else {
                out = serveB((BackendB) backend, path, raw);
            }
        } catch (Fail f) {
            status = f.status;
            List<Object> kv = new ArrayList<>(List.of("name", f.name));
            for (String k : keys(f.extra)) Collections.addAll(kv, k, f.extra.opt(k));
            JSONObject err = Store.obj(kv.toArray());
            kv.set(0, "error");
            kv.set(1, err);
            out = Store.obj(kv.toArray());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = Store.obj("error", Store.obj("name", "ServerError", "details", String.valueOf(e)));
        }
        if (status != 200) Store.log((isA ? "A " : "B ") + ex.getRequestURI().getPath() + " -> " + status + " " + out.opt("error"));
        try {
            byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    // ---- Backend A: /api[/v1]/<endpoint>, body plain or Base64 of gzip, alraRel-ts signature ----

    private static JSONObject serveA(HttpExchange ex, BackendA a, String path, byte[] raw) throws Exception {
        String endpoint;
        if (path.startsWith("/api/v1/")) endpoint = path.substring(8);
        else if (path.startsWith("/api/")) endpoint = path.substring(5);
        else throw new Fail(404, "EndpointNotFound");
        checkAlraRelSignature(ex.getRequestHeaders().getFirst("alraRel-ts"), raw);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JSONObject params;
        byte[] file = null;
        if (type.startsWith("multipart/form-data")) {
            params = new JSONObject();
            file = parseMultipart(raw, type, params);
        } else {
            String text = new String(raw, StandardCharsets.UTF_8);
            if ("base64-gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Request-encoding"))) {
                byte[] zipped = raw.length > 1 && raw[0] == (byte) 0x1f && raw[1] == (byte) 0x8b ? raw // gzip sent without Base64
                        : text.indexOf('-') >= 0 || text.indexOf('_') >= 0 ? Base64.getUrlDecoder().decode(text.replaceAll("\\s", ""))
                        : Base64.getMimeDecoder().decode(text);
                text = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))), StandardCharsets.UTF_8);
            }
            params = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        }
        Call call = new Call(endpoint, params);
        call.file = file;
        synchronized (store) {
            return a.handle(call);
        }
    }

    /** alraRel-ts = "<ts>.<n>", n = MD5(ts ascii || 16 zero bytes || exact body) as unsigned mod 1000000. */
    static void checkAlraRelSignature(String header, byte[] body) throws Exception {
        if (header == null || header.indexOf('.') < 1) throw new Fail(403, "InvalidSignature", "details", "missing alraRel-ts");
        String ts = header.substring(0, header.indexOf('.'));
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(ts.getBytes(StandardCharsets.US_ASCII));
        md.update(new byte[16]);
        md.update(body);
        String n = new BigInteger(1, md.digest()).mod(BigInteger.valueOf(1000000)).toString();
        if (!n.equals(header.substring(header.indexOf('.') + 1))) {
            throw new Fail(403, "InvalidSignature", "details", "alraRel-ts does not match the body");
        }
    }

    /** Puts the text parts into params; returns the bytes of the file part (or null). */
    private static byte[] parseMultipart(byte[] raw, String type, JSONObject params) throws Exception {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
            else params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }

    /** GET of an uploaded profile image, or of an offer logo: one solid square whose colour comes from the name. */
    private static void media(HttpExchange ex, String path) throws IOException {
        byte[] body;
        synchronized (store) {
            body = store.media.get(path);
        }
        if (path.startsWith("/logo/")) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.55f, 0.8f);
            for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            body = png.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", path.startsWith("/logo/") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (body != null) os.write(body);
        }
        ex.close();
    }

    // ---- Backend B: <base>/<endpoint>, JSON body with the SignedRequest SHA-1 signature ----

    private static JSONObject serveB(BackendB b, String path, byte[] raw) throws Exception {
        String endpoint = path.startsWith("/") ? path.substring(1) : path;
        while (!b.has(endpoint) && endpoint.contains("/")) endpoint = endpoint.substring(endpoint.indexOf('/') + 1);
        if (!b.has(endpoint)) throw new Fail(404, "EndpointNotFound");
        JSONObject params = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        Object given = params.remove("signature");
        if (given == null || !signature(params).equals(given.toString())) throw new Fail(400, "InvalidSignatureException");
        Call call = new Call(endpoint, params);
        synchronized (store) {
            return b.handle(call);
        }
    }

    /** SHA-1 over the params: keys in Java String order, key then value, objects and arrays recursed. */
    static String signature(JSONObject params) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        digest(md, params);
        StringBuilder sb = new StringBuilder();
        for (byte x : md.digest()) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static void digest(MessageDigest md, Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            List<String> ks = keys(o);
            Collections.sort(ks);
            for (String k : ks) {
                md.update(k.getBytes(StandardCharsets.UTF_8));
                digest(md, o.opt(k));
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) digest(md, a.opt(i));
        } else {
            md.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

