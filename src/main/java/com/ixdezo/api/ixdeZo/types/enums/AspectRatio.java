/*
 * Each constant stores width divided by height as a float. For example, Aspect_2_3 holds about
 * 0.667 and Aspect_3_1 holds 3.
 */
package com.ixdezo.api.ixdeZo.types.enums;

/**
 * Image aspect ratio, width over height.
 */
public enum AspectRatio {
    Aspect_16_9(16f / 9f),
    Aspect_3_1(3f),
    Aspect_3_2(1.5f),
    Aspect_2_3(2f / 3f);

    private final float mAspectValue;

    AspectRatio(float aspectValue) {
        mAspectValue = aspectValue;
    }

    public float getAspectValue() {
        return mAspectValue;
    }
}
