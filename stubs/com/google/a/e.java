// Stand-in for Gson under its shrunk name: hands on to the real com.google.gson.Gson.
package com.google.a;

import com.google.gson.Gson;

public class e {

    private final Gson gson = new Gson();

    public String a(Object src) {
        return gson.toJson(src);
    }

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
