package com.huawei.hms.support.api.push;

/**
 * Stand-in for the HMS push token result (obfuscated name d). The app reads nothing from it: the
 * token itself reaches the app's PushReceiver.onToken.
 */
public class d {
    d() {
    }
}
