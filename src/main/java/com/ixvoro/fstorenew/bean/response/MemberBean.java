package com.ixvoro.fstorenew.bean.response;

public class MemberBean {
    public long memberId; //会员Id
    public String accountNo; //会员姓名
    public String memberName; // 会员名称
    public long point; // 积分
    public String amount; // 余额
    public int wowoConsumeCounts;//在wowo是否消费过 0否 1是
    public int isWoWoNewMember; //成为新会员期间是否WOWO有交易 0否 1是
    public int isBestStoreNewMember;//成为新会员期间是否已消费过 0否 1是

    /**
     * Defaults to 100 when it is not set.
     */
    public int pointRate = 100; // 积分比例  现在默认100
    /**
     * Starts at -1 until a value is assigned.
     */
    public int deduction = -1; //积分抵现
    public int bonus;//可用优惠券  优惠券
    public long createTime;
}
