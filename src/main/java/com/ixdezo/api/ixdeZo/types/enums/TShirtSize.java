/*
 * Declared smallest first, so ordinal() and compareTo order the sizes from XXS to XL.
 */
package com.ixdezo.api.ixdeZo.types.enums;

/**
 * Image size class, smallest first.
 */
public enum TShirtSize {
    XXS, XS, S, M, L, XL
}
