// Stand-in for the Getui push SDK 2.x (com.igexin.sdk.message.UnBindAliasCmdMessage): result of
// unBindAlias (code "0" = success).
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends GTCmdMessage {

    private final String code;

    public UnBindAliasCmdMessage(String code) {
        super(UNBIND_ALIAS_RESULT);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
