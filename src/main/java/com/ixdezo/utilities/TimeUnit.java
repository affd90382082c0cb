package com.ixdezo.utilities;

/**
 * modifier holds milliseconds per unit, and from multiplies before a truncating divide, so
 * Minute.from(90, Second) = 90000 / 60000 = 1.
 */
public enum TimeUnit {
    Millisecond(1),
    Second(1000 * Millisecond.modifier),
    Minute(60 * Second.modifier),
    Hour(60 * Minute.modifier),
    Day(24 * Hour.modifier);

    public final long modifier;

    private TimeUnit(long modifier) {
        this.modifier = modifier;
    }

    public long from(long value, TimeUnit unit) {
        return value * unit.modifier / modifier;
    }
}
