/*
 * Renders one discovered device as a list row with a status marker, name, address and status text,
 * plus a collapsible panel holding connect, disconnect and forget actions. The row observes its
 * Device while it is attached and rebinds through update; the observer refreshes the texts,
 * colours and visible actions from the device state. The panel opens and closes by animating
 * mMoreInfoInterpolation between 0 and 1, which onMeasure turns into margins that slide the panel
 * out from under the top area. Toggling, connecting or disconnecting in one row collapses the
 * panel in every sibling DeviceItem.
 */
package com.ixdezo.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdezo.R;
import com.ixdezo.api.discovery.Api;
import com.ixdezo.api.discovery.Device;
import com.ixdezo.api.discovery.utils.Observer;
import com.ixdezo.controls.TextView;
import com.ixdezo.utilities.Inflater;

public class DeviceItem extends LinearLayout implements ValueAnimator.AnimatorUpdateListener
{
    public static final Inflater<DeviceItem> inflater = Inflater.get(DeviceItem.class, R.layout.view_device_item);

    /**
     * Passed to connect and disconnect; it is replaced on every update call, even when the device
     * is unchanged.
     */
    private Api.Callback mCallback;
    /**
     * Starts as Device.Null so the attach and detach hooks have a device to call before the first
     * update.
     */
    private Device mDevice = Device.Null;
    /**
     * Reused on every animation frame instead of allocating a new rectangle each time.
     */
    private Rect mSelfRect = new Rect();

    private View mMarker;
    private View mTopArea;
    private View mMoreInfo;
    private ImageView mMoreInfoToggle;
    private TextView mName;
    private TextView mStatus;
    private TextView mAddress;
    private View mConnect;
    private View mDisconnect;
    private View mForget;

    /**
     * The panel's top margin as inflated from the layout, read once before onMeasure starts
     * overwriting it.
     */
    private int mMoreInfoTopMargin = 0;
    /**
     * 0 means fully collapsed, 1 fully expanded; values in between occur only while the animator
     * runs.
     */
    private float mMoreInfoInterpolation = 0;
    private ValueAnimator mValueAnimator;

    //*** Constructor

        public DeviceItem(Context context, AttributeSet attributeSet)
        {
            super(context, attributeSet);

            mValueAnimator = new ValueAnimator();
            mValueAnimator.addUpdateListener(this);
        }

    //*** Observers

        private Observer mDeviceObserver = new Observer()
        {
            @Override public void update(Object object)
            {
                Device.State state = mDevice.getState();

                mName.setText(mDevice.getName());
                mAddress.setText(mDevice.getAddress());
                mMarker.setBackgroundColor(convertStateToMarkerColor(state));
                mStatus.setText(convertStateToText(mDevice));
                mStatus.setTextColor(convertStateToTextColor(mDevice));

                // Connect shows for Available and Unavailable and Disconnect only for Connected,
                // so during Connecting and Disconnecting neither shows.
                mConnect.setVisibility(state == Device.State.Available || state == Device.State.Unavailable ? VISIBLE : GONE);
                mDisconnect.setVisibility(state == Device.State.Connected ? VISIBLE : GONE);
                mForget.setVisibility(mDevice.isFavorite() ? VISIBLE : GONE);
            }
        };

    //*** Callbacks

