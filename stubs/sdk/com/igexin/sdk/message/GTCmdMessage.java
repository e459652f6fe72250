package com.igexin.sdk.message;

import java.io.Serializable;

/** Stand-in for GeTui's command result: its action code tells which kind it is. */
public class GTCmdMessage implements Serializable {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
