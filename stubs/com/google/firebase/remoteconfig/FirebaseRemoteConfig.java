// Stand-in for Firebase Remote Config: fetch reads a flat JSON object of key/values from the
// stand-in server (http://127.0.0.1:<videoserver.port, default 8089>/remote-config) on a
// background thread, activateFetched makes the fetched values current, getString reads them ("" if
// unknown).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private volatile Map<String, String> fetched;
    private volatile Map<String, String> current = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are only stored and handed back by getInfo, so nothing in them changes how
     * fetch behaves.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return () -> settings;
    }

    /**
     * The cacheExpirationSeconds argument is ignored, so every call downloads again, while
     * Firebase serves values fetched within that many seconds without asking the server.
     */
    public Task fetch(long cacheExpirationSeconds) {
        Task task = new Task();
        new Thread(() -> {
            try {
                fetched = download();
                task.complete(true);
            } catch (Exception e) {
                task.complete(false);
            }
        }).start();
        return task;
    }

    public boolean activateFetched() {
        Map<String, String> values = fetched;
        if (values == null) {
            return false;
        }
        current = values;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = current.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> download() throws Exception {
        URL url = new URL("http://127.0.0.1:" + System.getProperty("videoserver.port", "8089") + "/remote-config");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() >= 300) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JSONObject json = new JSONObject(body);
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}
