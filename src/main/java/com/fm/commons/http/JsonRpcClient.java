package com.fm.commons.http;

import android.util.Log;

import com.fm.commons.util.LocalConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * @功能描述: JSON-RPC 2.0 客户端（HTTP POST）。进程内所有客户端共用一个会话（Cookie）。
 * 设置 "server"（见 LocalConfig）存在时，替换地址中的协议、主机和端口。
 */
public class JsonRpcClient {

    private static final String TAG = "JsonRpcClient";
    private static final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private static final AtomicLong ids = new AtomicLong();
    private static final Gson gson = new Gson();

    private final String serviceUrl;
    private final boolean debug;

    public JsonRpcClient(String serviceUrl, boolean debug) {
        this.serviceUrl = serviceUrl;
        this.debug = debug;
    }

    /**
     * @return 结果按 returnType 解码（null 同 Object.class）；网络失败、JSON-RPC 错误或结果不符时为 null
     */
    @SuppressWarnings("unchecked")
    public <T> T invoke(String method, Object params, Class<T> returnType) {
        Map<String, Object> request = new LinkedHashMap<String, Object>();
        request.put("jsonrpc", "2.0");
        request.put("method", method);
        request.put("params", params);
        request.put("id", ids.incrementAndGet());
        String body = gson.toJson(request);
        try {
            URI uri = URI.create(targetUrl());
            if (debug) {
                Log.d(TAG, uri + " <- " + body);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            for (Map.Entry<String, List<String>> header : cookies.get(uri, conn.getRequestProperties()).entrySet()) {
                if (!header.getValue().isEmpty()) {
                    conn.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
                }
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = conn.getResponseCode();
            cookies.put(uri, conn.getHeaderFields());
            if (status != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, uri + " " + method + ": HTTP " + status);
                return null;
            }
            JsonObject reply;
            Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
            try {
                reply = JsonParser.parseReader(in).getAsJsonObject();
            } finally {
                in.close();
            }
            if (debug) {
                Log.d(TAG, uri + " -> " + reply);
            }
            JsonElement error = reply.get("error");
            if (error != null && !error.isJsonNull()) {
                Log.w(TAG, method + ": " + error);
                return null;
            }
            return (T) gson.fromJson(reply.get("result"), returnType == null ? Object.class : returnType);
        } catch (Exception e) {
            Log.w(TAG, method + " failed", e);
            return null;
        }
    }

    private String targetUrl() {
        String server = LocalConfig.get("server");
        if (server == null) {
            return serviceUrl;
        }
        URI uri = URI.create(serviceUrl);
        String rest = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        return server.replaceAll("/+$", "") + rest;
    }
}
