package com.melsatra.push;

import com.igexin.sdk.PushService;

/**
 * The app's GeTui push service, started by DongPushMsgManager.initializeGTPush; GeTui does the
 * work.
 */
public class GTPushService extends PushService {
}
