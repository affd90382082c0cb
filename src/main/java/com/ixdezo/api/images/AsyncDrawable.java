/*
 * Draws a bitmap fetched for a URL through ImageLoader, showing a loading drawable until it
 * arrives and then fading the bitmap in over it. Fetching is lazy: draw finds no usable bitmap and
 * calls download, which queries the loader. The loader callback then stores the bitmap and asks
 * the host to lay out and redraw. URL, bitmap and loading drawable live in a ConstantState that
 * newDrawable shares between copies, while paint, gravity, animation and pending request stay per
 * instance.
 */
package com.ixdezo.api.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;

import java.lang.reflect.Field;

public class AsyncDrawable extends Drawable {

    /**
     * Minimum gap, 5 × 60 × 1000 = 300000 ms, between two download requests from one drawable, so
     * a failed fetch is retried at most that often on redraw.
     */
    private static final long REDOWNLOAD_INTERVAL = 5 * 60 * 1000;
    private static final int ANIMATION_DURATION = 300;

    /**
     * Wall-clock time of the last download request; setUrl resets it to 0 so the first draw after
     * a URL change requests at once.
     */
    public long mBitmapUpdateTime = 0;
    private State mState;
    /**
     * Pending request; while non-null, download issues no second query.
     */
    public ImageLoader.Cancellable mFuture;
    public Paint mPaint = new Paint();
    public Rect mDstRect = new Rect(0, 0, 0, 0);
    public int mGravity = Gravity.FILL;
    public boolean mGravityChanged = true;
    public boolean mAnimationEnabled = true;
    public long mAnimationStart = -1;
    public float mAnimationProgress = 1.0f;
    private ImageLoader.Callback mImageLoaderCallback = new ImageLoader.Callback() {

        @Override
        public void onImageLoaded(String url, Bitmap bitmap) {
            if (url == null || !url.equals(mState.url))
                return;

            // Fades only the first bitmap, and only when mFuture is set: a memory cache hit calls
            // back inside query before mFuture is assigned, so cached images appear without a
            // fade.
            if (mAnimationEnabled && mState.bitmap == null && bitmap != null && isVisible())
                if (mFuture != null)
                    mAnimationStart = SystemClock.uptimeMillis();

            mFuture = null;
            mState.bitmap = bitmap;
            mGravityChanged = true;
            update();
        }

    };

