/*
 * Exposes an asset through a single getter, for code that needs one.
 */
package com.ixdezo.utilities.tasks.inputs;

import com.ixdezo.api.ixdeZo.types.assets.Asset;

public interface HasAsset {

	Asset getAsset();
	
}
