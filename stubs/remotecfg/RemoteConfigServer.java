/*
 * Stand-in for the online-config (remote config) server the SDK's RemoteConfigFetcher talks to:
 * a local HTTP server on 127.0.0.1 started by runs and tests (point the client at it with the
 * system property "remotecfg.baseUrl" = getUrl()).
 *
 * It reads its data file at each request:
 *   {"params": {name: value}, "ab": {name: value}, "callbacks": {param name: report body},
 *    "oss": {name: {"content": text, "encrypted": bool}}, "ossSecretKey": key}
 * A request carries ENCODE_DATA (URL-safe Base64 of AES/CBC with the protocol key) and sign
 * (MD5 of the plain text and the key); answers are AES/CBC in standard Base64. The protocol key is
 * hidden in the client, so empty here; as in the client, key bytes are fitted to AES's length.
 * A request with scVer asks for the config: the params (OSS params as the address of their file
 * here, callback params under "callbackMap"), the AB values, and "resultCache": "same" when the
 * request's cache_code is the hash of what it serves. Without scVer it is a callback report, kept
 * and answered with code "0000". GET /oss/<name> serves an OSS file, encrypted with ossSecretKey
 * when marked so.
 */
package remotecfg;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RemoteConfigServer {

    private static final String KEY = "";
    private static final String IV = "0000000000000000";

    private final HttpServer server;
    private final File dataFile;
    private final List<JsonObject> configRequests = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private int ossDownloads;

    public static RemoteConfigServer start(File dataFile) throws IOException {
        return new RemoteConfigServer(dataFile, 0);
    }

    /** Starts on the given port (0: any free one). */
    public static RemoteConfigServer start(File dataFile, int port) throws IOException {
        return new RemoteConfigServer(dataFile, port);
    }

    private RemoteConfigServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handleApi);
        server.createContext("/oss/", this::handleOss);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> getConfigRequests() {
        return new ArrayList<>(configRequests);
    }

    public synchronized List<JsonObject> getReports() {
        return new ArrayList<>(reports);
    }

    public synchronized int getOssDownloads() {
        return ossDownloads;
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String plain = new String(cipher(Cipher.DECRYPT_MODE, KEY)
                    .doFinal(Base64.getUrlDecoder().decode(query.get("ENCODE_DATA"))), StandardCharsets.UTF_8);
            if (!md5(plain + KEY).equals(query.get("sign"))) {
                answer = code("1001");
            } else if (query.containsKey("scVer")) {
                answer = config(JsonParser.parseString(plain).getAsJsonObject());
            } else {
                synchronized (this) {
                    reports.add(JsonParser.parseString(plain).getAsJsonObject());
                }
                answer = code("0000");
            }
        } catch (Exception e) {
            answer = code("1000");
        }
        try {
            send(exchange, 200, Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, KEY)
                    .doFinal(answer.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        }
    }

    private JsonObject config(JsonObject request) {
        synchronized (this) {
            configRequests.add(request);
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return code("5000");
        }
        JsonObject params = data.has("params") ? data.getAsJsonObject("params").deepCopy() : new JsonObject();
        JsonObject ab = data.has("ab") ? data.getAsJsonObject("ab") : new JsonObject();
        JsonObject oss = data.has("oss") ? data.getAsJsonObject("oss") : new JsonObject();
        JsonObject callbacks = data.has("callbacks") ? data.getAsJsonObject("callbacks") : new JsonObject();
        for (String name : oss.keySet()) {
            params.addProperty(name, getUrl() + "/oss/" + name);
        }
        JsonObject callbackMap = new JsonObject();
        for (String name : callbacks.keySet()) {
            callbackMap.addProperty(name, callbacks.get(name).toString());
        }
        String hash = md5(params.toString() + ab + callbackMap + oss);

        JsonObject answer = code("0000");
        answer.addProperty("unixTimeStamp", System.currentTimeMillis() / 1000);
        answer.addProperty("zoneTime", ZonedDateTime.now().getOffset().toString());
        answer.addProperty("resultHashCode", hash);
        answer.add("abValueMap", ab);
        JsonElement cacheCode = request.get("cache_code");
        if (cacheCode != null && hash.equals(cacheCode.getAsString())) {
            JsonObject same = new JsonObject();
            same.addProperty("resultCache", "same");
            answer.add("paramValueMap", same);
            return answer;
        }
        if (callbackMap.size() > 0) {
            params.add("callbackMap", callbackMap);
        }
        answer.add("paramValueMap", params);
        if (oss.size() > 0) {
            com.google.gson.JsonArray names = new com.google.gson.JsonArray();
            JsonObject encryption = new JsonObject();
            for (String name : oss.keySet()) {
                names.add(name);
                JsonElement encrypted = oss.getAsJsonObject(name).get("encrypted");
                encryption.addProperty(name, encrypted != null && encrypted.getAsBoolean());
            }
            answer.add("ossUrlParam", names);
            answer.add("ossUrlEncryption", encryption);
            if (data.has("ossSecretKey")) {
                answer.add("remoteOssSecretKey", data.get("ossSecretKey"));
            }
        }
        return answer;
    }

    private void handleOss(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/oss/".length());
        try {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject file = data.getAsJsonObject("oss").getAsJsonObject(name);
            if (file == null) {
                send(exchange, 404, "no such file");
                return;
            }
            String content = file.get("content").getAsString();
            JsonElement encrypted = file.get("encrypted");
            if (encrypted != null && encrypted.getAsBoolean()) {
                content = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, data.get("ossSecretKey").getAsString())
                        .doFinal(content.getBytes(StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                ossDownloads++;
            }
            send(exchange, 200, content);
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        }
    }

    private static JsonObject code(String code) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        return json;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        int length = keyBytes.length <= 16 ? 16 : keyBytes.length <= 24 ? 24 : 32;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(keyBytes, length), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
