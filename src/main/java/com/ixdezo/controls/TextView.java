/*
 * Extends the platform text view with opt-in behaviours read from XML attributes: parsing its text
 * as HTML, enabling clickable links, and a collapsible mode that limits the line count. It also
 * implements Checkable, so the checked flag becomes part of the drawable state that state-list
 * drawables and colors react to. For collapsible views, onSizeChanged measures and caches both
 * heights at the current width. setCollapsedState then uses those cached heights to animate the
 * view's bottom edge and slide the siblings that follow it. The resource id of android:text is
 * kept so formatOriginalString can refill that string with format arguments later.
 */
package com.ixdezo.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Checkable;

import com.ixdezo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView component that allow text be processed as HTML.
 * 
 * Added support of "collapsed" state.
 */
public class TextView extends android.widget.TextView implements Checkable {
    
    /**
     * Appended to the drawable state while checked; onCreateDrawableState reserves one extra slot
     * for it.
     */
    private static final int[] CHECKED_STATE_SET = {
    android.R.attr.state_checked };
    
    /**
     * Per-view state for collapsible mode; it is only created when collapsedLines is positive, so
     * a null reference means the feature is off.
     */
    static class ExpandableData {
        /**
         * Width the cached heights were measured at; it starts at 0, so the first real size always
         * triggers a measurement.
         */
        public int width;
        public boolean collapsed = false;
        
        public int collapsedLines = 1;
        public int expandedLines = Integer.MAX_VALUE;
        
        /**
         * Both heights stay 0 until onSizeChanged has run, so a transition before the first sizing
         * targets a bottom equal to the top.
         */
        public int collapsedHeight = 0;
        public int expandedHeight = 0;
        
        /**
         * One animator serves every transition; setCollapsedState cancels it before reconfiguring
         * it.
         */
        public ObjectAnimator animator = new ObjectAnimator();
        
        public ExpandableData(View target) {
            animator.setTarget(target);
            // The animator drives View.setBottom, so only the bottom edge moves and the top stays
            // where layout put it.
            animator.setPropertyName("bottom");
        }
    }
    
    private boolean mChecked = false;
    private ExpandableData mExpandableData;
    
    /**
     * Resource id given for android:text, or -1 when the text was literal or absent.
     */
    private int mOriginalResourceId = -1;
    
