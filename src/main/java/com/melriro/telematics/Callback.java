/*
 * Generic callback receiving a value on success or on error.
 */
package com.melriro.telematics;

public interface Callback<T> {
    void onResult(T t);
    void onError(T t);
}
