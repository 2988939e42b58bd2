// Stand-in for Picasso's RequestCreator: into shows the placeholder, fetches the URL with
// HttpURLConnection on a background thread, decodes it with BitmapFactory and sets it on the
// ImageView on the main thread; on failure, or for a null/empty URL, it shows the error drawable
// (else the placeholder). Only the latest request made for an ImageView may set it: a request made
// for the same view cancels the one before it. Decoded images are kept in a small memory cache by
// URL.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestCreator {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "picasso-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    /** The latest request per target; read and written on the main thread only. */
    private static final Map<ImageView, RequestCreator> LATEST = new WeakHashMap<>();
    private static final Map<String, Bitmap> CACHE = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > 200;
        }
    };

    private final String url;
    private int placeholderId;
    private int errorId;
    private volatile boolean cancelled;

    RequestCreator(String url) {
        this.url = url;
    }

    public RequestCreator placeholder(int drawableId) {
        placeholderId = drawableId;
        return this;
    }

    public RequestCreator error(int drawableId) {
        errorId = drawableId;
        return this;
    }

    public void into(ImageView target) {
        RequestCreator previous = LATEST.put(target, this);
        if (previous != null) {
            previous.cancelled = true;
        }
        if (url == null || url.isEmpty()) {
            showFailure(target);
            return;
        }
        Bitmap cached;
        synchronized (CACHE) {
            cached = CACHE.get(url);
        }
        if (cached != null) {
            LATEST.remove(target);
            target.setImageBitmap(cached);
            return;
        }
        if (placeholderId != 0) {
            target.setImageResource(placeholderId);
        }
        EXECUTOR.execute(() -> {
            if (cancelled) {
                return;
            }
            Bitmap bitmap = download();
            if (bitmap != null) {
                synchronized (CACHE) {
                    CACHE.put(url, bitmap);
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (LATEST.get(target) != this) {
                    return;
                }
                LATEST.remove(target);
                if (bitmap != null) {
                    target.setImageBitmap(bitmap);
                } else {
                    showFailure(target);
                }
            });
        });
    }

    private void showFailure(ImageView target) {
        int drawableId = errorId != 0 ? errorId : placeholderId;
        if (drawableId != 0) {
            target.setImageResource(drawableId);
        }
    }

    private Bitmap download() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(20000);
                if (connection.getResponseCode() >= 300) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
