/*
 * A play panel that shows the vod name or the episode title with watch progress, and reacts to
 * taps. Whether it is offered depends on a state set in update(): sign-in for profiles that are
 * not logged in and vods that are not purchased, playback when mobile video exists, and otherwise
 * hidden. The fragment (from initialize) is used to start sign-in, and the callback (from
 * setCallback) gets the selected vod.
 */
package com.ixdezo.controls.videoPoster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.TvEpisode;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.DeviceType;
import com.ixdezo.controls.TextView;
import com.ixdezo.fragments.actions.AuthAction;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.Inflater;
import com.ixdezo.utilities.SpannableStringBuilder;
import com.ixdezo.utilities.spans.WidthSpan;
import com.ixdezo.views.AssetProgress;

public class VideoPosterPlay extends FrameLayout implements VideoPosterView, android.view.View.OnClickListener
{
  
  //region Constructors

  public VideoPosterPlay(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  //endregion
  
  //region Attributes
  
  private ScreenFragment mFragment;
  private Vod mVod;
  private AssetProgress mProgress;
  private TextView mText;
  private VideoPoster.Callback mCallback;
  
  /**
   * Unknown hides the panel and makes taps do nothing; the other two states each choose a tap
   * action.
   */
  private enum State
  {
    Unknown,
    LogInRequired,
    HasMedia
  }
  
  private State mState = State.Unknown;
  
  //endregion
  
  //region Overrides
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    
    mText = (TextView)findViewById(R.id.text);
    mProgress = (AssetProgress)findViewById(R.id.progress);
  }
  
  //endregion

  //region Public Methods
  
  public void setNameVisibility(boolean visible)
  {
    mText.setVisibility(visible ? VISIBLE : GONE);
  }
  
  public void setCallback(VideoPoster.Callback callback)
  {
    mCallback = callback;
    
    // The play button gets its listener only here, so taps are handled only after setCallback; a
    // null callback is accepted, and then HasMedia taps do nothing.
    findViewById(R.id.play).setOnClickListener(this);
  }
  
  //endregion

  //region VideoPosterView interface
  
  @Override
  public void initialize(VideoPoster videoPoster, ScreenFragment fragment)
  {
    mFragment = fragment;
  }
  
  @Override
  public void update(Profile profile, Vod vod)
  {
    mVod = vod;
    
    // A logged-in or purchased vod is playable only if it has mobile video, and otherwise not
    // offered; any other vod offers sign-in.
    if (profile.getType() == Profile.Type.LoggedIn || vod.isPurchased())
    {
      // Without mobile video a logged-in or purchased vod gets Unknown, which hides the panel.
      if (mVod.hasVideo(DeviceType.Mobile))
        mState = State.HasMedia;
      else
        mState = State.Unknown;
    }
    else
      mState = State.LogInRequired;
    
    CharSequence name = vod.getName();
    
    TvEpisode episode = TvEpisode.cast(vod);
    // For a valid episode the name becomes a two-digit bold coloured number (episode 7 gives
    // "07"), a padding-wide space, then the white episode name.
    if (episode.isValid())
    {
      name = new SpannableStringBuilder()
        .append(String.format("%02d", episode.getEpisodeNumber()), new Object[]{new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(getResources().getColor(R.color.type_b))})
        .append(" ", new WidthSpan(getContext(), R.dimen.padding1))
        .append(episode.getName(), new ForegroundColorSpan(Color.WHITE));
    }
    
    mText.setText(name);
    
    // Progress comes from the cast episode even when it is not valid; a value of 0 hides the bar.
    mProgress.setProgress(episode.getLastLocationPercent());
    mProgress.setVisibility(episode.getLastLocationPercent() > 0 ? VISIBLE : GONE);
  }
  
  @Override
  public boolean isRequired()
  {
    return mState != State.Unknown;
  }

  //endregion

  //region OnClickListener interface
  
  @Override
  public void onClick(View view)
  {
    switch (mState)
    {
      case LogInRequired:
        mFragment.startAction(new AuthAction());
        break;
      case HasMedia:
        if (mCallback != null)
          mCallback.onStreamSelected(mVod);
        break;      
    }
  }
  
  //endregion

  //region Static
  
  public static final Inflater<VideoPosterPlay> inflater = Inflater.get(VideoPosterPlay.class, R.layout.control_video_poster_play);
  
  //endregion

}
