/*
 * Compresses one image file into a new JPEG in the app's cache directory off the main thread, and
 * reports back through an OnCompressListener on the main thread. A caller chains get, load and
 * setCompressListener, then calls launch. launch posts onStart, runs compress on a new thread,
 * then posts either onSuccess with the new file or onError with the exception. compress reads the
 * bounds first, then picks a power-of-two sample size that keeps the long side at or above 1280
 * pixels where the source allows. It writes the decoded bitmap at JPEG quality 60.
 */
package com.vallato.bftnew.ImageCompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：把一张图片压缩成缓存目录下的新JPEG文件，在后台线程压缩，结果回调在主线程
 */
public class ImageManager {

    private Context mContext;
    private File mFile;
    private int gear;//压缩挡位，目前只用到3挡：长边压到1280左右
    private OnCompressListener compressListener;
    /**
     * Bound to the main looper, so every listener call posted through it runs on the UI thread,
     * whichever thread posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageManager(Context context) {
        mContext = context;
    }

    /**
     * Returns a fresh instance on every call, so settings from one compression never carry into
     * another.
     */
    public static ImageManager get(Context context) {
        return new ImageManager(context);
    }

    public ImageManager load(File file) {
        mFile = file;
        return this;
    }

    public ImageManager putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public ImageManager setCompressListener(OnCompressListener listener) {
        compressListener = listener;
        return this;
    }

    /**
     * 启动压缩
     */
    public void launch() {
        // Read on the calling thread before the worker starts; the worker only uses this captured
        // value.
        final File cacheDir = mContext.getCacheDir();
        // Posted before the worker thread exists, so onStart is queued ahead of onSuccess or
        // onError and runs first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener must be set before launch; with none, this call throws on the main
                // thread.
                compressListener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the file given to load; without one, source.getAbsolutePath() throws
                    // NullPointerException, which reaches onError.
                    final File file = compress(mFile, cacheDir);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            compressListener.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            compressListener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress(File source, File cacheDir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // The decoder leaves outWidth and outHeight negative when it cannot read the file, so a
        // non-positive long side means an unreadable or missing image.
        if (longSide <= 0) {
            throw new IOException("无法读取图片: " + source);
        }
        int inSampleSize = 1;
        // Doubles the sample size while the halved side stays at least 1280. A 4000-pixel side
        // gives 2 (4000/2=2000 passes, 4000/4=1000 stops), so it decodes at 2000. A 2560 side
        // gives 2 and exactly 1280. Anything under 2560 keeps 1.
        while (longSide / (inSampleSize * 2) >= 1280) {
            inSampleSize *= 2;
        }
        // The same options object is reused, so the bounds-only flag must be turned off or the
        // second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + source);
        }
        // createTempFile picks a new unique name under cacheDir on every call; nothing here
        // deletes earlier results.
        File file = File.createTempFile("compress_", ".jpg", cacheDir);
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
        fos.close();
        // Frees the pixel memory once the JPEG is written; the bitmap is not used after this.
        bitmap.recycle();
        return file;
    }
}
