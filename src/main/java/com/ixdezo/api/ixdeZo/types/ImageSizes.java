/*
 * Keeps one shared table of preset image sizes, grouped by aspect ratio, and picks the preset that
 * best fits a requested width and height. The table is filled once in the private constructor
 * through addSize. The two-argument select first finds the nearest aspect ratio among those in the
 * table. It then hands off to the three-argument select, which chooses a size within that ratio's
 * list by pixel area.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.types.enums.AspectRatio;
import com.ixdezo.api.ixdeZo.types.enums.TShirtSize;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageSizes {
    /**
     * Single shared instance. The constructor is private, so this is the only table.
     */
    public static final ImageSizes self = new ImageSizes();

    /**
     * An EnumMap iterates its keys in enum declaration order. That order decides ties in the
     * two-argument select.
     */
    private Map<AspectRatio, List<ImageSize>> mImageSizeByRatio = new EnumMap<>(AspectRatio.class);

    /**
     * Each ratio's entries are added largest first. The three-argument select depends on this:
     * index 0 must be the biggest size and the last index the smallest.
     */
    private ImageSizes() {
        addSize(new ImageSize(AspectRatio.Aspect_16_9, TShirtSize.XL, 1280, 720));
        addSize(new ImageSize(AspectRatio.Aspect_16_9, TShirtSize.L, 640, 360));
        addSize(new ImageSize(AspectRatio.Aspect_16_9, TShirtSize.M, 480, 270));
        addSize(new ImageSize(AspectRatio.Aspect_16_9, TShirtSize.S, 284, 160));
        addSize(new ImageSize(AspectRatio.Aspect_16_9, TShirtSize.XS, 228, 128));
        addSize(new ImageSize(AspectRatio.Aspect_16_9, TShirtSize.XXS, 144, 81));

        addSize(new ImageSize(AspectRatio.Aspect_3_1, TShirtSize.XL, 1888, 630));
        addSize(new ImageSize(AspectRatio.Aspect_3_1, TShirtSize.L, 945, 315));
        addSize(new ImageSize(AspectRatio.Aspect_3_1, TShirtSize.M, 384, 128));

        addSize(new ImageSize(AspectRatio.Aspect_3_2, TShirtSize.XL, 456, 304));
        addSize(new ImageSize(AspectRatio.Aspect_3_2, TShirtSize.L, 228, 152));
        addSize(new ImageSize(AspectRatio.Aspect_3_2, TShirtSize.M, 192, 128));
        addSize(new ImageSize(AspectRatio.Aspect_3_2, TShirtSize.S, 168, 112));
        addSize(new ImageSize(AspectRatio.Aspect_3_2, TShirtSize.XS, 144, 96));

        addSize(new ImageSize(AspectRatio.Aspect_2_3, TShirtSize.L, 258, 386));
        addSize(new ImageSize(AspectRatio.Aspect_2_3, TShirtSize.M, 188, 282));
        addSize(new ImageSize(AspectRatio.Aspect_2_3, TShirtSize.S, 112, 168));
    }


    /**
     * Finds the ratio whose aspect value is closest to width divided by height. It returns null
     * only if the table is empty.
     */
    public ImageSize select(int width, int height) {
        AspectRatio ratio = null;
        float diff = Float.MAX_VALUE;
        // Clamping height to at least 1 avoids dividing by zero when the height is 0 or negative.
        float aspectValue = (float) width / Math.max(height, 1);
        for (AspectRatio r : mImageSizeByRatio.keySet()) {
            float d = Math.abs(aspectValue - r.getAspectValue());
            // The comparison is strict, so on an equal distance the ratio met first in enum order
            // is kept.
            if (diff > d) {
                diff = d;
                ratio = r;
            }
        }
        return ratio != null ? select(ratio, width, height) : null;
    }

    /**
     * Returns the largest preset when the requested area is at least that big. Otherwise it
     * returns the smallest preset whose area still covers the request. Example for Aspect_16_9
     * with 500x300 = 150000: that is below 921600, and scanning up from the smallest gives 11664,
     * 29184, 45440 and 129600, then 230400 for 640x360, which is returned. The ratio must be one
     * that the table contains.
     */
    public ImageSize select(AspectRatio ratio, int width, int height) {
        List<ImageSize> sizes = mImageSizeByRatio.get(ratio);
        // Index 0 is the largest size for this ratio, because of the insertion order in the
        // constructor.
        ImageSize size = sizes.get(0);
        int square = width * height;
        if (square < size.getSquare()) {
            // Scans from the smallest size upward, so the first area that reaches the request is
            // the tightest fit.
            for (int index = sizes.size() - 1; index >= 0; index--) {
                size = sizes.get(index);
                if (square <= size.getSquare()) {
                    return size;
                }
            }
            return sizes.get(sizes.size() - 1);
        }
        return size;
    }

    /**
     * Appends to the ratio's list, creating the list on first use. Calling order therefore becomes
     * list order.
     */
    private void addSize(ImageSize size) {
        List<ImageSize> sizes = mImageSizeByRatio.get(size.getAspectRatio());
        if (sizes == null) {
            mImageSizeByRatio.put(size.getAspectRatio(), sizes = new ArrayList<>());
        }
        sizes.add(size);
    }
}
