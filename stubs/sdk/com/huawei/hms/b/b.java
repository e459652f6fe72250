package com.huawei.hms.b;

/** Stand-in for the HMS client's connection result (obfuscated name b): a() is its error code. */
public class b {
    private final int errorCode;

    public b(int errorCode) {
        this.errorCode = errorCode;
    }

    public int a() {
        return errorCode;
    }
}
