package com.smarthome.yunctrl.sdk.entity;

/**
 * One environment device of the gateway, a 28-byte record laid out like YunElecDevInfo.
 */
public class YunEnvirDevInfo extends YunElecDevInfo {
}
