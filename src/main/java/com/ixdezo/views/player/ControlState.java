/*
 * Three ways to show a view. Invisible only sets GONE and leaves the enabled flag alone, so it is
 * Visible that re-enables a view that Disabled turned off.
 */
package com.ixdezo.views.player;

import android.view.View;

public enum ControlState {
	Visible {
		@Override
		public void apply(View view) {
			view.setEnabled(true);
			view.setVisibility(View.VISIBLE);
		}
	},
	Invisible {
		@Override
		public void apply(View view) {
			view.setVisibility(View.GONE);
		}
	},
	Disabled {
		@Override
		public void apply(View view) {
			view.setEnabled(false);
			view.setVisibility(View.VISIBLE);
		}
	};

	public abstract void apply(View view);
}
