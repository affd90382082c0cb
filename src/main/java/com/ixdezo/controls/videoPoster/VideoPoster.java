/*
 * Stacks a poster image under a set of overlay panels and shows at most one panel at a time. The
 * constructor inflates the image first, then the panels in the priority order that update() walks:
 * purchase, geo-blocked, available-on, discovery, play. initialize(fragment) should be called
 * before update(vod), which hands the active profile and the vod to every child and then picks the
 * visible panel. The discovery panel calls update() again on its own when the device state
 * changes.
 */
package com.ixdezo.controls.videoPoster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.fragments.base.ScreenFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sized by its image; each overlay is laid out over the full poster area.
 */
public class VideoPoster extends ViewGroup
{
  
  //region Callback interface
  
  public interface Callback
  {
    void onStreamSelected(Vod vod);
  }
  
  //endregion
  
  //region Attributes
  
  private List<VideoPosterView> mViews = new ArrayList<VideoPosterView>();
  /**
   * Kept apart from mViews, so its isRequired() is never consulted and it stays visible.
   */
  private VideoPosterImage mImage;
  /**
   * Also kept in mViews, where it is last and so the lowest-priority panel; this field gives
   * direct access for name visibility and the callback.
   */
  private VideoPosterPlay mPlay;
  
  //endregion
  
  //region Constructors
  
  public VideoPoster(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    mImage = VideoPosterImage.inflater.inflate(this, true);
    mViews.add(VideoPosterPurchase.inflater.inflate(this, true));
    mViews.add(VideoPosterGeoBlocked.inflater.inflate(this, true));
    mViews.add(VideoPosterAvailableOn.inflater.inflate(this, true));
    mViews.add(VideoPosterDiscovery.inflater.inflate(this, true));
    mPlay = VideoPosterPlay.inflater.inflate(this, true);
    mViews.add(mPlay);
  }
  
  //endregion
  
  //region Overrides
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Only the image is measured here, and its size becomes the poster's size; the overlays are
    // measured in onLayout.
    mImage.measure(widthMeasureSpec, heightMeasureSpec);
    
    setMeasuredDimension(mImage.getMeasuredWidth(), mImage.getMeasuredHeight());
  }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    int width = r - l;
    int height = b - t;
    
    int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    
    int n = getChildCount();
    for (int i = 0; i < n; i++)
    {
      View child = getChildAt(i);
      // The image was already measured in onMeasure; every other child is forced to the exact
      // poster size so it covers the image.
      if (child != mImage)
        child.measure(widthSpec, heightSpec);
      child.layout(0, 0, width, height);
    }
  }
  
  //endregion
  
  //region Public Methods
  
  public void initialize(ScreenFragment fragment)
  {
    for (VideoPosterView view : mViews)
      view.initialize(this, fragment);
  }
  
  public void setNameVisibility(boolean visible)
  {    
    mPlay.setNameVisibility(visible);
  }
  
  public void setCallback(Callback callback)
  {
    mPlay.setCallback(callback);
  }
  
  public void update(Vod vod)
  {
    vod = Vod.cast(vod);    
    
    // Update Views
    Profile profile = Profile.active();
    mImage.update(profile, vod);
    for (VideoPosterView view : mViews)
      view.update(profile, vod);
    
    update();
  }
  
  //endregion
  
  //region Package Methods
  
  void update()
  {
    // Shows the first required panel in list order and hides all later ones. For example, if
    // purchase is not required and geo-blocked is, geo-blocked shows and available-on, discovery
    // and play are GONE even if they are required.
    boolean finished = true;
    for (VideoPosterView view : mViews)
    {
      if (!finished)
      {
        view.setVisibility(GONE);
        continue;
      }
      
      if (view.isRequired())
      {
        finished = false;
        view.setVisibility(VISIBLE);
      }
      else
        view.setVisibility(GONE);
    }
  }
  
  //endregion
  
}