    public TextView(Context context) {
        this(context, null);
    }
    
    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    
    /**
     * Attributes are read in two passes: first android:text alone to capture its resource id, then
     * the component's own styleable.
     */
    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        final int[] ATTR_TEXT = new int[] { android.R.attr.text };
        TypedArray a = context.obtainStyledAttributes(attrs, ATTR_TEXT);
        try {
            mOriginalResourceId = a.getResourceId(0, mOriginalResourceId);
        } finally {
            a.recycle();
        }
        a = context.obtainStyledAttributes(attrs, R.styleable.TextView);
        try {
            int collapsedLines = a.getInteger(R.styleable.TextView_collapsedLines, -1);
            // Zero, negative or missing values (the default is -1) leave collapsible mode off.
            if (collapsedLines > 0) {
                mExpandableData = new ExpandableData(this);
                mExpandableData.collapsedLines = collapsedLines;
                mExpandableData.expandedLines = a.getInteger(R.styleable.TextView_expandedLines,
                        mExpandableData.expandedLines);
                // collapsed is still false here, so the view starts with expandedLines.
                setMaxLines(mExpandableData.collapsed
                        ? mExpandableData.collapsedLines
                        : mExpandableData.expandedLines);
            }
            
            boolean html = a.getBoolean(R.styleable.TextView_html, false);
            // Skipped in the layout editor. Text from a resource is reloaded with getString and
            // parsed; otherwise the current text's plain string is parsed.
            if (html && !isInEditMode()) {
                if (mOriginalResourceId != -1)
                    setText(Html.fromHtml(context.getString(mOriginalResourceId)));
                else
                    setText(Html.fromHtml(getText().toString()));
            }
            
            final boolean setupDefaultMethod = a.getBoolean(R.styleable.TextView_linkMovement, false);
            if (setupDefaultMethod) {
                setMovementMethod(LinkMovementMethod.getInstance());
            }
            
        } finally {
            a.recycle();
        }
    }
    
    public int getOriginalResourceId() {
        return mOriginalResourceId;
    }
    
    /**
     * Requires mOriginalResourceId to be a real id, which only holds when android:text referenced
     * a resource.
     */
    public void formatOriginalString(Object... formatArgs) {
        setText(getContext().getString(mOriginalResourceId, formatArgs));
    }
    
    @Override
    public void setChecked(boolean checked) {
        // Refreshing only on an actual change avoids rebuilding the drawable state for repeated
        // calls with the same value.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }
    
    @Override
    public boolean isChecked() {
        return mChecked;
    }
    
    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves room in the array for mergeDrawableStates to add
        // state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Re-measures only for collapsible views and only when the width differs, since line
        // wrapping depends on the width.
        if (mExpandableData != null && mExpandableData.width != w) {
            mExpandableData.width = w;
            
            // An exact width with unspecified height makes each measure pass report the full
            // height for the current maxLines; e.g. with collapsedLines 2 and text wrapping to 5
            // lines, collapsedHeight covers 2 lines and expandedHeight covers 5.
            final int sw = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            final int sh = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            
            setMaxLines(mExpandableData.collapsedLines);
            measure(sw, sh);
            mExpandableData.collapsedHeight = getMeasuredHeight();
            
            setMaxLines(mExpandableData.expandedLines);
            measure(sw, sh);
            mExpandableData.expandedHeight = getMeasuredHeight();
            
            // The second pass left maxLines at expandedLines, so a collapsed view is set back to
            // its collapsed limit.
            if (mExpandableData.collapsed) {
                setMaxLines(mExpandableData.collapsedLines);
                measure(sw, sh);
            }
        }
    }
    
    /**
     * False for views without collapsible mode.
     */
    public boolean isCollapsed() {
        return mExpandableData != null && mExpandableData.collapsed;
    }
    
    /**
     * With a parent and animation requested, maxLines is raised first so the text can fill any
     * height during the animation. The movement itself is set up on the next pre-draw pass, after
     * layout has applied that change. Otherwise only the line limit changes.
     */
    public void setCollapsedState(boolean collapsedState, boolean animateStateChange) {
        if (mExpandableData != null) {
            mExpandableData.collapsed = collapsedState;
            mExpandableData.animator.cancel();
            
            final ViewGroup parent = (ViewGroup) getParent();
            if (parent != null && animateStateChange) {
                // Bottom before the change; the animation starts here so the view does not jump.
                final int srcBottom = getBottom();
                
                final List<View> viewsAfter = new ArrayList<View>();
                // Siblings after this view in the parent's child order are translated to follow
                // the moving bottom edge.
                for (int i = parent.indexOfChild(this) + 1; i < parent.getChildCount(); i++) {
                    viewsAfter.add(parent.getChildAt(i));
                }
                
                setMaxLines(mExpandableData.expandedLines);
                
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the setup runs for a single frame.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        
                        // The top plus the cached target height gives the final bottom.
                        int dstBottom = getTop();
                        
                        // After re-layout, the siblings sit below the expanded view, so they start
                        // shifted back to the old bottom; e.g. old bottom 200 and new bottom 300
                        // give -100, which leaves them visually in place.
                        float srcTranslate = srcBottom - getBottom();
                        float dstTranslate;
                        
                        // Collapsing ends with siblings raised by the height difference; expanding
                        // ends at their laid-out position, translation 0.
                        if (mExpandableData.collapsed) {
                            dstBottom += mExpandableData.collapsedHeight;
                            dstTranslate = mExpandableData.collapsedHeight
                                    - mExpandableData.expandedHeight;
                        } else {
                            dstBottom += mExpandableData.expandedHeight;
                            dstTranslate = 0;
                        }
                        
                        for (View view : viewsAfter) {
                            view.setTranslationY(srcTranslate);
                            view.animate().translationY(dstTranslate).start();
                        }
                        
                        // A listener is added per transition because the animator is shared.
                        mExpandableData.animator.setIntValues(srcBottom, dstBottom);
                        mExpandableData.animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Runs once: the animator is shared by every later transition.
                                animation.removeListener(this);
                                for (View view : viewsAfter) {
                                    view.setTranslationY(0);
                                }
                                // During a collapse, maxLines stays at expandedLines until here,
                                // after the siblings are reset to translation 0 for layout to
                                // place them.
                                if (mExpandableData.collapsed) {
                                    setMaxLines(mExpandableData.collapsedLines);
                                }
                            }
                        });
                        mExpandableData.animator.start();
                        
                        // Returning true lets the current frame draw.
                        return true;
                    }
                });
            } else {
                setMaxLines(
                        mExpandableData.collapsed
                                ? mExpandableData.collapsedLines
                                : mExpandableData.expandedLines);
            }
        }
    }
    
}
