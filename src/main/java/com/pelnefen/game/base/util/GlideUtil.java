package com.pelnefen.game.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.pelnefen.game.base.listener.IGlideLoadListener;
import com.vallavan.lib.leto.trace.LetoTrace;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from a URL (through OkHttp) or a local path with BitmapFactory, keeps them in a
 * small memory cache, and sets them into views on the main thread, whole, rounded or round.
 */
public class GlideUtil {
    private static final String TAG = "GlideUtil";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private interface BitmapCallback {
        /** On the main thread; null when the image could not be had. */
        void onBitmap(Bitmap bitmap);
    }

    private static void fetch(final String url, final BitmapCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onBitmap(null);
            return;
        }
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            callback.onBitmap(cached);
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            final String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deliver(url, BitmapFactory.decodeFile(path), callback);
                }
            }).start();
            return;
        }
        OkHttpUtil.enqueue(new Request.Builder().get().url(url).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LetoTrace.w(TAG, "load " + url + " failed: " + e);
                deliver(url, null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Bitmap bitmap = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] bytes = response.body().bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } else {
                        LetoTrace.w(TAG, "load " + url + ": HTTP " + response.code());
                    }
                } finally {
                    response.close();
                }
                deliver(url, bitmap, callback);
            }
        });
    }

    private static void deliver(String url, final Bitmap bitmap, final BitmapCallback callback) {
        if (bitmap != null) {
            CACHE.put(url, bitmap);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmap(bitmap);
            }
        });
    }

    /** The bitmap with its corners cut to the radius in pixels (a circle when the radius is half its size). */
    private static Bitmap round(Bitmap src, float radiusPx, boolean circle) {
        int w = src.getWidth();
        int h = src.getHeight();
        int size = Math.min(w, h);
        Bitmap out = Bitmap.createBitmap(circle ? size : w, circle ? size : h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (circle) {
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.setTranslate(-(w - size) / 2f, -(h - size) / 2f);
            shader.setLocalMatrix(m);
        }
        paint.setShader(shader);
        RectF rect = new RectF(0, 0, out.getWidth(), out.getHeight());
        float r = circle ? size / 2f : radiusPx;
        canvas.drawRoundRect(rect, r, r, paint);
        return out;
    }

    /** Loads the image into the memory cache for a later load. */
    public static void load(Context context, String url) {
        fetch(url, new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
            }
        });
    }

    /** Loads the image and hands it to the listener; nothing is handed when it can't be had. */
    public static void loadImageResource(final Context context, String url, final IGlideLoadListener listener) {
        fetch(url, new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (bitmap != null && listener != null) {
                    listener.onResourceReady(new BitmapDrawable(context.getResources(), bitmap));
                }
            }
        });
    }

    /** Loads the image into the view with its corners rounded by radius dp. */
    public static void loadRoundedCorner(final Context context, String url, final ImageView view, final int radius) {
        fetch(url, new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (bitmap != null && view != null) {
                    view.setImageBitmap(round(bitmap, DensityUtil.dip2px(context, radius), false));
                }
            }
        });
    }

    /** Loads the image into the view cut to a circle. */
    public static void loadCircle(Context context, String url, final ImageView view) {
        fetch(url, new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (bitmap != null && view != null) {
                    view.setImageBitmap(round(bitmap, 0, true));
                }
            }
        });
    }

    /** Shows the placeholder at once, then the image as it is when it has loaded. */
    public static void loadOrigin(Context context, String url, final ImageView view, int placeholderResId) {
        if (view == null) {
            return;
        }
        if (placeholderResId != 0) {
            view.setImageResource(placeholderResId);
        }
        fetch(url, new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }
}
