/*
 * Serializable type that can report whether it holds usable data.
 */
package com.ixdezo.api.ixdeZo.base;

import java.io.Serializable;

public interface ApiType extends Serializable {
    boolean isValid();
}
