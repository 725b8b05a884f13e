package com.android.internal.util;

/**
 * Stand-in for a framework interface of older Android versions that Fresco 1.3.0's image
 * pipeline uses and that Android 35, which Robolectric runs, no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
