/*
 * getId returns the constant name exactly as written, for example MyTV, without upper-casing it.
 */
package com.ixdezo.api.ixdeZo.types.enums;

/**
 * Content area of the catalogue; its id is a path segment of the content area requests.
 */
public enum ContentArea {
    MyTV, Movies, TvShows;

    public String getId() {
        return name();
    }
}
