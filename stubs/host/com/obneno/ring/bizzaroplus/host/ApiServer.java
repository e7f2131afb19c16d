/*
 * Stand-in for the app's API server (Constant.BASE_URL, not reachable here), on this machine: it
 * keeps each user's profile fields, updates them from the profile form when the token matches and
 * answers with the stored user; it stores uploaded head photos and serves them under edimage/.
 */
package com.obneno.ring.bizzaroplus.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer extends LocalServer {
    /** The profile form's fields under the names UserModel reads them by. */
    private static final Map<String, String> FIELDS = new HashMap<>();

    static {
        FIELDS.put("nickName", "nick_name");
        FIELDS.put("targetStep", "steps");
        FIELDS.put("headerImg", "header_img");
        for (String same : new String[]{"sex", "age", "height", "weight", "unit"}) FIELDS.put(same, same);
    }

    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    public final Map<String, Integer> imageRequests = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public ApiServer() throws IOException {
    }

    public Map<String, String> addUser(String userId, String token) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("user_id", userId);
        users.put(userId, user);
        tokens.put(userId, token);
        return user;
    }

    /** The answer to a login: the stored user as the app reads it. */
    public String userJson(String userId) {
        return gson.toJson(users.get(userId));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.startsWith("/edimage/") && images.containsKey(path.substring(9))) {
            String name = path.substring(9);
            imageRequests.merge(name, 1, Integer::sum);
            reply(exchange, 200, "image/png", images.get(name));
            return;
        } else if (path.equals("/user/updateProfile")) {
            Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
            Map<String, String> user = users.get(String.valueOf(form.get("user_id")));
            if (user == null || !tokens.get(user.get("user_id")).equals(form.get("token"))) {
                answer.put("error", "0002");
                answer.put("information", "not logged in");
            } else {
                for (Map.Entry<String, String> field : form.entrySet()) {
                    if (FIELDS.containsKey(field.getKey())) user.put(FIELDS.get(field.getKey()), field.getValue());
                }
                answer.put("error", "0000");
                answer.put("information", "updated");
                answer.put("datas", user);
            }
        } else if (path.equals("/user/uploadPhoto")) {
            Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            String userId = new String(parts.get("user_id"), StandardCharsets.UTF_8);
            if (!users.containsKey(userId) || !tokens.get(userId).equals(new String(parts.get("token"), StandardCharsets.UTF_8))) {
                answer.put("error", "0002");
                answer.put("information", "not logged in");
            } else {
                String name = userId + "_" + (images.size() + 1) + ".png";
                images.put(name, parts.get("file"));
                answer.put("error", "0000");
                answer.put("information", name);
            }
        } else {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        reply(exchange, 200, "application/json", gson.toJson(answer));
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Each part of a multipart/form-data body by its name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] content = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            parts.put(name, content);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
