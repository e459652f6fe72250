package com.alivc.player;

import android.content.Context;

/**
 * Stand-in for the error codes of the Aliyun player SDK (not served by any registry): only the codes the
 * live-quiz requests report, each with its number and a description.
 */
public enum AliyunErrorCode {

    ALIVC_ERR_DATA_ERROR(4001, "The server's reply could not be read."),
    ALIVC_ERR_NO_NETWORK(4002, "The server could not be reached."),
    ALIVC_ERR_REQUEST_ERROR(4003, "The server refused the request.");

    private final int code;
    private final String description;

    AliyunErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    /** The context may be null: the description does not depend on it. */
    public String getDescription(Context context) {
        return description;
    }
}
