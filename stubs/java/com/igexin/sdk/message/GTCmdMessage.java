package com.igexin.sdk.message;

/**
 * Stand-in for the push SDK (com.igexin), which is not rebuilt here: no push service is reached.
 * The result of a command sent to the push service, by action.
 */
public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
