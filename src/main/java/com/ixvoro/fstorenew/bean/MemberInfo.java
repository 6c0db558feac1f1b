package com.ixvoro.fstorenew.bean;

public class MemberInfo {
	public String memberName; //会员姓名
	/**
	 * memberLevel is a boxed Integer and may be null, unlike the primitive counts and ids below.
	 */
	public Integer memberLevel; //会员等级
	public long memberId; //会员ID
	public String accountNo; //会员账号
	public int memberGrowth; //会员成长值
	public int wowoConsumeCounts; //同行消费次数
	public int allianceConsumeCounts; //联盟消费次数
	public double memberDiscount; //会员折扣
	public String amount; // 余额
	public long createTime;//会员注册时间
	public long point;//积分
	public double bonus;//红利
	public int isWoWoNewMember;//是否是同行新人专享用户（1是 0否）
	public int isBestStoreNewMember;//是否是百思购新人专享用户（1是 0否）
}
