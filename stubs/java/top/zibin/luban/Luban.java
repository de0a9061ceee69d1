// Stand-in for Luban (top.zibin.luban), which no registry here serves: the members the app calls.
// It compresses for real off the UI thread (a sampled decode written as JPEG into the target folder)
// and calls the listener on the UI thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {

    /** The longer side of a compressed image is at most about this many pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    /**
     * The context is dropped here. Luban uses it for a default cache folder when no target folder
     * is set, whereas this stub then writes to a relative file name.
     */
    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private String mPath;
        private int mIgnoreKb = 100;
        private String mTargetDir;
        private CompressionPredicate mPredicate;
        private OnCompressListener mListener;
        private Handler mHandler = new Handler(Looper.getMainLooper());

        public Builder load(String path) {
            mPath = path;
            return this;
        }

        public Builder ignoreBy(int kb) {
            mIgnoreKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            mTargetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            mPredicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        public void launch() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onStart();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File file = compress();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onSuccess(file);
                            }
                        });
                    } catch (final IOException | RuntimeException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }

        private File compress() throws IOException {
            File source = new File(mPath);
            if ((mPredicate != null && !mPredicate.apply(mPath)) || source.length() <= mIgnoreKb * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mPath, options);
            options.inSampleSize = 1;
            // The sample size here only doubles until the longer side fits 1280 pixels. Luban
            // sizes by its own ratio rule and turns JPEGs by their EXIF orientation, which this
            // stub skips.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
            if (bitmap == null) {
                throw new IOException("not an image: " + mPath);
            }
            File target = new File(mTargetDir, System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            }
            bitmap.recycle();
            return target;
        }
    }
}
