package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import images.ImageCache;
import images.ImageTarget;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL into views: from the memory cache when it has them, else with a GET on
 * worker threads through the API client's HTTP client (so the session cookies go along, with a
 * disk cache of its own). A view that was given another URL in the meantime (a recycled row)
 * keeps the newer one. A spinner kept on the view under the wait tag is hidden when the load ends.
 */
public class ImageLoader {

    private final Context context;
    private final ImageCache cache;
    private final ExecutorService executor;
    private final long diskCacheBytes;
    private final int waitTagId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<View, String> pending = new WeakHashMap<>();
    private OkHttpClient client;

    public ImageLoader(Context context, ImageCache cache, int numThreads, long diskCacheBytes,
                       int positionTagId, int waitTagId) {
        this.context = context;
        this.cache = cache;
        this.executor = Executors.newFixedThreadPool(numThreads);
        this.diskCacheBytes = diskCacheBytes;
        this.waitTagId = waitTagId;
    }

    public void setApiClient(ApiClient apiClient) {
        File dir = new File(context.getCacheDir(), "images");
        client = apiClient.getClient().clone().setCache(new Cache(dir, diskCacheBytes));
    }

    /** Shows a picture that is already loaded. */
    public void load(View view, ImageTarget image, boolean flag) {
        pending.remove(view);
        show(view, image);
    }

    public void loadUrl(final String url, final View view, boolean flag) {
        pending.put(view, url);
        ImageTarget cached = cache.get(url);
        if (cached != null) {
            load(view, cached, flag);
            return;
        }
        final OkHttpClient http = client;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = download(http, url);
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
                final ImageTarget image = data == null ? null
                        : ImageTarget.decode(context.getResources(), data, maxSize);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null) {
                            cache.put(url, image);
                        }
                        if (url.equals(pending.get(view))) {
                            pending.remove(view);
                            if (image != null) {
                                show(view, image);
                            } else {
                                hideSpinner(view);
                            }
                        }
                    }
                });
            }
        });
    }

    private void show(View view, ImageTarget image) {
        ImageTarget copy = new ImageTarget(context.getResources(), image.getBitmap());
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(copy);
        } else {
            view.setBackground(copy);
        }
        hideSpinner(view);
    }

    private void hideSpinner(View view) {
        Object spinner = view.getTag(waitTagId);
        if (spinner instanceof View) {
            ((View) spinner).setVisibility(View.INVISIBLE);
        }
    }

    /** The body of a GET of url, or null when it fails. */
    static byte[] download(OkHttpClient http, String url) {
        try {
            com.squareup.okhttp.Response response = http.newCall(
                    new com.squareup.okhttp.Request.Builder().url(url).get().build()).execute();
            try {
                return response.isSuccessful() ? response.body().bytes() : null;
            } finally {
                response.body().close();
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
