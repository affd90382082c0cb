/*
 * A geo-block notice panel that is required exactly when the last vod passed to update() is
 * geo-blocked.
 */
package com.ixdezo.controls.videoPoster;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.controls.TextView;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.Inflater;

public class VideoPosterGeoBlocked extends TextView implements VideoPosterView
{
  
  //region Constructor
  
  public VideoPosterGeoBlocked(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  //endregion
  
  //region Attributes
  
  private boolean mGeoBlocked = false;
  
  //endregion

  //region VideoPosterView interface
  
  @Override
  public void initialize(VideoPoster videoPoster, ScreenFragment fragment)
  {}
  
  @Override
  public void update(Profile profile, Vod vod)
  {
    // Cached here so that isRequired(), called right afterwards by VideoPoster.update(), reflects
    // this vod.
    mGeoBlocked = vod.isGeoBlocked();
  }
  
  @Override
  public boolean isRequired()
  {
    return mGeoBlocked;
  }
  
  //endregion
  
  //region Static
  
  public static final Inflater<VideoPosterGeoBlocked> inflater = Inflater.get(VideoPosterGeoBlocked.class, R.layout.control_video_poster_geo_blocked);
  
  //endregion
  
}
