package com.ixvoro.fstorenew.bean.response;

import com.ixvoro.fstorenew.bean.MemberInfo;

import java.util.List;

public class CashSkuOrMemberInfoResponse {

    /**
     * Members and SKUs each have their own flag. Either query can fail while the other succeeds.
     */
    public int memberServerFlag; // 查询会员服务失败标识： 0 正常  1 失败
    public String memberServerMessage;   // 会员服务失败信息
    public int querySkuServerFlag; // 查询商品服务失败标识：0 正常  1 失败
    public String querySkuServerMessage;  // 查询商品服务失败 信息

    /**
     * Check querySkuServerFlag before using this list.
     */
    public List<CartSkuBean> querySkuVos;// 操作为空和'0'表示购物车有变更

    public MemberInfo memberInfo;

}
