// Stand-in for afinal's FinalBitmap: downloads pictures in the background, caches the bytes on disk, shows them on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FinalBitmap {
    private static final String TAG = "FinalBitmap";
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "afinal");
        t.setDaemon(true);
        return t;
    });
    private final Handler mMain = new Handler(Looper.getMainLooper());
    // Last URL asked for each view, so a late download does not overwrite a newer one.
    private final Map<View, String> mWanted = new WeakHashMap<>();
    private final File mCacheDir;

    private FinalBitmap(Context context) {
        mCacheDir = new File(context.getCacheDir(), "afinal");
    }

    /**
     * Each call builds a new instance with its own pending-view map in this stub, while afinal's
     * create hands back one shared instance.
     */
    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public void display(View view, String uri) {
        display(view, uri, 0, 0);
    }

    /** Shows uri in view, decoded down towards width x height (0 means full size); an empty uri shows nothing. */
    public void display(final View view, final String uri, final int width, final int height) {
        synchronized (mWanted) {
            mWanted.put(view, uri);
        }
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        POOL.execute(() -> {
            final Bitmap bitmap = load(uri, width, height);
            mMain.post(() -> {
                synchronized (mWanted) {
                    if (bitmap == null || !uri.equals(mWanted.get(view))) {
                        return;
                    }
                }
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                } else {
                    view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                }
            });
        });
    }

    /** The cached picture of url, or null when it is not on disk. */
    public Bitmap getBitmapFromDiskCache(String url, BitmapDisplayConfig config) {
        File f = url == null ? null : file(url);
        if (f == null || !f.exists()) {
            return null;
        }
        return config == null ? decode(f, 0, 0) : decode(f, config.getBitmapWidth(), config.getBitmapHeight());
    }

    /**
     * Only disk files are deleted, since this stub keeps no memory cache, while afinal's
     * clearCache empties both its memory and its disk cache.
     */
    public void clearCache() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String url) {
        return new File(mCacheDir, Integer.toHexString(url.hashCode()));
    }

    private Bitmap load(String url, int width, int height) {
        File f = file(url);
        if (!f.exists()) {
            try {
                download(url, f);
            } catch (IOException e) {
                Log.w(TAG, "download failed: " + url, e);
                return null;
            }
        }
        return decode(f, width, height);
    }

    private void download(String url, File f) throws IOException {
        mCacheDir.mkdirs();
        File tmp = File.createTempFile("download", ".tmp", mCacheDir);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            tmp.renameTo(f);
        } finally {
            conn.disconnect();
            tmp.delete(); // only left when the download or the rename failed
        }
    }

    private static Bitmap decode(File f, int width, int height) {
        byte[] data;
        try {
            data = Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        if (width > 0 && height > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            while (opts.outWidth / (opts.inSampleSize * 2) >= width
                    && opts.outHeight / (opts.inSampleSize * 2) >= height) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
}
