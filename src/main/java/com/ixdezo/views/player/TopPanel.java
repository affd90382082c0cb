/*
 * Drives the header strip of the player screen: the title of what is playing, a back button, and
 * like and check-in buttons. `initialize` must be called with the activity before any click or
 * `update`, since both go through `mActivity` to reach the current playback. `update` builds a
 * styled title from the stream type and the playing item and shows the social buttons only for
 * non-trailer streams. Clicks on like or check-in need a logged-in profile. They disable the
 * button during the asynchronous toggle, then refresh the buttons through `updateSocial` on
 * success or show the error text as a toast.
 */
package com.ixdezo.views.player;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdezo.App;
import com.ixdezo.PlayerActivity;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.TvEpisode;
import com.ixdezo.api.ixdeZo.types.enums.CheckInType;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;
import com.ixdezo.controls.TextView;
import com.ixdezo.utilities.SpannableStringBuilder;

public class TopPanel extends LinearLayout implements View.OnClickListener
{

	/**
	 * Opaque colour for the secondary parts of the title: the trailer label and the season and
	 * episode text.
	 */
	private static final int GREY_COLOR = 0xFFCCCCCC;

	private PlayerActivity mActivity;
	private String mTrailerText;
	private String mEpisodeText;
	private Button mLike;
	private Button mCheckIn;
	private TextView mTitle;

	public TopPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Both strings are read once here. `mEpisodeText` is later passed to `String.format` with
		// the season and then the episode number, so it must hold two matching format specifiers
		// in that order.
		mTrailerText = context.getString(R.string.player_title_trailer);
		mEpisodeText = context.getString(R.string.player_title_series);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Children exist only after inflation, so the views are looked up here rather than in the
		// constructor.
		mTitle = (TextView)findViewById(R.id.title);
		mLike = (Button)findViewById(R.id.like);
		mLike.setOnClickListener(this);
		mCheckIn = (Button)findViewById(R.id.check_in);
		mCheckIn.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId()) {
			case R.id.like:
				if (checkSignInState()) {
					// The pressed button stays disabled until the callback fires, so a second
					// toggle cannot start while one is pending; it is re-enabled whether the call
					// succeeds or fails.
					v.setEnabled(false);
					mActivity.getPlayback().vod.getSocialInfo().toggleLike(new ApiCallback()
					{
						@Override
						public void on(Result result)
						{
							v.setEnabled(true);
							if (result.success())
								updateSocial();
							else
								App.self().toast().text(result.error).show();
						}
					});
				}
				break;

			case R.id.back:
				mActivity.finish();
				break;

			case R.id.check_in:
				if (checkSignInState()) {
					v.setEnabled(false);
					mActivity.getPlayback().vod.getSocialInfo().toggleCheckIn(new ApiCallback() {
						@Override
						public void on(Result result)
						{
							v.setEnabled(true);
							if (result.success())
								updateSocial();
							else
								App.self().toast().text(result.error).show();
						}
					});
				}
				break;
			default:
				break;
		}
	}

	public void initialize(PlayerActivity aActivity)
	{
		mActivity = aActivity;
	}

	public void update(PlayerView.State aState)
	{
		// Any other state leaves the title and buttons as they were.
		if (aState == PlayerView.State.Video) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// For a trailer of an episode the title reads: grey trailer label, two spaces, bold
			// show name, two spaces, grey season and episode text.
			if (mActivity.getPlayback().stream.getType() == StreamType.Trailer) {
				ssb.append(mTrailerText, new ForegroundColorSpan(GREY_COLOR));
				ssb.append("  ");
			}
			TvEpisode episode = TvEpisode.cast(mActivity.getPlayback().vod);
			// When the playing item does not cast to a valid episode, only its own name is shown,
			// in bold.
			if (episode.isValid()) {
				String episodeText = String.format(mEpisodeText, episode.getSeasonNumber(), episode.getEpisodeNumber());
				ssb.append(episode.getTvShowName(), new StyleSpan(Typeface.BOLD));
				ssb.append("  ");
				ssb.append(episodeText, new ForegroundColorSpan(GREY_COLOR));
			} else {
				ssb.append(mActivity.getPlayback().vod.getName(), new StyleSpan(Typeface.BOLD));
			}
			mTitle.setText(ssb);

			// For trailers the social buttons are removed from the layout and `updateSocial` is
			// not called.
			if (mActivity.getPlayback().stream.getType() != StreamType.Trailer) {
                mLike.setVisibility(View.VISIBLE);
                mCheckIn.setVisibility(View.VISIBLE);
				updateSocial();
			} else {
                mLike.setVisibility(View.GONE);
                mCheckIn.setVisibility(View.GONE);
			}
		}
	}

	private void updateSocial()
	{
		// The selected state and the label both follow the liked flag, so the button offers
		// "unlike" while the item is liked.
		mLike.setSelected(mActivity.getPlayback().vod.getSocialInfo().isLiked());
		mLike.setText(mActivity.getPlayback().vod.getSocialInfo().isLiked() ? R.string.social_unlike
				: R.string.social_like);
		CheckInType checkIn = mActivity.getPlayback().vod.getSocialInfo().getCheckInType();
		// While a check-in is in progress the button is both selected and disabled; any other type
		// re-enables it.
		mCheckIn.setEnabled(checkIn != CheckInType.InProgress);
		mCheckIn.setSelected(checkIn == CheckInType.InProgress);
	}

	private boolean checkSignInState()
	{
		// Any profile type other than `LoggedIn` gets the login message and blocks the action.
		if (Profile.active().getType() != Profile.Type.LoggedIn) {
			App.self().toast().text(R.string.login_popup_message1).show();
			return false;
		}
		return true;
	}
}
