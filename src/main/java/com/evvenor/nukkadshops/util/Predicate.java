/*
 * Single-method test: apply tells whether the given value passes.
 */
package com.evvenor.nukkadshops.util;

public interface Predicate<T> {
    public boolean apply(T value);
}
