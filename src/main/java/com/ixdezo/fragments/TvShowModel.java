/*
 * Holds the TV show screen's state that must outlive its views, such as the chosen season and
 * episode, load flags and scroll position, and creates that screen's fragment.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;

public class TvShowModel extends AssetModel
{
  /**
   * -1 marks that nothing has been chosen yet, so the fragment derives a season from the show.
   */
  public int seasonNumber = -1;
  public int episodeNumber = -1;

  public boolean updated = false;
  public boolean plotCollapsed = true;
  public String userHash = "";
  public int[] scrollPosition;

  @Override
  protected ScreenFragment newFragment()
  {
    return new TvShowFragment();
  }

  @Override
  public CharSequence getTitle(Controller controller)
  {
    return App.self().getString(R.string.gallery_title_tv_shows);
  }

  @Override
  public String getTrackingInfo()
  {
    return "TvShow";
  }
}
