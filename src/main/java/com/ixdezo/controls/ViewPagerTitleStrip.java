/*
 * Draws a title strip for a sibling pager: three text views show the titles before, at and after a
 * fractional scroll position, and a marker is drawn under the pager's current page. The strip and
 * the pager keep separate positions: mIndex/mOffset for the strip and mPagerIndex/mPagerOffset
 * from page-change callbacks. The marker is placed by their difference. Touches on the titles drag
 * or fling the strip on its own, and a tap selects that title's page. Pager scrolling pulls the
 * strip back to the pager position, animated after a drag or an idle page selection. On attach the
 * strip finds the pager by id in its parent and follows its adapter and data changes.
 */
package com.ixdezo.controls;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ixdezo.R;

public class ViewPagerTitleStrip extends ViewGroup implements
        ViewPager.OnPageChangeListener, ViewPagerCompat.OnAdapterChangedListener, View.OnClickListener {

    /**
     * Left, middle and right titles; scrolling moves them with offsetLeftAndRight instead of
     * laying them out again.
     */
    private TextView mPrevView, mCurrentView, mNextView;

    /**
     * Position stored as an index plus an offset in (-0.5, 0.5], so the index is always the
     * nearest page.
     */
    private int mIndex = 0;
    private float mOffset = 0.0f;

    /**
     * Pager position, normalised the same way in onPageScrolled; the title at mPagerIndex gets the
     * center color and the marker follows it.
     */
    private int mPagerIndex = 0;
    private float mPagerOffset = 0.0f;
    private int mPagerScrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Half the strip width, kept at least 1 because scrollTo and performScroll divide by it.
     */
    private int mPageWidth = 1;
    private int mTitleSideColor;
    private int mTitleCenterColor;

    private TouchHandler mTouchHandler;
    
    private PagerAdapter mAdapter;
    /**
     * Cached adapter count; scrollTo clamps positions to 0..mPagesCount-1.
     */
    private int mPagesCount = 0;

    private ViewPagerCompat mPager;

    private Drawable mLineDrawable, mMarkerDrawable;

    /**
     * Any data change is handled like a new adapter, re-reading the count and the titles.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onAdapterChanged(mAdapter);
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    /**
     * mTouchHandler must exist before createView installs it. The titles receive this view's
     * attributes, so the strip's XML styling applies to each of them.
     */
    public ViewPagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTouchHandler = new TouchHandler(context);

        mPrevView = createView(context, attrs);
        mCurrentView = createView(context, attrs);
        mNextView = createView(context, attrs);

        Resources res = getResources();

        mTitleSideColor = res.getColor(R.color.type_l);
        mTitleCenterColor = res.getColor(R.color.type_b);

        mLineDrawable = res.getDrawable(R.drawable.line_bottom);
        mMarkerDrawable = res.getDrawable(R.drawable.marker_bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // The pager must be a sibling with id pager; any failure is rethrown unchecked.
            mPager = ((ViewPagerCompat) ((View) getParent()).findViewById(R.id.pager));
            mPager.setOnPageChangeListener(this);
            mPager.setOnAdapterChangedListener(this);
            onAdapterChanged(mPager.getAdapter());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters the data observer and empties the titles before the pager references are
        // dropped.
        onAdapterChanged(null);
        mPager.setOnPageChangeListener(null);
        mPager.setOnAdapterChangedListener(null);
        mPager = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int w = r - l;
        final int h = b - t;

        // Each title is half the strip wide; with a 720 px strip, updateTitlesPosition puts the
        // titles at -180, 180 and 540, so the side titles hang half outside.
        mPageWidth = Math.max(1, w / 2);

        final int sw = MeasureSpec.makeMeasureSpec(mPageWidth, MeasureSpec.EXACTLY);
        final int sh = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        mPrevView.measure(sw, sh);
        // All three are laid out at left 0; updateTitlesPosition then shifts them horizontally.
        mPrevView.layout(0, 0, mPrevView.getMeasuredWidth(), mPrevView.getMeasuredHeight());
        mCurrentView.measure(sw, sh);
        mCurrentView.layout(0, 0, mCurrentView.getMeasuredWidth(), mCurrentView.getMeasuredHeight());
        mNextView.measure(sw, sh);
        mNextView.layout(0, 0, mNextView.getMeasuredWidth(), mNextView.getMeasuredHeight());

        updateTitlesPosition();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        mPagerIndex = position;
        mPagerOffset = positionOffset;

        // Offsets past half a page count toward the next page; e.g. position 2 at 0.7 becomes
        // index 3 with offset -0.3.
        if (positionOffset > 0.5f) {
            mPagerIndex++;
            mPagerOffset--;
        }

        // Animates the strip toward this position or jumps there, depending on
        // mRequireSmoothScroll.
        mTouchHandler.smoothScrollToPager();
    }

    @Override
    public void onPageSelected(int position) {
        // A selection reported while the pager is idle did not come from a swipe, so the following
        // strip movement is animated.
        if (mPagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mTouchHandler.mRequireSmoothScroll = true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mPagerScrollState = state;
    }

    /**
     * Moves the data observer from the old adapter to the new one and refreshes titles; the
     * observer also calls this with the same adapter, which re-registers it.
     */
    @Override
    public void onAdapterChanged(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mPagesCount = mAdapter.getCount();
        } else {
            mPagesCount = 0;
        }

        updateTitles();
        updateTitlesPosition();
    }

    private TextView createView(Context context, AttributeSet attrs) {
        TextView textView = new TextView(context, attrs);
        // NO_ID keeps the copies from carrying an id taken from the shared attributes.
        textView.setId(View.NO_ID);
        textView.setOnTouchListener(mTouchHandler);
        // No background, so the strip's line and marker show behind the titles.
        textView.setBackgroundDrawable(null);
        addView(textView);

        return textView;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the page index set in updateTitles; the page changes without pager
        // animation.
        mPager.setCurrentItem(((Integer) (v.getTag())).intValue(), false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Centers the marker under the middle title and shifts it by the pager-minus-strip
        // distance; e.g. width 720, page width 360, strip at 2.0 and pager at 3.0 give 180 + 360 =
        // 540, under the right title.
        final float markerOffset = (getWidth() - mPageWidth) / 2 +
                (mPagerIndex + mPagerOffset - (mIndex + mOffset)) * mPageWidth;

        canvas.save();
        // The line spans the whole strip; the marker is clipped to one title width at its offset.
        mLineDrawable.setBounds(0, 0, getWidth(), getHeight());
        mLineDrawable.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.translate(markerOffset, 0);
        canvas.clipRect(0, 0, mPageWidth, getHeight());
        mMarkerDrawable.setBounds(0, 0, mPageWidth, getHeight());
        mMarkerDrawable.draw(canvas);
        canvas.restore();
    }

    private void scrollBy(int index, float offset) {
        scrollTo(mIndex + index, mOffset + offset);
    }

    private void scrollTo(int index, float offset) {

        final int oldIndex = mIndex;

        // Works in pixels so index and offset normalise together; e.g. page width 360, index 1,
        // offset 0.75 gives 630, which is index 1 with offset 0.75 and then becomes index 2 with
        // offset -0.25.
        int value = mPageWidth * index + (int) (mPageWidth * offset);
        value = Math.max(value, 0);
        // With zero pages the upper bound is -mPageWidth, which gives index -1 and offset 0, so
        // all three titles are empty.
        value = Math.min(value, (mPagesCount - 1) * mPageWidth);

        mIndex = value / mPageWidth;
        mOffset = (value % mPageWidth) / (float) mPageWidth;

        if (mOffset > 0.5f) {
            mIndex++;
            mOffset--;
        }

        // Titles are re-read only when the index changes; positions and colors are updated on
        // every call.
        if (mIndex != oldIndex) {
            updateTitles();
        }

        updateTitlesPosition();
    }

    private void updateTitles() {
        updateTitles(mPrevView, mIndex - 1);
        updateTitles(mCurrentView, mIndex);
        updateTitles(mNextView, mIndex + 1);
    }

    private void updateTitles(TextView view, int index) {
        CharSequence text = null;

        // Indices outside the adapter give empty, non-clickable titles.
        if (index >= 0 && index < mPagesCount) {
            text = mAdapter.getPageTitle(index).toString().toUpperCase();
        }

        view.setText(text);
        view.setTag(Integer.valueOf(index));
        view.setOnClickListener(text == null ? null : this);
        view.setClickable(text != null);
    }

    private void updateTitlesPosition() {

        // Places the middle title at the center when mOffset is 0 and moves all three titles left
        // by mOffset page widths.
        int offset = (int) (getWidth() / 2 - 3 * mPageWidth / 2 - mPageWidth * mOffset);

        // offsetLeftAndRight takes a delta, so the current left is subtracted to reach the
        // absolute position.
        mPrevView.offsetLeftAndRight(offset - mPrevView.getLeft());
        mPrevView.setTextColor(getSmoothedColor(mIndex - 1));
        offset += mPageWidth;

        mCurrentView.offsetLeftAndRight(offset - mCurrentView.getLeft());
        mCurrentView.setTextColor(getSmoothedColor(mIndex));
        offset += mPageWidth;

        mNextView.offsetLeftAndRight(offset - mNextView.getLeft());
        mNextView.setTextColor(getSmoothedColor(mIndex + 1));

        invalidate();
    }

    /**
     * Only the pager's current page gets the center color, fading to the side color as the pager
     * offset nears ±0.5, where the gradient reaches 1.
     */
    private int getSmoothedColor(int index) {
        return index == mPagerIndex ? getSmoothedColor(
                Math.abs(mPagerOffset * 2), mTitleCenterColor, mTitleSideColor)
                : mTitleSideColor;
    }

    /**
     * Blends each ARGB channel linearly: gradient 0 returns color0, 1 returns color1, and 0.5
     * gives each channel's midpoint.
     */
    private int getSmoothedColor(float gradient, int color0, int color1) {

        int b0 = (color0) & 0xFF;
        int g0 = (color0 >>> 8) & 0xFF;
        int r0 = (color0 >>> 16) & 0xFF;
        int a0 = (color0 >>> 24) & 0xFF;

        int b1 = (color1) & 0xFF;
        int g1 = (color1 >>> 8) & 0xFF;
        int r1 = (color1 >>> 16) & 0xFF;
        int a1 = (color1 >>> 24) & 0xFF;

        b0 = ((int) (b0 + (b1 - b0) * gradient)) & 0xFF;
        g0 = ((int) (g0 + (g1 - g0) * gradient)) & 0xFF;
        r0 = ((int) (r0 + (r1 - r0) * gradient)) & 0xFF;
        a0 = ((int) (a0 + (a1 - a0) * gradient)) & 0xFF;

        return b0 | (g0 << 8) | (r0 << 16) | (a0 << 24);
    }

    /**
     * Handles touches on all three titles with a state machine: a down enters CLICK, and movement
     * beyond the click precision switches to DRAG. An up while in CLICK clicks the title. A fast
     * fling or a pager-driven scroll runs frame by frame in run, which reposts itself until it
     * finishes.
     */
    private class TouchHandler extends GestureDetector.SimpleOnGestureListener
            implements OnTouchListener, Runnable {

        private static final int FLING_VELOCITY_MIN = 200;
        private static final float FLING_VELOCITY_COEF = 0.5f;

        /**
         * Milliseconds the strip takes to catch up with the pager.
         */
        private static final int PAGER_SCROLL_DURATION = 300;

        /**
         * In dp; the constructor converts it to pixels with the display density.
         */
        private static final int CLICK_PRECISION = 8;

        private static final int STATE_IDLE = 0;
        private static final int STATE_CLICK = 1;
        private static final int STATE_DRAG = 2;
        private static final int STATE_FLING = 3;
        private static final int STATE_PAGER_SCROLL = 4;

        private int mState = STATE_IDLE;

        private GestureDetector mGestureDetector;
        private float mClickPrecision;

        private View mCurrentView;

        private Scroller mScroller;

        private float mLastX = 0.0f;

        private int mStartIndex;
        private float mStartOffset;

        /**
         * Set by a drag or an idle page selection, and cleared when a pager-driven scroll
         * finishes; smoothScrollToPager animates only while it is set.
         */
        private boolean mRequireSmoothScroll = false;
        private long mPagerScrollTime;
        private Interpolator mPagerScrollInterpolator
            = new AccelerateDecelerateInterpolator();

        private TouchHandler(Context context) {
            mScroller = new Scroller(context);
            mGestureDetector = new GestureDetector(context, this);
            mClickPrecision = CLICK_PRECISION *
                context.getResources().getDisplayMetrics().density;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Raw screen x is used because the titles themselves move during the gesture, which
            // would make view-local x jump.
            event.setLocation(event.getRawX(), event.getRawY());
            boolean handled = mGestureDetector.onTouchEvent(event);

            // An event the detector consumed, such as a fling, clears the pressed look; all others
            // feed the state machine.
            if (handled) {
                v.setPressed(false);
            } else {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handleDownEvent(v, event);
                    break;
                case MotionEvent.ACTION_UP:
                    handleUpEvent(v, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMoveEvent(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handleCancelEvent();
                    break;
                }
            }

            // The event is always consumed so the whole gesture stays with this listener.
            return true;
        }

        private void handleDownEvent(View v, MotionEvent event) {
            // A down on another title clears the press left on the previous one.
            if (mCurrentView != null) {
                mCurrentView.setPressed(false);
            }

            mCurrentView = v;
            mLastX = event.getRawX();

            // Start position, restored if the gesture is cancelled.
            mStartIndex = mIndex;
            mStartOffset = mOffset;

            setState(STATE_CLICK);
        }

        private void handleMoveEvent(MotionEvent event) {

            float x = event.getRawX();

            switch (mState) {
            case STATE_CLICK:
                // Movement within the click precision still counts as a tap.
                if (Math.abs(mLastX - x) > mClickPrecision) {
                    setState(STATE_DRAG);
                }
                break;
            }

            // A separate switch lets the move that crosses the threshold scroll at once.
            switch (mState) {
            case STATE_DRAG:
                performScroll(x);
                break;
            }
        }

        private void handleUpEvent(View v, MotionEvent event) {

            // The old state is read first because setState(STATE_IDLE) overwrites it and drops
            // mCurrentView.
            final int oldState = mState;
            setState(STATE_IDLE);

            if (oldState == STATE_CLICK) {
                v.callOnClick();
            }

            if (oldState == STATE_DRAG) {
                performScroll(event.getRawX());
            }
        }

        private void handleCancelEvent() {
            setState(STATE_IDLE);
            scrollTo(mStartIndex, mStartOffset);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Slower flings return false, so the up event ends the drag as usual.
            if (Math.abs(velocityX) < FLING_VELOCITY_MIN) {
                return false;
            }

            setState(STATE_FLING);
            // The scroller runs in raw x at half the fling speed; each x it yields is passed to
            // performScroll, which scrolls by the change since mLastX.
            mScroller.fling((int) (e2.getRawX()), 0,
                    (int) (FLING_VELOCITY_COEF * velocityX), 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            run();

            return true;
        }

        @Override
        public void run() {

            // Each frame checks the state, so a new touch that changes it stops the loop at the
            // next run.
            if (mState == STATE_FLING) {

                if (mScroller.computeScrollOffset()) {

                    performScroll(mScroller.getCurrX());
                    post(this);

                } else {
                    setState(STATE_IDLE);
                }

            } else if (mState == STATE_PAGER_SCROLL) {

                long time = System.currentTimeMillis() - mPagerScrollTime;

                if (time < PAGER_SCROLL_DURATION) {

                    float progress = mPagerScrollInterpolator.getInterpolation(
                            time / (float) PAGER_SCROLL_DURATION);

                    // Interpolates from the strip's current position each frame toward a pager
                    // target that may itself move in between.
                    float startValue = mIndex + mOffset;
                    float endValue = mPagerIndex + mPagerOffset;

                    scrollTo(0, startValue + (endValue - startValue) * progress);
                    post(this);

                } else {
                    setState(STATE_IDLE);
                    // Snaps exactly to the pager position at the end.
                    scrollTo(mPagerIndex, mPagerOffset);
                }
            }
        }

        private void performScroll(float x) {
            float dx = x - mLastX;
            mLastX = x;
            // Dragging right moves the strip back; dragging one page width moves it by one title.
            scrollBy(0, -(dx / mPageWidth));
        }

        private void setState(int state) {

            // Only a clickable title shows as pressed, and only in CLICK.
            if (mCurrentView != null && mCurrentView.isClickable())
                mCurrentView.setPressed(state == STATE_CLICK);

            if (state == STATE_IDLE)
                mCurrentView = null;

            if (state == STATE_DRAG)
                mRequireSmoothScroll = true;

            // A finished pager-driven scroll clears the flag, so later pager movement snaps until
            // the next drag or idle selection.
            if (state == STATE_IDLE && mState == STATE_PAGER_SCROLL)
                mRequireSmoothScroll = false;

            mState = state;
        }

        public void smoothScrollToPager() {
            // While already animating, run keeps reading the updated pager position, so nothing is
            // restarted.
            if (mState != STATE_PAGER_SCROLL) {
                if (mRequireSmoothScroll) {
                    setState(STATE_PAGER_SCROLL);
                    mPagerScrollTime = System.currentTimeMillis();
                    run();
                } else {
                    scrollTo(mPagerIndex, mPagerOffset);
                }
            }
        }
    }
}
