/*
 * Shared playback state: the player and the current ad, vod and stream, each starting as its Null
 * object.
 */
package com.ixdezo.views.player;

import com.ixdezo.api.ixdeZo.types.Ad;
import com.ixdezo.api.ixdeZo.types.Stream;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.player.Player;

public class Playback {
	public Player player = new Player();
	public Ad ad = Ad.Null;
	public Vod vod = Vod.Null;
	public Stream stream = Stream.Null;
}
