/*
 * Request kinds ranked by ordinal; merging keeps the lowest, so Decode wins.
 */
package com.ixdezo.api.images;

public enum Action {
	Decode,
	CacheOnly,
	Skip,
}
