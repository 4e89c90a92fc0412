// Stand-in for Glide 3's Glide: a small image loader over the Android framework.
// It holds the memory cache, the worker threads that decode off the main thread, and the main-thread Handler
// that delivers results. There is no disk cache.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    private static Glide instance;

    final Context context;
    final ExecutorService executor = EXECUTOR;
    final Handler main = new Handler(Looper.getMainLooper());
    /** Decoded bitmaps keyed by model, signature, size and crop; sized in kilobytes. */
    final LruCache<String, Bitmap> memoryCache;
    /** The latest load started for each view or target; a later load into the same one replaces it. */
    final Map<Object, Object> owners = Collections.synchronizedMap(new WeakHashMap<>());
    private final RequestManager requestManager;

    private Glide(Context context) {
        this.context = context;
        int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        this.memoryCache = new LruCache<String, Bitmap>(Math.max(1, maxKb)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        this.requestManager = new RequestManager(this);
    }

    /**
     * One loader per application context (in an app that is one for the whole process; a new
     * application context, as each Robolectric test has, gets a fresh loader and cache).
     */
    public static synchronized Glide get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new Glide(app);
        }
        return instance;
    }

    public static RequestManager with(Context context) {
        return get(context).requestManager;
    }

    public void clearMemory() {
        memoryCache.evictAll();
    }

    /** This loader keeps no disk cache, so there is nothing to clear. */
    public void clearDiskCache() {
    }
}
