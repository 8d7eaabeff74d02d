// Stand-in for the app's web service (ws_kaa/resources/WS/), a server that can't be had here. It serves
// insert_user and getNotification from the data file news.properties beside it, keeps registered users in
// memory and encodes the news text fields as encryption.AESCrypt decodes them.
// Start it from the project's root: java stubs/webservice/WebService.java [port]
package webservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WebService {
    public final Properties data = new Properties();
    private final Map<String, String[]> users = new HashMap<>(); // device_id -> e-mail, push token

    public WebService(String dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = new WebService("stubs/webservice/news.properties")
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("web service at http://127.0.0.1:" + server.getAddress().getPort() + "/ws_kaa/resources/WS/");
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ws_kaa/resources/WS/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String answer = null;
            try {
                if (path.endsWith("/insert_user")) answer = insertUser(query);
                else if (path.endsWith("/getNotification")) answer = getNotification(query);
            } catch (Exception e) {
                throw new IOException(e);
            }
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    String insertUser(Map<String, String> q) {
        String reason = !data.getProperty("sc").equals(q.get("sc")) ? "رمز التطبيق غير صحيح"
                : q.getOrDefault("fullname", "").isEmpty() || q.getOrDefault("input_email", "").isEmpty() || q.getOrDefault("input_mobile", "").isEmpty()
                ? "البيانات ناقصة" : null;
        if (reason != null) return "{\"success\":\"0\",\"message\":" + json(reason) + "}";
        users.put(q.get("device_id"), new String[] {q.get("input_email"), q.get("token")});
        return "{\"success\":\"1\",\"message\":" + json("تم التسجيل") + "}";
    }

    String getNotification(Map<String, String> q) throws Exception {
        StringJoiner items = new StringJoiner(",", "[", "]");
        if (!data.getProperty("sc").equals(q.get("sc"))) return items.toString();
        String[] user = users.get(q.get("deviceid"));
        boolean push = user != null && Arrays.asList(data.getProperty("push_emails").split(",")).contains(user[0]);
        boolean newVersion = Integer.parseInt(q.get("version")) < Integer.parseInt(data.getProperty("version"));
        for (int i = 1; data.containsKey("news." + i + ".title"); i++) {
            String n = "news." + i + ".";
            items.add("{\"title\":" + json(encode(data.getProperty(n + "title")))
                    + ",\"desc\":" + json(encode(data.getProperty(n + "desc")))
                    + ",\"sender_details\":" + json(encode(data.getProperty(n + "sender")))
                    + ",\"date_time\":" + json(data.getProperty(n + "date"))
                    + ",\"date_hour\":" + json(data.getProperty(n + "hour"))
                    + ",\"share_link\":" + json(data.getProperty(n + "share_link"))
                    + ",\"new_version_available\":" + (newVersion ? 1 : 0) + ",\"sendpush\":" + (push ? 1 : 0) + "}");
        }
        return items.toString();
    }

    // AES/CBC/PKCS5Padding with a zero IV, keyed by the SHA-256 of the app's key, in Base64
    String encode(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(data.getProperty("key").getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }
}
