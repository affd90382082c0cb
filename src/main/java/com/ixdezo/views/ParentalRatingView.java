/*
 * Shows a parental-rating icon over video and fades it out once ten seconds of actual playback
 * have passed, counted from player position changes rather than wall-clock time. update is called
 * with the player view state; in Video state it resets the countdown, registers this view as a
 * player callback and loads the icon for the current vod. onStateChanged adds up position deltas
 * between successive Playing notifications, and when the budget runs out it starts a one-second
 * alpha fade from 255 to 0 and unregisters. initialize must be called before update, because
 * update reads the activity's playback.
 */
package com.ixdezo.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixdezo.PlayerActivity;
import com.ixdezo.marshal.ParentalRatingMarshal;
import com.ixdezo.player.Player;
import com.ixdezo.player.State;
import com.ixdezo.utilities.TimeUnit;
import com.ixdezo.views.player.PlayerView;

public class ParentalRatingView extends ImageView implements ValueAnimator.AnimatorUpdateListener, Player.Callback {

    /**
     * Ten seconds in milliseconds: the amount of playback position that must advance before the
     * fade starts.
     */
    private final static long TIMEOUT  = TimeUnit.Millisecond.from(10L, TimeUnit.Second);
    private final static long DURATION = TimeUnit.Millisecond.from(1L, TimeUnit.Second);

    private PlayerActivity mActivity;
    private ValueAnimator  mAnimator;
    private Drawable       mDrawable;
    /**
     * Player position at the previous Playing notification; the next delta is measured from it.
     */
    private long           mLastPosition       = 0;
    private long           mPlaybackTimeLeft   = 0;

    public ParentalRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha runs from fully opaque to transparent over DURATION, and each frame is applied to
        // mDrawable in onAnimationUpdate.
        mAnimator = ValueAnimator.ofInt(255, 0);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(this);
    }

    public void initialize(PlayerActivity activity) {
        mActivity = activity;
    }

    public void update(PlayerView.State state) {
        if (state == PlayerView.State.Video) {
            // Every Video update restarts the full ten-second budget.
            mPlaybackTimeLeft = TIMEOUT;

            mActivity.getPlayback().player.addCallback(this);

            int resourceId = ParentalRatingMarshal.getIcon(mActivity.getPlayback().vod);
            // A resource id of zero or less means no icon, so the drawable is cleared and later
            // animation frames skip it.
            if (resourceId > 0) {
                // mutate gives this view its own drawable state, so the alpha changes do not alter
                // other drawables loaded from the same resource.
                mDrawable = getResources().getDrawable(resourceId).mutate();
                mDrawable.setAlpha(255);
            }
            else {
                mDrawable = null;
            }
            setImageDrawable(mDrawable);
        }
    }

    @Override
    public void onStateChanged(Player player, State oldState, State newState) {
        switch (newState) {
            case Playing:
                // Entering Playing from another state only records a baseline, so time spent
                // paused or buffering is not counted.
                if (oldState != State.Playing) {
                    // Just Started
                    mLastPosition = player.getPosition();
                }
                else {
                    // Continued Playback
                    long position = player.getPosition();
                    // Example: last position 2000 ms and now 5000 ms give a delta of 3000, so
                    // 10000 left becomes 7000.
                    long delta    = position - mLastPosition;

                    mPlaybackTimeLeft  -= delta;
                    mLastPosition       = position;

                    // The budget is clamped at zero, and the callback is removed so the fade
                    // starts only once per update.
                    if (mPlaybackTimeLeft <= 0) {
                        mPlaybackTimeLeft = 0;
                        mAnimator.start();
                        player.removeCallback(this);
                    }
                }
                break;

            case Error:
            case Released:
            case Completed:
                // Stops listening when playback ends; the countdown stays as it is until the next
                // update.
                player.removeCallback(this);
                break;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (mDrawable != null) {
            mDrawable.setAlpha((Integer) animation.getAnimatedValue());
        }
    }
}
