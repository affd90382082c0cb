/*
 * Renders one device type as a text row whose left drawable is the device's icon; both the text
 * and the icon come from DeviceTypeMarshal. update can be called again to reuse the row for
 * another device.
 */
package com.ixdezo.controls.videoPoster;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.enums.DeviceType;
import com.ixdezo.controls.TextView;
import com.ixdezo.marshal.DeviceTypeMarshal;
import com.ixdezo.utilities.Inflater;

/**
 * One row of VideoPosterAvailableOn: the device's icon and its "available on" text.
 */
public class VideoPosterAvailableOnItem extends TextView
{

  //region Constructor
  
  public VideoPosterAvailableOnItem(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  //endregion
  
  //region Public
  
  public void update(DeviceType device)
  {
    setText(DeviceTypeMarshal.toString(device));
    // Only the left slot gets the icon; zero in the other slots leaves them empty.
    setCompoundDrawablesWithIntrinsicBounds(DeviceTypeMarshal.getIcon(device), 0, 0, 0);
  }
  
  //endregion
  
  //region Static
  
  public static final Inflater<VideoPosterAvailableOnItem> inflater = Inflater.get(VideoPosterAvailableOnItem.class, R.layout.control_video_poster_available_on_item);
  
  //endregion
  
}
