/*
 * Converts counts in binary units to bytes and formats a byte count with the largest unit that
 * gives a value of at least 1.
 */
package com.ixdezo.api.support;

import java.text.DecimalFormat;

public class FileSize {

	public static enum Unit {

		B(1),
		KB(B.getModifier() * 1024),
		MB(KB.getModifier() * 1024),
		GB(MB.getModifier() * 1024),
		TB(GB.getModifier() * 1024);

		private long mModifier = 1;

		private Unit(long modifier) {
			mModifier = modifier;
		}

		public long get(long value) {
			return value * getModifier();
		}

		public long getModifier() {
			return mModifier;
		}
	}

	public static long get(long value, Unit unit) {
		return unit.get(value);
	}

	public static String toString(long value) {
		Unit[] units = Unit.values();
		// Walks from TB down, e.g. 1536 gives 1.5 against KB and prints 1.5KB; zero or negative
		// input falls through to 0B.
		for (int i = units.length - 1; i >= 0; --i) {
			Unit unit = units[i];

			float val = (float) value / unit.getModifier();
			if (val < 1) { continue; }

			return new DecimalFormat("##0.##").format(val) + unit.toString();
		}

		return "0" + Unit.B.toString();
	}

}
