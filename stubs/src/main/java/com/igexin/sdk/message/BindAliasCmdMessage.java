// Stand-in for the Getui push SDK 2.x (com.igexin.sdk.message.BindAliasCmdMessage): result of bindAlias
// (code "0" = success).
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {

    private final String code;

    public BindAliasCmdMessage(String code) {
        super(BIND_ALIAS_RESULT);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
