// Stand-in for the app's own web service (LoginUser.asmx), which can't be had here: members are kept
// in memory. Run it with `java stubs/server/eduportal/EduPortalServer.java [port]` (port 80 by default).
package eduportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EduPortalServer {

    static final String API = "/API/Login/LoginUser.asmx/", IMAGES = "http://m.edu-portal.example/Images/";
    final Map<Integer, Map<String, Object>> members = new ConcurrentHashMap<>();
    final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    public static HttpServer start(int port) throws IOException {
        EduPortalServer portal = new EduPortalServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(API + "SocialLogin", ex -> portal.socialLogin(ex, form(ex)));
        server.createContext(API + "UpdateUserInfo", ex -> portal.updateUserInfo(ex, form(ex)));
        server.createContext(API + "UploadUserImage", portal::uploadUserImage);
        server.createContext("/Images/", ex -> {
            byte[] image = portal.images.get(ex.getRequestURI().getPath().substring(8));
            send(ex, image == null ? 404 : 200, image == null ? new byte[0] : image);
        });
        server.start();
        return server;
    }

    synchronized void socialLogin(HttpExchange ex, Map<String, String> f) throws IOException {
        Map<String, Object> m = members.values().stream()
                .filter(p -> p.get("Email").equals(f.get("email"))).findFirst().orElse(null);
        if (m == null) {
            m = new LinkedHashMap<>();
            m.put("MemberID", members.size() + 1);
            m.put("Email", f.get("email"));
            m.put("FullName", f.get("firstName") + " " + f.get("lastName"));
            m.put("FBUrl", f.get("image"));
            m.put("ImageName", f.get("image"));
            m.put("PhoneCode", "");
            m.put("Number", "");
            m.put("CityId", 0);
            m.put("SourceID", Integer.parseInt(f.get("sourceID")));
            m.put("MemberTypeID", Integer.parseInt(f.get("membertypeID")));
            members.put((Integer) m.get("MemberID"), m);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("email", m.get("Email"));
        r.put("photo", m.get("FBUrl"));
        r.put("firstName", f.get("firstName"));
        r.put("lastName", f.get("lastName"));
        r.put("userId", m.get("MemberID"));
        r.put("sourceID", m.get("SourceID"));
        r.put("membertypeID", m.get("MemberTypeID"));
        send(ex, 200, json(r));
    }

    void updateUserInfo(HttpExchange ex, Map<String, String> f) throws IOException {
        Map<String, Object> m = members.get(Integer.valueOf(f.getOrDefault("MemberID", "0")));
        if (m == null) {
            send(ex, 500, "Unknown member");
            return;
        }
        m.put("FullName", (f.get("firstName") + " " + f.get("lastName")).trim());
        m.put("PhoneCode", "");
        m.put("Number", f.get("phone"));
        m.put("CityId", Integer.parseInt(f.get("cityId")));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("Message", "Updated");
        user.put("IsError", false);
        user.put("Profile", m);
        send(ex, 200, json(user));
    }

    // A multipart form: the text field MemberID and the file ImageName.
    void uploadUserImage(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find()) continue;
            String value = part.substring(end + 4, part.length() - 2);
            if (part.substring(0, end).contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
            else fields.put(name.group(1), value);
        }
        Map<String, Object> m = members.get(Integer.valueOf(fields.getOrDefault("MemberID", "0").trim()));
        if (m == null || file == null || file.length == 0) {
            send(ex, 200, "\"Error\"");
            return;
        }
        String imageName = "member" + m.get("MemberID") + "-" + images.size() + ".png";
        images.put(imageName, file);
        m.put("ImageName", IMAGES + imageName);
        send(ex, 200, "\"" + IMAGES + imageName + "\"");
    }

    // The form fields of a POST body; a query string is not read.
    static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) f.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return f;
    }

    static String json(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":");
            if (v instanceof Map) sb.append(json((Map<String, Object>) v));
            else if (v instanceof String) sb.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            else sb.append(v);
        }
        return sb.append('}').toString();
    }

    static void send(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
