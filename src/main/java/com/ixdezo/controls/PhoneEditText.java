/*
 * Shows a fixed phone prefix from resources in front of the typed digits. Its width is added to
 * the left compound padding so the text starts after it, and onDraw paints it in that gap.
 * setPhone strips the prefix, and getPhone adds it back.
 */
package com.ixdezo.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.ixdezo.R;

public class PhoneEditText extends EditText {
    /**
     * Whether the prefix is shown; setPhone turns it off for a non-empty number that lacks the
     * prefix.
     */
    private boolean mNumberHasPrefix = true;
    private String mPrefix;
    private int mPrefixWidth;

    public PhoneEditText(Context context) {
        this(context, null);
    }

    public PhoneEditText(Context context, AttributeSet attr) {
        super(context, attr);
        mPrefix = context.getString(R.string.signup_view_phone_prefix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width of the prefix plus one space, recomputed on each measure and added by
        // getCompoundPaddingLeft.
        mPrefixWidth = hasPrefix() ? (int) getPaint().measureText(mPrefix + " ") : 0;
    }

    @Override
    public int getCompoundPaddingLeft() {
        return super.getCompoundPaddingLeft() + mPrefixWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasPrefix()) {
            // super.getCompoundPaddingLeft excludes the prefix width, so the prefix starts at the
            // original left edge.
            canvas.drawText(mPrefix, super.getCompoundPaddingLeft(), getBaseline(), getPaint());
        }
    }

    public String getPhone() {
        // Empty input returns an empty string with no prefix.
        return getText().length() > 0 ? mPrefix + getText() : getText().toString();
    }

    public void setPhone(String phone) {
        setText(removePrefix(phone));
    }

    private String removePrefix(String phone) {
        if (phone.startsWith(mPrefix)) {
            mNumberHasPrefix = true;
            phone = phone.replace(mPrefix, "");
        } else {
            // An empty number counts as prefixed, so the prefix shows for blank input.
            mNumberHasPrefix = phone.isEmpty();
        }

        return phone;
    }

    private boolean hasPrefix() {
        return mNumberHasPrefix && !mPrefix.isEmpty();
    }
}
