package com.ixvoro.fstorenew.bean.response;

public class GetMemberGrowthStatusResponse {
    /**
     * 是否开启会员成长 1开启 0关闭
     */
    public int memberGrowth;
}
