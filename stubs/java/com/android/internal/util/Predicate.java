package com.android.internal.util;

/**
 * Stand-in for the device's hidden framework interface of this name, which Robolectric's Android
 * lacks; ACRA 4.9.2 filters the lines it reads with it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
