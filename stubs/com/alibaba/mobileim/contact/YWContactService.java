// Stand-in for the IM SDK's contact service (com.alibaba.mobileim.contact): user profiles looked up from the stand-in
// backend (system property mu.server) by JSON-RPC friendService.getProfile, kept in memory.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YWContactService {

    public static final YWContactService INSTANCE = new YWContactService();

    private final Map<String, YWProfileInfo> profiles = new ConcurrentHashMap<>();
    private final Map<String, Long> fetchedAt = new ConcurrentHashMap<>();

    /** Answers cb.onSuccess(List of the profiles found) on the main thread, or onError when the backend can't be asked. */
    public void fetchUserProfile(List<String> userIds, String appKey, final IWxCallback cb) {
        // This stub does not use appKey: profiles are fetched and kept by user id alone, while the
        // SDK uses the app key to tell which app the accounts belong to.
        final List<String> ids = new ArrayList<>(userIds);
        new Thread(() -> {
            final List<YWProfileInfo> found = new ArrayList<>();
            try {
                long gap = AdviceBinder.getAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, YWSDKGlobalConfig.class)
                        .getReadyProfileReUpdateTimeGap() * 1000;
                for (String id : ids) {
                    Long at = fetchedAt.get(id);
                    YWProfileInfo p = at != null && System.currentTimeMillis() - at < gap ? profiles.get(id) : fetch(id);
                    if (p != null) {
                        found.add(p);
                    }
                }
            } catch (IOException | RuntimeException e) {
                IMChannel.post(() -> cb.onError(-1, String.valueOf(e)));
                return;
            }
            IMChannel.post(() -> cb.onSuccess(found));
        }, "im-profile").start();
    }

    /** The contact when its profile has been fetched, else null. */
    public IYWContact getContactProfileInfo(String userId, String appKey) {
        // Only userId decides whether a profile is known, and appKey is just handed on to the
        // contact, whereas the SDK looks a contact up by user id and app key together.
        return profiles.containsKey(userId) ? contact(userId, appKey) : null;
    }

    public IYWContact contact(final String userId, final String appKey) {
        return new IYWContact() {
            public String getUserId() {
                return userId;
            }

            public String getAppKey() {
                return appKey;
            }

            public String getShowName() {
                YWProfileInfo p = profiles.get(userId);
                return p == null ? null : p.nick;
            }
        };
    }

    /** Asks the backend for a profile (null: no such account) and keeps it. */
    public YWProfileInfo fetch(String userId) throws IOException {
        String server = System.getProperty("mu.server");
        if (server == null) {
            throw new IOException("mu.server is not set");
        }
        JsonObject request = new JsonObject();
        request.addProperty("jsonrpc", "2.0");
        request.addProperty("method", "getProfile");
        JsonArray params = new JsonArray();
        params.add(userId);
        request.add("params", params);
        request.addProperty("id", 1);
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/im/remote/friendService").openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply;
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                reply = JsonParser.parseReader(in).getAsJsonObject();
            }
            if (reply.has("error") && !reply.get("error").isJsonNull()) {
                throw new IOException("getProfile failed: " + reply.get("error"));
            }
            JsonElement result = reply.get("result");
            YWProfileInfo p = result == null || result.isJsonNull() ? null : new Gson().fromJson(result, YWProfileInfo.class);
            if (p != null) {
                profiles.put(userId, p);
                fetchedAt.put(userId, System.currentTimeMillis());
            }
            return p;
        } finally {
            c.disconnect();
        }
    }
}
