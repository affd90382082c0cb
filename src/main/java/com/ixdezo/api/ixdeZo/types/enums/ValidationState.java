/*
 * NotValid maps to NOTVALID and Validated to VALIDATED. The sign-up test reads VALIDATED after the
 * SMS check.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Validation state of a subscriber account. The server sends the upper-cased constant name.
 */
public enum ValidationState implements ApiEnum.HasApiName {
    Unknown, Validated, NotValid;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
