package com.melriro.telematics.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, for images and for the provider requests, with an image loader
 * that keeps recent bitmaps in memory.
 */
public class ImageRequestManager {
    private static ImageRequestManager instance;

    private final Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * Handed to the SDK at start-up; making it sets up the app's shared manager first.
     */
    public static class SdkInitializerHandle {
        public SdkInitializerHandle(Context context) {
            getInstance(context);
        }
    }

    private ImageRequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageRequestManager(context);
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Cancels every request still waiting or running; their listeners are not called.
     */
    public void cancelAll() {
        getRequestQueue().cancelAll(request -> true);
    }

    /**
     * Drops the cached answers, so images changed by the next upload are fetched again.
     */
    public void prepare() {
        getRequestQueue().getCache().clear();
    }
}
