package com.ixdezo.actions;

/**
 * The kind each shown Action subclass reports through getType, one value per action.
 */
public enum ActionType {
  Auth,
  ToggleLike,
  ToggleCheckIn,
  ToggleWatchlist,
  SocialSignIn
}
