/*
 * A panel that shows when the active discovered device last had this vod pushed to it. It follows
 * the active device from Discovery and re-subscribes when that device changes, and it asks the
 * parent poster to re-pick its visible panel. Because isRequired() reads live device state, the
 * result can change without update() being called. Tapping the panel pushes the vod, and the
 * cancel button clears the pushed id.
 */
package com.ixdezo.controls.videoPoster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdezo.R;
import com.ixdezo.api.discovery.Device;
import com.ixdezo.api.discovery.Discovery;
import com.ixdezo.api.discovery.utils.Observer;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.controls.TextView;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.Inflater;

public class VideoPosterDiscovery extends LinearLayout implements VideoPosterView, View.OnClickListener
{
  
  //region Constructor

  public VideoPosterDiscovery(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  //endregion
  
  //region Attributes
  
  private VideoPoster mPoster;
  private TextView mPlayingView;
  private Vod mVod = Vod.Null;
  /**
   * Captured at construction; mDiscoveryObserver replaces it whenever the active device changes.
   */
  private Device mDevice = Discovery.self.getActiveDevice();
  
  //endregion
  
  //region Overrides
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    
    mPlayingView = (TextView)findViewById(R.id.playing);
    
    setOnClickListener(this);
    findViewById(R.id.cancel).setOnClickListener(this);
  }
  
  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    
    // Observers are registered only while attached and are removed on detach, so a detached poster
    // gets no callbacks.
    mDevice.addObserver(mDeviceObserver);
    Discovery.self.addObserver(mDiscoveryObserver);
  }
  
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    
    mDevice.removeObserver(mDeviceObserver);
    Discovery.self.removeObserver(mDiscoveryObserver);
  }
  
  //endregion
  
  //region VideoPosterView interface
  
  @Override
  public void initialize(VideoPoster poster, ScreenFragment fragment)
  {
    mPoster = poster;
  }
  
  @Override
  public void update(Profile profile, Vod vod)
  {
    mVod = vod;

    updatePlayingText();
  }
  
  @Override
  public boolean isRequired()
  {
    // An empty id means nothing has been pushed; otherwise it must match the current vod's id.
    String assetId = mDevice.getLastPushedAssetId();
    
    return assetId.length() > 0 && assetId.equals(mVod.getId());
  }
  
  //endregion
  
  //region Helper Methods
  
  private void updatePlayingText()
  {
    // Formats the view's original text resource with the device name, and blanks the text when the
    // panel is not needed.
    if (isRequired())
      mPlayingView.setText(getContext().getString(mPlayingView.getOriginalResourceId(), mDevice.getName()));
    else
      mPlayingView.setText("");
  }
  
  //endregion
  
  //region Observers
  
  private Observer mDeviceObserver = new Observer()
  {
    @Override
    public void update(Object observable)
    {
      Device device = (Device)observable;
      // The notification came from a device that is no longer current, so this observer
      // unsubscribes from it and ignores the notification.
      if (mDevice != device)
      {
        device.removeObserver(mDeviceObserver);
        return;
      }
      
      // mPoster stays null until initialize().
      if (mPoster != null)
        mPoster.update();
      
      updatePlayingText();
    }
  };
  
  private Observer mDiscoveryObserver = new Observer()
  {
    @Override
    public void update(Object observable)
    {
      // Moves the device subscription to the new active device before refreshing the text and the
      // poster.
      Device device = Discovery.self.getActiveDevice();
      if (mDevice != device)
      {
        mDevice.removeObserver(mDeviceObserver);
        
        mDevice = device;
        mDevice.addObserver(mDeviceObserver);
        
        updatePlayingText();
        
        if (mPoster != null)
          mPoster.update();
      }
    }
  };
  
  //endregion

  //region OnClickListener interface
  
  @Override
  public void onClick(View view)
  {
    // Panel tap pushes the vod starting at 0; the cancel tap clears the last pushed id, which
    // makes isRequired() false.
    if (view == this)
      mDevice.getApi().push2tv(mVod, 0L, null);
    else
      mDevice.setLastPushedAssetId("");
  }
  
  //endregion
  
  //region Static
  
  public static final Inflater<VideoPosterDiscovery> inflater = Inflater.get(VideoPosterDiscovery.class, R.layout.control_video_poster_discovery);
  
  //endregion

}
