/*
 * Member statistics held as nullable Doubles, each one except the total paired with its comparison
 * value, with cloneModel producing a separate instance that carries the same values.
 */
package com.ixvoro.fstorenew.bean.response;

public class DataMemberResponse {
    public Double totalMember;//总会员
    public Double newMember;//新增会员
    public Double newMemberLinkRelative;//新增会员同比
    public Double activeMember;//活跃会员
    public Double activeMemberLinkRelative;//活跃会员同比
    public Double salesAmount;//会员消费额
    public Double salesAmountLinkRelative;//会员消费额同比
    public Double pct;//平均消费额
    public Double pctLinkRelative;//平均消费额同比

    /**
     * Builds a new object and assigns all nine fields from this one. Because Double is immutable,
     * reassigning a field on the copy leaves this object unchanged.
     */
    public DataMemberResponse cloneModel() {
        DataMemberResponse dataMemberResponse = new DataMemberResponse();
        dataMemberResponse.activeMember = this.activeMember;
        dataMemberResponse.activeMemberLinkRelative = this.activeMemberLinkRelative;
        dataMemberResponse.newMember = this.newMember;
        dataMemberResponse.newMemberLinkRelative = this.newMemberLinkRelative;
        dataMemberResponse.pct = this.pct;
        dataMemberResponse.pctLinkRelative = this.pctLinkRelative;
        dataMemberResponse.salesAmount = this.salesAmount;
        dataMemberResponse.salesAmountLinkRelative = this.salesAmountLinkRelative;
        dataMemberResponse.totalMember = this.totalMember;
        return dataMemberResponse;

    }
}
