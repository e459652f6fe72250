package com.huawei.hms.support.api.b;

/** Stand-in for the HMS result callback (obfuscated name d): receives a request's result. */
public interface d<T> {
    void onResult(T result);
}
