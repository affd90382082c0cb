/*
 * Predicate that ApiArray lookups use to test one element.
 */
package com.ixdezo.api.ixdeZo.base;

public interface Matcher<T> {
    boolean matches(T t);
}
