/*
 * Shows a placeholder drawable and, once loaded, a bitmap fetched through Picasso via
 * ImageLoader.self. The bitmap fades in with an alpha animator when the load took long. A
 * UrlResolver picks the URL from the view's laid-out size, so a request is only issued once the
 * view has a non-zero width and height. The resolver stays in mUrlResolver until the bitmap
 * arrives or fails. onMeasure sizes the view from base dimensions or drawable intrinsic sizes
 * while keeping their aspect ratio. onDraw paints placeholder, image and optional overlay in that
 * order, darkening them while pressed.
 */
package com.ixdezo.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Configuration;
import com.ixdezo.api.ixdeZo.types.Crew;
import com.ixdezo.api.ixdeZo.types.Subscriber;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.utilities.Utils;
import com.ixdezo.utilities.images.ImageLoader;

/**
 * <p/>
 * This class provides some enhancements to the default Android Image View, such as
 *
 * - ability to resize image asynchronously (based on the dimensions provided by the layout)
 * - fading in effect
 */

public class ImageView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Milliseconds between issuing a request and receiving the bitmap above which the image fades
     * in; a bitmap that arrives within 50 ms is shown at full alpha at once.
     */
    private static final long LOADING_TIME_THRESHOLD = 50;

    /**
     * Content width in pixels that onMeasure uses instead of a drawable's intrinsic width when
     * above 0; update() treats any value of 0 or more as a fixed size.
     */
    private int mBaseWidth = -1;
    private int mBaseHeight = -1;
    /**
     * Source of the URL for the pending request; set by loadImageAsync and cleared when the bitmap
     * loads or fails, so later layouts stop issuing requests.
     */
    private UrlResolver mUrlResolver;
    private Drawable mPlaceholderDrawable;
    private Drawable mDrawable;
    private Drawable mOverlayDrawable;
    private LightingColorFilter mPressedColorFilter;

    /**
     * elapsedRealtime when the current request was issued, compared in onBitmapLoaded against
     * LOADING_TIME_THRESHOLD.
     */
    private long mLoadTime = 0L;
    /**
     * Alpha of the image layer, driven from 0 to 255 by mAlphaAnimator; any value other than 255
     * makes onDraw treat the view as fading.
     */
    private int mAlpha = 255;
    private ValueAnimator mAlphaAnimator;

    public ImageView(Context context) {
        this(context, null);
    }

    public ImageView(Context context, AttributeSet attr) {
        super(context, attr);

        // The array is recycled in finally even if reading an attribute throws.
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attr, R.styleable.ImageView);
        try {
            mBaseWidth = styledAttributes.getDimensionPixelSize(R.styleable.ImageView_baseWidth, mBaseWidth);
            mBaseHeight = styledAttributes.getDimensionPixelSize(R.styleable.ImageView_baseHeight, mBaseHeight);
            mPlaceholderDrawable = styledAttributes.getDrawable(R.styleable.ImageView_placeholder);
            setOverlayVisibility(styledAttributes.getBoolean(R.styleable.ImageView_overlay, false));
        } finally {
            styledAttributes.recycle();
        }

        // Scales each RGB channel by 0x80/0xff, close to half brightness, and adds nothing;
        // applied to placeholder and image while pressed.
        mPressedColorFilter = new LightingColorFilter(0xff808080, 0x000000);

        // Each animation step from 0 to 255 is delivered to onAnimationUpdate.
        mAlphaAnimator = ValueAnimator.ofInt(0, 255);
        mAlphaAnimator.addUpdateListener(this);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        int hPadding = getPaddingTop() + getPaddingBottom();
        int wPadding = getPaddingLeft() + getPaddingRight();
        int intrinsicW;
        int intrinsicH;

        // Per axis the intrinsic size is the base dimension if positive, else the loaded
        // drawable's, else the placeholder's, else 1 pixel.
        if (mBaseWidth > 0) {
            intrinsicW = mBaseWidth;
        } else {
            if (mDrawable != null) {
                intrinsicW = mDrawable.getIntrinsicWidth();
            } else {
                if (mPlaceholderDrawable != null) {
                    intrinsicW = mPlaceholderDrawable.getIntrinsicWidth();
                } else {
                    intrinsicW = 1;
                }
            }
        }

        if (mBaseHeight > 0) {
            intrinsicH = mBaseHeight;
        } else {
            if (mDrawable != null) {
                intrinsicH = mDrawable.getIntrinsicHeight();
            } else {
                if (mPlaceholderDrawable != null) {
                    intrinsicH = mPlaceholderDrawable.getIntrinsicHeight();
                } else {
                    intrinsicH = 1;
                }
            }
        }

        // Each side is clamped to at least 1, so an intrinsic size of -1 cannot flip the sign or
        // divide by zero; 400x300 gives an aspect of 1.333.
        float aspect = (float) Math.max(1, intrinsicW) / Math.max(1, intrinsicH);

        int optimalWidth = 0;
        int optimalHeight = 0;
        int availableWidth = 0;
        int availableHeight = 0;

        int widthMode = MeasureSpec.getMode(wSpec);
        // Padding is subtracted here and added back in setMeasuredDimension, so the cases below
        // work on content size only.
        int maxWidth = MeasureSpec.getSize(wSpec) - wPadding;
        int heightMode = MeasureSpec.getMode(hSpec);
        int maxHeight = MeasureSpec.getSize(hSpec) - hPadding;

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                availableWidth = maxWidth;
                switch (heightMode) {
                    case MeasureSpec.EXACTLY:
                        availableHeight = maxHeight;
                        break;
                    // Width is fixed and height follows the aspect up to the parent's limit: 600
                    // wide at aspect 1.333 gives 450, or maxHeight if that is smaller.
                    case MeasureSpec.AT_MOST:
                        availableWidth = optimalWidth = maxWidth;
                        availableHeight = optimalHeight = (int) Math.min(maxHeight, availableWidth / aspect);
                        break;
                    case MeasureSpec.UNSPECIFIED:
                        availableWidth = optimalWidth = maxWidth;
                        availableHeight = optimalHeight = (int) (availableWidth / aspect);
                        break;
                }
                break;
            // With no width constraint, the width is derived from the height and the aspect.
            case MeasureSpec.UNSPECIFIED:
                switch (heightMode) {
                    case MeasureSpec.EXACTLY:
                        availableHeight = optimalHeight = maxHeight;
                        availableWidth = optimalWidth = (int) (availableHeight * aspect);
                        break;
                    case MeasureSpec.AT_MOST:
                        availableHeight = optimalHeight = Math.min(maxHeight, intrinsicH);
                        availableWidth = optimalWidth = (int) (availableHeight * aspect);
                        break;
                    case MeasureSpec.UNSPECIFIED:
                        // No constraint on either axis, so the intrinsic size is reported as is.
                        availableWidth = optimalWidth = intrinsicW;
                        availableHeight = optimalHeight = intrinsicH;
                        break;
                }
                break;
            case MeasureSpec.AT_MOST:
                switch (heightMode) {
                    case MeasureSpec.EXACTLY:
                        availableHeight = maxHeight;
                        availableWidth = (int) Math.min(maxWidth, availableHeight * aspect);
                        break;
                    // Both axes bounded: fit the intrinsic size into the limits, then shrink to
                    // keep the aspect. For intrinsic 400x300 and limits 200x500, width is min(200,
                    // 300*1.333=400)=200 and height is min(300, 200/1.333=150)=150.
                    case MeasureSpec.AT_MOST:
                        optimalWidth = Math.min(maxWidth, intrinsicW);
                        optimalHeight = Math.min(maxHeight, intrinsicH);
                        availableWidth = (int) Math.min(optimalWidth, optimalHeight * aspect);
                        availableHeight = (int) Math.min(optimalHeight, availableWidth / aspect);
                        break;
                    // Width is the one matching the intrinsic height, capped at maxWidth, and
                    // height is then recomputed from that width.
                    case MeasureSpec.UNSPECIFIED:
                        optimalHeight = intrinsicH;
                        availableWidth = (int) Math.min(maxWidth, optimalHeight * aspect);
                        availableHeight = optimalHeight = (int) (availableWidth / aspect);
                        break;
                }
                break;
        }

        setMeasuredDimension(availableWidth + wPadding, availableHeight + hPadding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While a resolver is pending, each layout issues the request again with the current size,
        // since the URL and resize depend on it.
        super.onLayout(changed, l, t, r, b);
        loadImageByUrlResolver();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = getWidth();
        final int h = getHeight();

        // While fading, the placeholder is drawn underneath so the image blends over it.
        final boolean fading = mAlpha != 255;
        // A pressed state found only in the drawable state array also darkens the image.
        final boolean pressed = isPressed() || Utils.indexOf(getDrawableState(), android.R.attr.state_pressed) != -1;

        if (mPlaceholderDrawable != null && (mDrawable == null || fading)) {
            mPlaceholderDrawable.setBounds(0, 0, w, h);
            mPlaceholderDrawable.setColorFilter(pressed ? mPressedColorFilter : null);
            mPlaceholderDrawable.draw(canvas);
        }

        if (mDrawable != null) {
            if (fading) {
                // Image and overlay are drawn into an offscreen layer composited at mAlpha, so
                // both fade together until restore below.
                canvas.saveLayerAlpha(0, 0, w, h, mAlpha, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
            }
            mDrawable.setBounds(0, 0, w, h);
            mDrawable.setColorFilter(pressed ? mPressedColorFilter : null);
            mDrawable.draw(canvas);
            // The overlay is drawn only over a loaded image, never over the placeholder alone.
            if (mOverlayDrawable != null) {
                mOverlayDrawable.setBounds(0, 0, w, h);
                mOverlayDrawable.draw(canvas);
            }
            if (fading) {
                canvas.restore();
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the pressed colour filter follows press and release.
        invalidate();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Any drawable that has this view as its callback, such as the loaded image, triggers a
        // full redraw.
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Stores each animated step; at 255 onDraw stops using the offscreen layer.
        mAlpha = (Integer) animation.getAnimatedValue();
        invalidate();
    }

    public void setOverlayVisibility(boolean visible) {
        // Loads the overlay drawable again on each true call; false removes it, and no redraw is
        // requested here.
        mOverlayDrawable = visible ? getResources().getDrawable(R.drawable.dark_overlay) : null;
    }

    public void setBaseWidth(int width) {
        // Base sizes drive onMeasure, so a change needs a new layout; an equal value does nothing.
        if (width != mBaseWidth) {
            mBaseWidth = width;
            requestLayout();
        }
    }

    public void setBaseHeight(int height) {
        if (height != mBaseHeight) {
            mBaseHeight = height;
            requestLayout();
        }
    }

    public void setDefaultImage(int resourceId) {
        mPlaceholderDrawable = getResources().getDrawable(resourceId);

        // The refresh only matters while no image is loaded, since the placeholder is only visible
        // then.
        if (mDrawable == null) {
            update();
        }
    }

    private void update() {
        // With both base sizes at 0 or more a redraw is enough; otherwise the new drawable's
        // intrinsic size may change the measured size, so a layout is requested.
        if (mBaseWidth >= 0 && mBaseHeight >= 0) {
            invalidate();
        } else {
            requestLayout();
        }
    }

    public void loadImageAsync(String url) {
        loadImageAsync(new StringUrlResolver(url));
    }

    public void loadImageAsync(Subscriber user) {
        loadImageAsync(new SubscriberUrlResolver(user));
    }

    public void loadImageAsync(Crew contact) {
        loadImageAsync(new CrewUrlResolver(contact));
    }

    /**
     * Passing no image types makes AssetUrlResolver fall back to Thumbnail.
     */
    public void loadImageAsync(Asset asset, ImageType... imageTypes) {
        loadImageAsync(new AssetUrlResolver(asset, imageTypes));
    }

    private void loadImageAsync(UrlResolver urlResolver) {
        // The current image is cleared and any request still bound to mTarget is cancelled before
        // the new one is issued, so the earlier request's result is dropped.
        mDrawable = null;
        mUrlResolver = urlResolver;
        ImageLoader.self.cancelRequest(mTarget);
        loadImageByUrlResolver();
    }

    private void loadImageByUrlResolver() {
        if (mUrlResolver != null) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // Before the first layout this does nothing; the call from onLayout then issues the
            // request.
            if (viewWidth > 0 && viewHeight > 0) {
                String url = mUrlResolver.getUrl(viewWidth, viewHeight);
                loadAsync(url);
            }
        }
    }

    private void loadAsync(String url) {
        mDrawable = null;

        // A null or empty URL issues no request, leaving only the placeholder.
        if (url != null && url.length() > 0) {
            mLoadTime = SystemClock.elapsedRealtime();

            int w, h;
            w = getWidth();
            h = getHeight();

            // Rewrites plain-http URLs for one host to https; other URLs pass unchanged.
            url = url.replace("http://graph.facebook.com/", "https://graph.facebook.com/");

            RequestCreator imageRequest = ImageLoader.self.load(url);
            // Decoding to the view size needs a laid-out view; with a zero size the bitmap is
            // loaded at its own resolution.
            if (w > 0 && h > 0) {
                imageRequest.resize(w, h);
            }

            imageRequest.into(mTarget);
        }

        // Runs even when no request was made, so the cleared image is reflected on screen.
        update();
    }


    /**
     * Held in a field because Picasso keeps only a weak reference to targets; one instance serves
     * every request, which lets cancelRequest drop the previous one.
     */
    @SuppressWarnings("deprecation")
    private Target mTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mDrawable = new BitmapDrawable(getResources(), bitmap);
            // The resolver may wrap the bitmap, such as a frame for subscribers and crew; this
            // needs mUrlResolver to be still set.
            mDrawable = mUrlResolver.decorate(mDrawable);
            // Lets changes inside the drawable reach invalidateDrawable.
            mDrawable.setCallback(ImageView.this);
            mUrlResolver = null;

            // A load slower than the threshold fades in from alpha 0; a quicker one shows at full
            // alpha and stops any running fade.
            if (SystemClock.elapsedRealtime() - mLoadTime > LOADING_TIME_THRESHOLD) {
                mAlphaAnimator.start();
            } else {
                mAlpha = 255;
                mAlphaAnimator.cancel();
            }

            update();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The placeholder stays, and clearing the resolver stops layouts from retrying.
            mDrawable = null;
            mUrlResolver = null;
            update();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Called before Picasso starts loading; the old image is removed so the placeholder
            // shows meanwhile.
            mDrawable = null;
            update();
        }
    };

    static class StringUrlResolver extends UrlResolver {
        private String mUrl;

        public StringUrlResolver(String url) {
            mUrl = url;
        }

        @Override
        public String getUrl(int width, int height) {
            // Returns the given URL whatever the view size.
            return mUrl;
        }
    }

    static class SubscriberUrlResolver extends UrlResolver {
        private Subscriber mSubscriber;

        public SubscriberUrlResolver(Subscriber subscriber) {
            mSubscriber = subscriber;
        }

        @Override
        public String getUrl(int width, int height) {
            // Uses the subscriber's own image URL, ignoring the requested size.
            return mSubscriber.getImageUrl();
        }

        @Override
        public Drawable decorate(Drawable drawable) {
            // Stacks the poster frame over the photo; getCurrent on a LayerDrawable returns the
            // layer drawable itself, so both layers are drawn together.
            Drawable overlay = App.self().getResources().getDrawable(R.drawable.poster_frame);

            LayerDrawable decoratedDrawable = new LayerDrawable(new Drawable[] { drawable, overlay });

            return decoratedDrawable.getCurrent();
        }
    }

    static class CrewUrlResolver extends UrlResolver {
        private Crew mCrew;

        public CrewUrlResolver(Crew crew) {
            mCrew = crew;
        }

        @Override
        public String getUrl(int width, int height) {
            // Prefers a URL that the configuration builds for the requested size; an empty result
            // falls back to the crew member's stored image.
            String url = Configuration.self.getImageUrl(mCrew, width, height);

            if (url.isEmpty()) {
                url = mCrew.getImage();
            }

            return url;
        }

        @Override
        public Drawable decorate(Drawable drawable) {
            Drawable overlay = App.self().getResources().getDrawable(R.drawable.poster_frame);

            LayerDrawable decoratedDrawable = new LayerDrawable(new Drawable[] { drawable, overlay });

            return decoratedDrawable.getCurrent();
        }
    }

    static class AssetUrlResolver extends UrlResolver {
        /**
         * Used when the caller passes no image types.
         */
        private static final ImageType[] DEFAULT_TYPES = new ImageType[] { ImageType.Thumbnail };

        private Asset mAsset;
        private ImageType[] mAssetImageTypes;

        public AssetUrlResolver(Asset asset, ImageType[] imageTypes) {
            mAsset = asset;
            mAssetImageTypes = imageTypes != null && imageTypes.length > 0 ? imageTypes : DEFAULT_TYPES;
        }

        @Override
        public String getUrl(int width, int height) {
            String url = Configuration.self.getImageUrl(mAsset, width, height);

            if (url.isEmpty()) {
                // Falls back to the asset's own images, looked up with mAssetImageTypes.
                url = mAsset.getImages().get(mAssetImageTypes);
            }

            return url;
        }
    }

    /**
     * Turns a source into a URL for a given pixel size and may wrap the loaded drawable; the base
     * decorate returns it unchanged.
     */
    static abstract class UrlResolver {
        abstract String getUrl(int width, int height);

        Drawable decorate(Drawable drawable) {
            return drawable;
        }
    }
}
