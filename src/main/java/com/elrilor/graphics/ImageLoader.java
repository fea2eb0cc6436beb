package com.elrilor.graphics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Loads bitmaps from file paths (LOCAL) or http(s) URLs (INTERNET) into ImageViews off the main
 * thread, sub-sampled to the requested size, through a memory cache shared by all loaders. A view
 * shows the placeholder until its newest request is decoded; results of older requests for the same
 * view, or for a view that was given another image meanwhile, are dropped.
 */
public class ImageLoader {

    /**
     * LOCAL paths are read with BitmapFactory.decodeFile, INTERNET ones with URL.openStream.
     */
    public enum BitmapSource {
        LOCAL, INTERNET
    }

    /**
     * Shared by every ImageLoader in the process. The first constructor call creates it and fixes
     * its size for the life of the process.
     */
    private static LruCache<String, Bitmap> cache;

    private final Resources resources;
    private final BitmapSource source;
    private Bitmap placeHolderBitmap;

    public ImageLoader(Context context, BitmapSource source) {
        this.resources = context.getResources();
        this.source = source;
        if (cache == null) {
            int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // The memory class is in megabytes. One eighth of it, in bytes, is the limit: a 64 MB
            // class gives 8 MB, 8,388,608 bytes.
            cache = new LruCache<String, Bitmap>(memClass * 1024 * 1024 / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Must count in bytes, the same unit as the limit above. Otherwise the cache
                    // would stop at a number of entries, not a memory size.
                    return bitmap.getByteCount();
                }
            };
        }
    }

    public void setPlaceHolderBitmap(Bitmap bitmap) {
        placeHolderBitmap = bitmap;
    }

    /** Loads the image sub-sampled to about the screen size. */
    public void loadBitmap(String path, ImageView imageView) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        loadBitmap(path, imageView, null, metrics.widthPixels, metrics.heightPixels);
    }

    /** @param placeHolder shown while loading instead of the loader's placeholder, if not null */
    public void loadBitmap(String path, ImageView imageView, Bitmap placeHolder, int reqWidth, int reqHeight) {
        // The source and the requested size are part of the key, so the same path at another size
        // is a separate entry. Example key: LOCAL:/sdcard/a.jpg@1080x1920.
        String key = source + ":" + path + "@" + reqWidth + "x" + reqHeight;
        Drawable current = imageView.getDrawable();
        if (current instanceof AsyncDrawable) {
            LoadTask pending = ((AsyncDrawable) current).task;
            // The same request is already running for this view, so it is not started twice.
            if (pending.key.equals(key)) {
                return;
            }
            // A cancelled AsyncTask never reaches onPostExecute, so the older result is neither
            // cached nor shown.
            pending.cancel(true);
        }
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        LoadTask task = new LoadTask(key, path, imageView, reqWidth, reqHeight);
        // The AsyncDrawable must be on the view before the task can finish. onPostExecute finds
        // its task through it.
        imageView.setImageDrawable(new AsyncDrawable(resources,
                placeHolder != null ? placeHolder : placeHolderBitmap, task));
        // Runs on the parallel pool, not the default serial executor, so one slow download does
        // not hold back the others.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes an image file sub-sampled so that it is still at least reqWidth x reqHeight
     * (0 means no limit). Returns null when the file is missing or no image.
     */
    public static Bitmap decodeSampledBitmapFromStorage(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads outWidth and outHeight; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing file or undecodable data leaves the sizes non-positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decodeSampledBitmapFromUrl(String url, int reqWidth, int reqHeight) throws Exception {
        // The whole body is buffered because it is decoded twice, and a network stream cannot be
        // rewound.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new URL(url).openStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The largest power of two that keeps both sides at least the requested size. */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A zero or negative requested size means full resolution.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // Example: 4000x3000 requested at 1000x750. Half sizes are 2000x1500; the loop goes 1,
        // then 2, then 4, and stops at 8 since 250 < 750. A sample size of 4 gives 1000x750.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The placeholder shown on the view; it also ties the view to its newest task.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        final LoadTask task;

        AsyncDrawable(Resources res, Bitmap placeHolder, LoadTask task) {
            super(res, placeHolder);
            this.task = task;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        final String key;
        private final String path;
        /**
         * Weak, so a pending task does not keep a discarded view, or its activity, alive.
         */
        private final WeakReference<ImageView> viewReference;
        private final int reqWidth;
        private final int reqHeight;

        LoadTask(String key, String path, ImageView imageView, int reqWidth, int reqHeight) {
            this.key = key;
            this.path = path;
            this.viewReference = new WeakReference<ImageView>(imageView);
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                if (source == BitmapSource.INTERNET) {
                    return decodeSampledBitmapFromUrl(path, reqWidth, reqHeight);
                }
                return decodeSampledBitmapFromStorage(path, reqWidth, reqHeight);
            } catch (Throwable e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            // Cached even when the view has moved on, so a later request with the same key is
            // served at once.
            cache.put(key, bitmap);
            ImageView imageView = viewReference.get();
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                // Only the newest task for this view may set its image.
                if (drawable instanceof AsyncDrawable && ((AsyncDrawable) drawable).task == this) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
