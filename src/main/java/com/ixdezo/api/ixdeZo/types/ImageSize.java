/*
 * Holds one fixed image size: its aspect ratio, size label and pixel width and height. The pixel
 * area is computed once in the constructor. No setters exist, so every value stays as constructed.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.types.enums.AspectRatio;
import com.ixdezo.api.ixdeZo.types.enums.TShirtSize;

public class ImageSize {
    private int mWidth;
    private int mHeight;
    /**
     * Pixel area cached at construction, so size selection compares areas without multiplying
     * again each time.
     */
    private int mSquare;
    private TShirtSize mTShirtSize;
    private AspectRatio mAspectRatio;

    public ImageSize(AspectRatio aspectRatio, TShirtSize tShirtSize, int width, int height) {
        mWidth = width;
        mHeight = height;
        // Example: 1280 by 720 gives 921600. The product is plain int arithmetic.
        mSquare = width * height;
        mTShirtSize = tShirtSize;
        mAspectRatio = aspectRatio;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getSquare() {
        return mSquare;
    }

    public TShirtSize getTShirtSize() {
        return mTShirtSize;
    }

    public AspectRatio getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    public String toString() {
        // Renders only the pixel dimensions, such as "640x360". Ratio and label are left out.
        return mWidth + "x" + mHeight;
    }
}
