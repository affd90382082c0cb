/*
 * A panel listing the non-mobile devices a vod can be played on, shown only when mobile playback
 * is not allowed. initialize() must run before update(), because it looks up the title and the
 * list container. The rows are reused between updates, and only the surplus rows are removed.
 */
package com.ixdezo.controls.videoPoster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.DeviceType;
import com.ixdezo.controls.TextView;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.Inflater;

public class VideoPosterAvailableOn extends FrameLayout implements VideoPosterView
{

  //region Constructors
  
  public VideoPosterAvailableOn(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  //endregion
  
  //region Attributes
  
  private TextView mTitle;
  private ViewGroup mItems;
  private boolean mRequired = false;
  
  //endregion
  
  //region VideoPosterView interface
  
  @Override
  public void initialize(VideoPoster videoPoster, ScreenFragment fragment)
  {
    mTitle = (TextView)findViewById(R.id.title);
    mItems = (ViewGroup)findViewById(R.id.items);
  }
  
  @Override
  public void update(Profile profile, Vod vod)
  {    
    mTitle.setText(vod.getType() == AssetType.Movie ? R.string.video_poster_available_on_movie :
      R.string.video_poster_available_on_episode);
    
    // i is the index of the last row that was filled; it stays -1 when no device qualifies.
    int i = -1;
    for (DeviceType device : vod.getAllowedDevices())
    {
      if (device == DeviceType.Unknown || device == DeviceType.Mobile)
        continue;
      
      // Reuses an existing row at that index and inflates a new one only when the list is shorter.
      VideoPosterAvailableOnItem item = (VideoPosterAvailableOnItem)mItems.getChildAt(++i);
      if (item == null)
        item = VideoPosterAvailableOnItem.inflater.inflate(mItems, true);
      
      item.update(device);
    }
    
    // Drops leftover rows. For example, 3 old rows and 2 new devices gives i=1, so the row at
    // index 2 is removed; with i=-1 every row is removed.
    for (int itemIndex = mItems.getChildCount() - 1; itemIndex > i; --itemIndex)
      mItems.removeViewAt(itemIndex);
    
    // Required only if mobile is not allowed and at least one other device was listed.
    mRequired = !vod.getAllowedDevices().contains(DeviceType.Mobile) && mItems.getChildCount() > 0;
  }

  @Override
  public boolean isRequired()
  {
    return mRequired;
  }
  
  //endregion
  
  //region Static
  
  public static final Inflater<VideoPosterAvailableOn> inflater = Inflater.get(VideoPosterAvailableOn.class, R.layout.control_video_poster_available_on);
  
  //endregion
  
}
