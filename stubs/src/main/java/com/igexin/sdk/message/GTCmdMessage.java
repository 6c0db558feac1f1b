// Stand-in for the Getui push SDK 2.x (com.igexin.sdk.message.GTCmdMessage): the answer to a command;
// action 10010 = bind alias, 10011 = unbind alias.
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {

    public static final int BIND_ALIAS_RESULT = 10010;
    public static final int UNBIND_ALIAS_RESULT = 10011;

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
