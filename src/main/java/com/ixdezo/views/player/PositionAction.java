/*
 * Three named position actions, with no fields or behavior of their own.
 */
package com.ixdezo.views.player;

public enum PositionAction {
	Skip,
	Timed,
	Forced,
}
