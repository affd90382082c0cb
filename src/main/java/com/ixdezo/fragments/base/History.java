/*
 * Modes passed with a model to Controller.show, telling how the new screen relates to the
 * navigation history.
 */
package com.ixdezo.fragments.base;

public enum History {
    Clear,
    Replace,
    Forward
}