    /**
     * Forwards the loading drawable's invalidate and schedule requests to this drawable's host, so
     * an animated loading drawable keeps redrawing.
     */
    private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable drawable) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
            scheduleSelf(runnable, l);
        }

        @Override
        public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
            unscheduleSelf(runnable);
        }
    };

    /**
     * Used by State.newDrawable; the copy shares the given State and gets fresh per-instance
     * fields.
     */
    AsyncDrawable(State state, int reserved) {
        mState = state;
    }

    public AsyncDrawable(String url, Drawable loading) {
        mState = new State();
        setUrl(url);
        setLoadingDrawable(loading);
    }

    public AsyncDrawable() {
        this(null);
    }

    public AsyncDrawable(String url) {
        this(url, null);
    }

    public void cancel() {
        setUrl(null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!drawBitmapChecked(canvas) && mState.loading != null)
            mState.loading.draw(canvas);
    }

    private boolean drawBitmapChecked(Canvas canvas) {
        boolean ok = false;
        Bitmap bitmap = mState.bitmap;
        if (bitmap == null)
            download();
        else {
            // Holds the bitmap's monitor while checking isRecycled and drawing, and treats a
            // recycled bitmap like a missing one.
            synchronized (bitmap) {
                if (bitmap.isRecycled())
                    download();
                else {
                    drawBitmap(canvas, bitmap);
                    ok = true;
                }
            }
        }

        return ok;
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap) {
        if (mGravityChanged) {
            mGravityChanged = false;
            Gravity.apply(mGravity, bitmap.getWidth(), bitmap.getHeight(), getBounds(), mDstRect);
        }

        // During the fade the loading drawable is drawn underneath and bitmap alpha follows
        // progress, e.g. 150 ms into 300 gives 255 × 0.5 = 127; invalidateSelf asks for the next
        // frame.
        if (getNextAnimationFrame()) {
            if (mState.loading != null)
                mState.loading.draw(canvas);

            mPaint.setAlpha((int)(255 * mAnimationProgress));
            invalidateSelf();
        }

        canvas.drawBitmap(bitmap, null, mDstRect, mPaint);
    }

    public String getUrl() {
        return mState.url;
    }

    public void setUrl(String url) {
        // The same non-null URL is a no-op; anything else clears the bitmap, cancels the pending
        // request and resets the retry timer.
        if (mState.url == null || !mState.url.equals(url)) {
            mState.url = url;
            mState.bitmap = null;
            mBitmapUpdateTime = 0;
            if (mFuture != null) {
                mFuture.cancel();
                mFuture = null;
            }

            // Starts a CacheOnly fetch with no callback, so the bytes may reach the file cache
            // before draw asks for a decode.
            if (mState.url != null && mState.url.length() > 0)
                ImageLoader.self.query(mState.url, Action.CacheOnly, null);

            update();
        }
    }

    public Drawable getLoadingDrawable() {
        return mState.loading;
    }

    public void setLoadingDrawable(Drawable drawable) {
        Drawable oldDrawable = mState.loading;
        if (oldDrawable != null)
            oldDrawable.setCallback(null);

        if (drawable != null)
            drawable.setCallback(mDrawableCallback);

        mState.loading = drawable;

        // Relayout matters only while the loading drawable shows, since it then sets the intrinsic
        // size.
        if (mState.bitmap == null) {
            mGravityChanged = true;
            update();
        }
    }

    public void setAnimationEnabled(boolean flag) {
        mAnimationEnabled = flag;
    }

    public boolean isAnimationEnabled() {
        return mAnimationEnabled;
    }


    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        mGravityChanged = true;
        invalidateSelf();
    }

    @Override
    public ConstantState getConstantState() {
        return mState;
    }

    @Override
    public int getOpacity() {
        // Opaque only when the bitmap fills the bounds, has no alpha channel and is drawn at full
        // alpha.
        int ret = PixelFormat.TRANSLUCENT;
        if (mGravity == Gravity.FILL) {
            Bitmap bitmap = mState.bitmap;
            if (bitmap != null && !bitmap.hasAlpha() && mPaint.getAlpha() >= 255)
                ret = PixelFormat.OPAQUE;
        }
        return ret;
    }

    @Override
    public int getIntrinsicWidth() {
        Bitmap bitmap = mState.bitmap;
        // Size comes from the bitmap, else the loading drawable, else Drawable's default.
        return bitmap != null ? bitmap.getWidth() :
                mState.loading != null ? mState.loading.getIntrinsicWidth() :
                        super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap bitmap = mState.bitmap;
        return bitmap != null ? bitmap.getHeight() :
                mState.loading != null ? mState.loading.getIntrinsicHeight() :
                        super.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (mState.loading != null)
            mState.loading.setAlpha(alpha);

        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (mState.loading != null)
            mState.loading.setColorFilter(cf);

        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if (mState.loading != null)
            mState.loading.setBounds(left, top, right, bottom);

        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        if (mState.loading != null)
            mState.loading.setBounds(bounds);

        super.setBounds(bounds);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mGravityChanged = true;
    }

    @Override
    public void setChangingConfigurations(int configs) {
        if (mState.loading != null)
            mState.loading.setChangingConfigurations(configs);

        super.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        if (mState.loading != null)
            mState.loading.setColorFilter(color, mode);

        super.setColorFilter(color, mode);
    }

    @Override
    public void setDither(boolean dither) {
        if (mState.loading != null)
            mState.loading.setDither(dither);

        super.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        if (mState.loading != null)
            mState.loading.setFilterBitmap(filter);

        super.setFilterBitmap(filter);
    }

    @Override
    public boolean setState(int[] stateSet) {
        if (mState.loading != null)
            mState.loading.setState(stateSet);

        return super.setState(stateSet);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (mState.loading != null)
            mState.loading.setVisible(visible, restart);

        return super.setVisible(visible, restart);
    }

    /**
     * Returns true while a fade runs, including one last call at progress 1.0 that resets
     * mAnimationStart, so the final frame is drawn at full alpha.
     */
    private boolean getNextAnimationFrame() {
        boolean animating = false;
        if (mAnimationStart == -1)
            animating = false;
        else {
            long diff = SystemClock.uptimeMillis() - mAnimationStart;
            if (diff < ANIMATION_DURATION) {
                mAnimationProgress = ((float)diff) / ANIMATION_DURATION;
            } else {
                mAnimationStart = -1;
                mAnimationProgress = 1.0f;
            }
            animating = true;
        }
        return animating;
    }

    private void download() {
        // Clears a recycled bitmap and relayouts before deciding whether to fetch again.
        if (mState.bitmap != null) {
            mState.bitmap = null;
            update();
        }

        if (mState.url == null || mState.url.length() <= 0 || mFuture != null)
            return;

        long currentTime = System.currentTimeMillis();
        // Example: a request at time T that called back null leaves mFuture null, so draws before
        // T + 300000 ms do nothing and the next one queries again.
        if (currentTime - mBitmapUpdateTime >= REDOWNLOAD_INTERVAL) {
            mBitmapUpdateTime = currentTime;
            mFuture = ImageLoader.self.query(mState.url, Action.Decode, mImageLoaderCallback);
        }
    }

    /**
     * getCallback exists from Honeycomb on; earlier platforms read Drawable's private mCallback
     * field by reflection, giving null if that fails.
     */
    private Callback getCallbackCompat() {
        Callback ret = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            ret = getCallback();
        else {
            try {
                Field field = Drawable.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                ret = (Callback)field.get(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private void update() {
        Callback cb = getCallbackCompat();
        // The intrinsic size may have changed with the bitmap, so a host View is asked to lay out
        // again as well as redraw.
        if (cb instanceof View)
            ((View)cb).requestLayout();
        invalidateSelf();
    }

    /**
     * Shared by every drawable made from it through newDrawable, so a URL or bitmap set on one is
     * seen by the others.
     */
    private static class State extends ConstantState {

        public String url;
        public Bitmap bitmap;
        public Drawable loading;

        @Override
        public Drawable newDrawable() {
            return new AsyncDrawable(this, 0);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

    }


}