        private View.OnClickListener mToggleOnClickListener = new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Opens only from fully collapsed; a tap during any part of an animation requests
                // collapse, which reverses it from its current value.
                setMoreInfoVisibility(mMoreInfoInterpolation == 0);
            }
        };

        private View.OnClickListener mConnectOnClickListener = new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Taps on the top area share this listener; in Connecting, Disconnecting or any
                // other state no connect is sent, but sibling panels still collapse.
                switch (mDevice.getState())
                {
                    case Available:
                    case Connected:
                    case Unavailable:
                    {
                        mDevice.getApi().connect(mCallback);
                        break;
                    }
                }

                hideOthersMoreInfoInternal();
            }
        };

        private View.OnClickListener mDisconnectOnClickListener = new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // Disconnect is sent whatever the current state is, then this panel and every
                // sibling panel collapse.
                mDevice.getApi().disconnect(mCallback);
                DeviceItem.this.setMoreInfoVisibility(false);
            }
        };

        private View.OnClickListener mForgetOnClickListener = new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                mDevice.setFavorite(false);
            }
        };

    //*** Internals

        @Override protected void onAttachedToWindow()
        {
            super.onAttachedToWindow();

            // Attach and detach pair the observer registration, and update moves it whenever the
            // bound device changes.
            mDevice.addObserver(mDeviceObserver);
        }

        @Override protected void onDetachedFromWindow()
        {
            super.onDetachedFromWindow();

            mDevice.removeObserver(mDeviceObserver);
        }

        @Override protected void onFinishInflate()
        {
            super.onFinishInflate();

            mMarker = findViewById(R.id.marker);
            mName = (TextView) findViewById(R.id.name);
            mStatus = (TextView) findViewById(R.id.status);
            mAddress = (TextView) findViewById(R.id.address);

            mTopArea = findViewById(R.id.top_area);
            mTopArea.setOnClickListener(mConnectOnClickListener);

            mConnect = findViewById(R.id.connect);
            mConnect.setOnClickListener(mConnectOnClickListener);

            mDisconnect = findViewById(R.id.disconnect);
            mDisconnect.setOnClickListener(mDisconnectOnClickListener);

            mForget = findViewById(R.id.forget);
            mForget.setOnClickListener(mForgetOnClickListener);

            mMoreInfo = findViewById(R.id.more_info);
            // The layout params must be LinearLayout params, matching this view's LinearLayout
            // parent.
            mMoreInfoTopMargin = ((LinearLayout.LayoutParams) mMoreInfo.getLayoutParams()).topMargin;

            mMoreInfoToggle = (ImageView) findViewById(R.id.more_info_toggle);
            mMoreInfoToggle.setOnClickListener(mToggleOnClickListener);

            // The cast requires the action buttons to sit directly in a
            // FixedHorizontalLinearLayout, which then draws a dot between the visible buttons.
            FixedHorizontalLinearLayout linearLayout = (FixedHorizontalLinearLayout) mConnect.getParent();
            linearLayout.setDivider(new DividerDrawable());
        }

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The first pass measures with no vertical padding to learn the top area's height; for
            // example, a 96 px area and a 48 px icon give 24 px of padding above and below,
            // centring the toggle.
            mMoreInfoToggle.setPadding(mMoreInfoToggle.getPaddingLeft(), 0, mMoreInfoToggle.getPaddingRight(), 0);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            Drawable drawable = mMoreInfoToggle.getDrawable();
            if (drawable != null)
            {
                int verticalInset = (mTopArea.getMeasuredHeight() - drawable.getIntrinsicHeight()) / 2;

                mMoreInfoToggle.setPadding(mMoreInfoToggle.getPaddingLeft(), verticalInset, mMoreInfoToggle.getPaddingRight(), verticalInset);
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMoreInfo.getLayoutParams();
            // With a 16 px margin and a 200 px panel, 0 gives top 0 and bottom -200, hiding the
            // panel; 0.5 gives 8 and -100; 1 gives 16 and 0. The second measure pass applies these
            // margins.
            params.topMargin = (int) (mMoreInfoInterpolation * mMoreInfoTopMargin);
            params.bottomMargin = (int) ((mMoreInfoInterpolation - 1) * mMoreInfo.getMeasuredHeight());

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    //*** Methods

        public DeviceItem update(Device device, Api.Callback callback)
        {
            mCallback = callback;

            // Compares references, so passing the same device again keeps the observer and the
            // current panel state.
            if (mDevice != device)
            {
                // The observer moves to the new device and is run once at once so the views show
                // its data without waiting for a change.
                mDevice.removeObserver(mDeviceObserver);

                mDevice = device;
                mDevice.addObserver(mDeviceObserver);
                mDeviceObserver.update(mDevice);

                // A row rebound to another device jumps straight to collapsed, with no animation
                // and the toggle unrotated.
                mValueAnimator.cancel();
                mMoreInfoToggle.animate().cancel();
                mMoreInfoToggle.setRotation(0);
                mMoreInfoInterpolation = 0;
                requestLayout();
            }

            return this;
        }

        public void setMoreInfoVisibility(boolean visible)
        {
            setMoreInfoVisibilityInternal(visible);
            hideOthersMoreInfoInternal();
        }

    //*** More Info Helpers

        private void hideOthersMoreInfoInternal()
        {
            // Only DeviceItem siblings in the same parent are collapsed; they go through the
            // internal setter so they do not recurse back into this row.
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup)
            {
                ViewGroup viewGroup = (ViewGroup) parent;
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--)
                {
                    View child = viewGroup.getChildAt(i);
                    if (child != this && (child instanceof DeviceItem)) ((DeviceItem) child).setMoreInfoVisibilityInternal(false);
                }
            }
        }

        private void setMoreInfoVisibilityInternal(boolean visible)
        {
            // Any interpolation above 0 counts as open, so a request that matches the current
            // direction does nothing. The animator restarts from the current value, so reversing
            // mid-way continues smoothly, while the toggle icon turns to 180 when open and 0 when
            // closed.
            if (visible != mMoreInfoInterpolation > 0)
            {
                mMoreInfoToggle.animate().rotation(visible ? 180 : 0).start();
                mValueAnimator.cancel();
                mValueAnimator.setFloatValues(mMoreInfoInterpolation, visible ? 1 : 0);
                mValueAnimator.start();
            }
        }

    //*** Interface Handlers

        @Override public void onAnimationUpdate(ValueAnimator valueAnimator)
        {
            // Each frame stores the new fraction and relayouts; inside a ListView the whole row is
            // also asked onto the screen so an opening panel is not cut off.
            mMoreInfoInterpolation = (float) valueAnimator.getAnimatedValue();

            ViewParent parent = getParent();
            if (parent instanceof ListView)
            {
                mSelfRect.set(0, 0, getWidth(), getHeight());
                parent.requestChildRectangleOnScreen(this, mSelfRect, true);
            }

            requestLayout();
        }

    //*** Converters

        private int convertStateToMarkerColor(Device.State state)
        {
            // Connected gets one marker colour and every other state the other.
            return state == Device.State.Connected ? getContext().getResources().getColor(R.color.type_m) : getContext().getResources().getColor(R.color.type_p);
        }

        private ColorStateList convertStateToTextColor(Device device)
        {
            // A failed connection attempt switches the status text to its own colour list,
            // whatever the state.
            return getContext().getResources().getColorStateList(device.isFailedToConnect() ? R.color.type_d : R.color.type_i_pl);
        }

        private String convertStateToText(Device device)
        {
            switch (device.getState())
            {
                case Connected:     return getContext().getString(R.string.devicesItem_status_connected);
                case Connecting:    return getContext().getString(R.string.devicesItem_status_connecting);
                case Available:     return getContext().getString(R.string.devicesItem_status_available);
                case Disconnecting: return getContext().getString(R.string.devicesItem_status_disconnecting);
            }

            // States without their own text, such as Unavailable, show the failure text only if
            // the last connect failed, otherwise nothing.
            return device.isFailedToConnect() ? getContext().getString(R.string.devicesItem_status_failed) : "";
        }

    //*** DividerDrawable

        private class DividerDrawable extends Drawable
        {
            /**
             * Radius of the dot in dp, scaled to pixels in the constructor; the intrinsic size
             * adds padding on both sides.
             */
            private float mSize = 2;
            private float mPadding;
            private Paint mPaint = new Paint();

            //*** Constructor

                private DividerDrawable()
                {
                    mPaint.setColor(getResources().getColor(R.color.type_l));

                    mSize = mSize * getResources().getDisplayMetrics().density;
                    mPadding = getResources().getDimension(R.dimen.padding1);
                }

            //*** Override

                @Override public int getIntrinsicWidth()
                {
                    // Adding 0.5 before truncation rounds; for example, a 4 px dot with 8 px
                    // padding gives (4 + 16 + 0.5) = 20 px.
                    return (int) (mSize + mPadding * 2 + 0.5f);
                }

                @Override public int getIntrinsicHeight()
                {
                    return (int) (mSize + mPadding * 2 + 0.5f);
                }

                @Override public void draw(Canvas canvas)
                {
                    Rect bounds = getBounds();

                    float centerX = bounds.left + (bounds.width() / 2.0f);
                    float centerY = bounds.top + (bounds.height() / 2.0f);

                    // The circle uses mSize as its radius, centred in the bounds the layout gave
                    // it.
                    canvas.drawCircle(centerX, centerY, mSize, mPaint);
                }

                @Override public int getOpacity()
                {
                    return PixelFormat.UNKNOWN;
                }

                @Override public void setAlpha(int alpha)
                {
                }

                @Override public void setColorFilter(ColorFilter colorFilter)
                {
                }
        }
}
