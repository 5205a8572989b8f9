/*
 * Loads images for list rows. DisplayImage shows a cached bitmap at once, or else shows a stub. It
 * then downloads the image on a new thread, caches it and posts it to the main thread. The memory
 * cache and the view-to-URL map are static, so all instances share them. The map records the
 * latest URL requested for each ImageView. A finished download is shown only if it still matches
 * that URL, which stops recycled rows from showing stale images.
 */
package cn.briberia.common.lazyimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import cn.briberia.qishi_lezhuang.R;

/**
 * 列表图片的异步加载：先显示 stub，后台下载，回到 UI 线程显示
 */
public class ImageLoader {

    // 所有实例共用的内存缓存（单位 KB）
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

    // 每个 ImageView 正在等待的图片地址（行会复用，只显示最后请求的那张）
    private static final Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private final Handler handler;

    public ImageLoader(Context context) {
        // Binding the Handler to the main looper lets the background thread hand results to the UI
        // thread, whichever thread created the loader.
        handler = new Handler(context.getMainLooper());
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // The URL is recorded before the cache check, so any older download still pending for this
        // view finds a different URL and skips it.
        imageViews.put(imageView, url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(R.drawable.stub);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed download leaves the stub in place and caches nothing, so the next
                // DisplayImage call for this URL tries again.
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 该 ImageView 已经换成别的图片地址时不显示
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds. On any exception the error is
            // logged and null is returned, and the connection is always disconnected in finally.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.d("Http", "image failure " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
