/*
 * Plain stand-in for WeChat's device API (a sign-in service, not reachable here), on this machine:
 * it issues an access token, a device id with its QR ticket for a token it issued, and authorizes
 * the devices listed with an id it issued, keeping their MAC addresses.
 */
package com.obneno.ring.bizzaroplus.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatServer extends LocalServer {
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> deviceIds = ConcurrentHashMap.newKeySet();
    public final List<String> authorizedMacs = new ArrayList<>();

    public WechatServer() throws IOException {
    }

    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        try {
            JSONObject answer = new JSONObject();
            // Any request to this path gets a new token here, with no check of the query, and the
            // token never expires even though expires_in says 7200. WeChat's token endpoint checks
            // the appid and secret it is sent, and its tokens lapse after that many seconds.
            if (path.equals("/cgi-bin/token")) {
                String token = "token" + (tokens.size() + 1);
                tokens.add(token);
                answer.put("access_token", token).put("expires_in", 7200);
            } else if (!tokens.contains(param(exchange, "access_token"))) {
                answer.put("errcode", 40001).put("errmsg", "invalid credential");
            } else if (path.equals("/device/getqrcode")) {
                String id = "gh_device_" + (deviceIds.size() + 1);
                deviceIds.add(id);
                answer.put("base_resp", new JSONObject().put("errcode", 0).put("errmsg", "ok"))
                        .put("deviceid", id).put("qrticket", "http://we.qq.com/d/" + id);
            } else if (path.equals("/device/authorize_device")) {
                JSONArray devices = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("device_list");
                JSONArray resp = new JSONArray();
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject device = devices.getJSONObject(i);
                    boolean known = deviceIds.contains(device.getString("id"));
                    if (known) authorizedMacs.add(device.getString("mac"));
                    resp.put(new JSONObject().put("base_info", new JSONObject().put("device_id", device.getString("id")))
                            .put("errcode", known ? 0 : 100002).put("errmsg", known ? "ok" : "unknown device"));
                }
                answer.put("resp", resp);
            } else {
                reply(exchange, 404, "text/plain", "not found");
                return;
            }
            reply(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            reply(exchange, 400, "text/plain", e.getMessage());
        }
    }
}
