/*
 * Tags each Action subclass, returned by its getType method.
 */
package com.ixdezo.fragments.base;

public enum ActionType {
    Simple,
    Auth,
    ToggleWatchlist,
    ToggleLike,
    ToggleCheckIn,
    GetDevice,
	Push2Tv
}
