// Stand-in for Firebase Remote Config: fetch reads a flat JSON object of key/values from the
// stand-in server (http://127.0.0.1:<videoserver.port, default 8089>/remote-config) on a
// background thread, activate makes the fetched values current, a(key) reads them ("" if unknown).
package com.google.firebase.d;

import com.google.android.gms.c.g;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class a_2 {

    private static a_2 instance;

    private f settings = new f.a_2().a();
    private volatile Map<String, String> fetched;
    private volatile Map<String, String> current = new HashMap<>();

    private a_2() {
    }

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(f settings) {
        this.settings = settings;
    }

    public e c() {
        return () -> settings;
    }

    public g a(long cacheExpirationSeconds) {
        g task = new g();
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

    public boolean b() {
        Map<String, String> values = fetched;
        if (values == null) {
            return false;
        }
        current = values;
        fetched = null;
        return true;
    }

    public String a(String key) {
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
