/*
 * Video surface view that also holds the poster, progress indicator, parental rating and both
 * control panels. update(State) switches those children between the loading, ad and video layouts
 * and passes the state on to the rating and the panels. Player state callbacks toggle the progress
 * indicator. updateAspectRatio fits the surface, centered, inside the view at the video's aspect
 * ratio; it runs on size changes and when the player reaches Prepared or Playing. initialize()
 * must be called before update() and before the aspect logic can do anything.
 */
package com.ixdezo.views.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdezo.PlayerActivity;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.controls.ImageView;
import com.ixdezo.player.Player;
import com.ixdezo.views.ParentalRatingView;

public class PlayerView extends FrameLayout implements Player.Callback {
	public enum State {
		Loading,
		Ad,
		Video
	}

	private SurfaceView mSurface;
	private ImageView mPoster;
	private View mProgress;
	private View mPlayButton;
	private View mPanelsHolder;
	private ParentalRatingView mParentalRating;
	private TopPanel mTopPanel;
	private BottomPanel mBottomPanel;
	private PlayerActivity mActivity;

	private int mViewWidth;
	private int mViewHeight;
	private int mVideoWidth;
	private int mVideoHeight;

	public PlayerView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Keeps the screen awake while this view is shown.
		setKeepScreenOn(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mSurface = (SurfaceView) findViewById(R.id.surface);
		mPoster = (ImageView) findViewById(R.id.image);
		mParentalRating = (ParentalRatingView) findViewById(R.id.parental_rating);
		mProgress = findViewById(R.id.progress);
		mPlayButton = findViewById(R.id.play);
		mPanelsHolder = findViewById(R.id.panels_holder);
		mTopPanel = (TopPanel) findViewById(R.id.panel_top);
		mBottomPanel = (BottomPanel) findViewById(R.id.panel_bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateAspectRatio();
	}

	public void initialize(PlayerActivity activity) {
		mActivity = activity;
		mActivity.getPlayback().player.addCallback(this);
		mActivity.getPlayback().player.attachSurface(mSurface);
		mParentalRating.initialize(activity);
		mTopPanel.initialize(activity);
		mBottomPanel.initialize(activity);
	}

	public void update(PlayerView.State state) {
		// The poster is requested on every update, whatever the state.
		mPoster.loadImageAsync(mActivity.getPlayback().vod, ImageType.Poster);

		if (state == PlayerView.State.Loading) {
			mPoster.setVisibility(VISIBLE);
			mParentalRating.setVisibility(INVISIBLE);
			mProgress.setVisibility(VISIBLE);
			mPlayButton.setVisibility(INVISIBLE);
			mPanelsHolder.setVisibility(INVISIBLE);
			mTopPanel.setVisibility(INVISIBLE);
		} else {
			if (state == PlayerView.State.Ad) {
				mPlayButton.setVisibility(INVISIBLE);
				mParentalRating.setVisibility(INVISIBLE);
				mTopPanel.setVisibility(INVISIBLE);
			} else {
				mPlayButton.setVisibility(INVISIBLE);
				mParentalRating.setVisibility(VISIBLE);
				mTopPanel.setVisibility(VISIBLE);
			}

			mPoster.setVisibility(INVISIBLE);
			mProgress.setVisibility(INVISIBLE);
			mPanelsHolder.setVisibility(VISIBLE);
		}

		mParentalRating.update(state);
		mTopPanel.update(state);
		mBottomPanel.update(state);
	}

	private void updateAspectRatio() {
		// Size changes can arrive before initialize(). Without view or video dimensions there is
		// nothing to fit, so each early exit leaves the surface as it is.
		if (mActivity == null) return;

		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) return;

		int videoWidth = mActivity.getPlayback().player.getVideoWidth();
		int videoHeight = mActivity.getPlayback().player.getVideoHeight();
		if (videoWidth <= 0 || videoHeight <= 0) return;

		// Do nothing if nothing is changed
		if (mViewWidth == width && mViewHeight == height && mVideoWidth == videoWidth && mVideoHeight == videoHeight) {
			return;
		}
		mViewWidth = width;
		mViewHeight = height;
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;

		final float viewRatio = (float) mViewWidth / (float) mViewHeight;
		final float videoRatio = (float) mVideoWidth / (float) mVideoHeight;

		// A view wider than the video keeps its full height and narrows the width; otherwise it
		// keeps full width and reduces the height. A 1920x1080 view with a 640x480 video (1.78 >
		// 1.33) gives 1440x1080 at x 240. A 1920x1200 view with a 1920x1080 video (1.6 < 1.78)
		// gives 1920x1080 at y 60.
		if (viewRatio > videoRatio) {
			height = mViewHeight;
			width = (int)(height * videoRatio);
		} else {
			width = mViewWidth;
			height = (int)(width / videoRatio);
		}

		mSurface.setX((mViewWidth - width) / 2);
		mSurface.setY((mViewHeight - height) / 2);
		ViewGroup.LayoutParams params = mSurface.getLayoutParams();
		params.width = width;
		params.height = height;
		mSurface.setLayoutParams(params);
	}

	@Override
	public void onStateChanged(Player sender, com.ixdezo.player.State oldState, com.ixdezo.player.State newState) {
		switch (newState) {
			case Preparing: case Seeking:
				mProgress.setVisibility(VISIBLE);
				break;
			case Prepared: case Playing:
				// Checked again on these states because the aspect update ignores zero video
				// dimensions; the size cache makes repeated calls return early.
				updateAspectRatio();
				mProgress.setVisibility(INVISIBLE);
				break;
			default:
				mProgress.setVisibility(INVISIBLE);
				break;
		}
	}
}
