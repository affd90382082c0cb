/*
 * The contract VideoPoster uses to wire, update and choose among its child panels.
 */
package com.ixdezo.controls.videoPoster;

import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.fragments.base.ScreenFragment;

public interface VideoPosterView
{
  /**
   * Same signature as View.setVisibility, so view subclasses satisfy it without extra code.
   */
  void setVisibility(int visibility);
  
  void initialize(VideoPoster videoPoster, ScreenFragment fragment);
  void update(Profile profile, Vod vod);
  boolean isRequired();
}
