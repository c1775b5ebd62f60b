package com.garbevan.codewords;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture from a URL: the stub image at once, then the downloaded bitmap, which is kept
 * in memory for the next request of the same URL.
 */
public class ImageLoader {

    /**
     * Shared by every loader and only ever added to, so a URL's bitmap stays in memory for the
     * life of the process.
     */
    private static final Map<String, Bitmap> cache = new ConcurrentHashMap<>();
    /**
     * At most three downloads run at once; later requests wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, int stubId, ImageView imageView) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(stubId);
        // The stub drawable is kept so the callback can tell whether the view has since been given
        // another picture.
        Drawable stub = imageView.getDrawable();
        executor.execute(() -> {
            Bitmap loaded = download(url);
            if (loaded != null) {
                cache.put(url, loaded);
                // Only while the view still shows this stub: a newer picture is not replaced
                handler.post(() -> {
                    if (imageView.getDrawable() == stub)
                        imageView.setImageBitmap(loaded);
                });
            }
        });
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(25000);
            connection.setReadTimeout(25000);
            try (InputStream stream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(stream);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL or a timeout, gives null, so nothing is cached and
            // the stub stays shown.
            return null;
        }
    }
}
