/*
 * Generic result callback with optional extra strings after the result.
 */
package com.libwork.libcommon;

public interface Callback<T> {
    void onComplete(T result, String... extras);
}
