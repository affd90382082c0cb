/*
 * A purchase prompt panel that is required when a logged-in profile views a vod it has not
 * purchased.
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

public class VideoPosterPurchase extends TextView implements VideoPosterView
{

  //region Constructor
  
  public VideoPosterPurchase(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  //endregion
  
  //region Attributes
  
  private boolean mCanBePurchased = false;
  
  //endregion

  //region VideoPosterView interface
  
  @Override
  public void initialize(VideoPoster videoPoster, ScreenFragment fragment)
  {}
  
  @Override
  public void update(Profile profile, Vod vod)
  {
    // A profile that is not logged in is never prompted, so VideoPoster moves on to later panels;
    // for those profiles the play panel offers sign-in instead.
    mCanBePurchased = profile.isLoggedIn() && !vod.isPurchased();
  }
  
  @Override
  public boolean isRequired()
  {
    return mCanBePurchased;
  }
  
  //endregion

  //region Static
  
  public static final Inflater<VideoPosterPurchase> inflater = Inflater.get(VideoPosterPurchase.class, R.layout.control_video_poster_purchase);
  
  //endregion

}
