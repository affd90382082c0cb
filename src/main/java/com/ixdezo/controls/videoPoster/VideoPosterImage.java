/*
 * The poster's background image; each update starts an asynchronous load of the vod's poster
 * image. VideoPoster sizes itself from this view and keeps it out of the panel-selection loop.
 */
package com.ixdezo.controls.videoPoster;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.Inflater;

public class VideoPosterImage extends ImageView implements VideoPosterView
{

  //region Constructors
  
  public VideoPosterImage(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  //endregion
  
  //region VideoPosterView interface
  
  @Override
  public void initialize(VideoPoster videoPoster, ScreenFragment fragment)
  {}
  
  @Override
  public void update(Profile profile, Vod vod)
  {
    // The load is asynchronous, so the image may appear after update() returns.
    loadImageAsync(vod, ImageType.Poster);
  }
  
  @Override
  public boolean isRequired()
  {
    // VideoPoster never calls this for the image, because the image is not in its panel list.
    return true;
  }
  
  //endregion
  
  //region Static
  
  public static final Inflater<VideoPosterImage> inflater = Inflater.get(VideoPosterImage.class, R.layout.control_video_poster_image);
  
  //endregion
  
}
