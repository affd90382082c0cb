/*
 * Extends the platform builder with an append that attaches any number of spans to just the
 * appended text, plus a span that applies a given Typeface.
 */
package com.ixdezo.utilities;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class SpannableStringBuilder extends android.text.SpannableStringBuilder {
    public SpannableStringBuilder append(Object text, Object...spans) {
        int start = this.length();
        super.append(text.toString());
        int end = this.length();

        for (Object span : spans) {
            // Each span covers start to end, exclusive: with "ab" already held, appending "cd"
            // spans 2 to 4. Passing the same span object to a later append moves it there.
            setSpan(span, start, end, 0);
        }

        return this;
    }

    public static class TypefaceSpan extends MetricAffectingSpan {
        private Typeface mTypeFace = null;

        public TypefaceSpan(Typeface typeFace) {
            mTypeFace = typeFace;
        }

        /**
         * Setting the typeface for both measuring and drawing keeps measured widths matching the
         * drawn glyphs.
         */
        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeFace);
        }

        @Override
        public void updateDrawState(TextPaint p) {
            p.setTypeface(mTypeFace);
        }
    }
}
