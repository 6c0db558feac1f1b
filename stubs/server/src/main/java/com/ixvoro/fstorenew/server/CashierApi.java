// Replacement server (stands in for the store app's back end): the till: goods/member lookup, pay, poll, cancel, refunds.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The till. A pay (PayRequest) records a trade in table "sales" with its lines and pay methods:
 * cash (1), bank card (2), recorded Alipay / WeChat transfer (3 / 5), member balance (8) and the
 * wiped cents (17) settle at once; a scanned WeChat (6) / Alipay (7) code stays pending (payStatus
 * 0) until polled through retry (settings.scanPayPolls polls, default 1), and cancel cancels a
 * pending one. A settled sale lowers stock. refund (ReturnRequest) records a refund of goods
 * without an original sale; originRefund (ReportReturnRequest) refunds a whole recorded sale once.
 * Refunds raise stock back. Reports (ReportApi) read "sales".
 *
 * <p>A "sales" row: storeId, tradeUUID, cashierTradeId, tradeSequenceId, tradeType (1 sale, 3
 * refund), payStatus (0 pending, 1 paid, 2 failed/cancelled), tradeTime, cashierName, memberId,
 * payMethods [{payMethod, payAmount, paymentCode}], lines [{storeSkuId, saleSkuId, skuCode,
 * skuName, barCode, count, primePrice, salePrice, paidPrice, costPrice, isBulk,
 * firstCategoryCode, standardName, unit}], salesprice, amount, costprice, profit, memberDiscount,
 * promotions, freePenny, pointDeductAmount, refunded (sale) / originalTradeSequenceId (refund).
 */
public class CashierApi implements Api {

    static final int CASH = 1;
    static final int WECHAT_SCAN = 6;
    static final int ALIPAY_SCAN = 7;
    static final int MEMBER = 8;
    static final int FREE_PENNY = 17;

    @Override
    public void register(Routes r) {
        r.auth("/flashStore/payRefund/querySkuOrMemberInfo", this::querySkuOrMember);
        r.auth("/flashStore/payRefund/querySku", this::querySku);
        r.auth("/flashStore/payRefund/skuPutaway", this::putaway);
        r.auth("/flashStore/payRefund/getMemberInfo", this::memberInfo);
        r.auth("/flashStore/payRefund/getMemberGrowthStatus", this::memberGrowth);
        r.auth("/flashStore/payRefund/pay", this::pay);
        r.auth("/flashStore/payRefund/retry", this::retry);
        r.auth("/flashStore/payRefund/cancel", this::cancel);
        r.auth("/flashStore/payRefund/refund", this::refund);
        r.auth("/flashStore/payRefund/originRefund", this::originRefund);
    }

    static String payMethodName(int m) {
        switch (m) {
            case 1: return "现金";
            case 2: return "银行卡";
            case 3: return "支付宝转账";
            case 5: return "微信转账";
            case 6: return "微信";
            case 7: return "支付宝";
            case 8: return "会员";
            case 10: return "美团外卖";
            case 11: return "饿了么外卖";
            case 17: return "整单抹分";
            default: return "其他";
        }
    }

    // ---- lookups ----------------------------------------------------------------------------

    /** CartSkuBean of a goods row. */
    static JsonObject cartSku(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("storeSkuId", Shop.n(g, "storeSkuId", 0));
        o.addProperty("saleSkuId", Shop.n(g, "saleSkuId", 0));
        o.addProperty("saleType", Shop.bulk(g) ? 2 : 1);
        o.addProperty("barCode", Shop.s(g, "barCode"));
        o.addProperty("skuCode", Shop.s(g, "skuCode"));
        o.addProperty("skuName", Shop.s(g, "skuName"));
        o.addProperty("standardName", Shop.s(g, "standardName"));
        o.addProperty("salesPrice", Shop.money(Shop.dec(g, "salesPrice")));
        o.addProperty("costPrice", Shop.money(Shop.dec(g, "costPrice")));
        o.addProperty("unit", Shop.s(g, "unit"));
        o.addProperty("firstCategoryCode", Shop.s(g, "firstCategoryCode"));
        o.addProperty("isSupportMemberBenefit", Shop.n(g, "isSupportMemberBenefit", 1));
        o.addProperty("skuStatus", Shop.n(g, "skuStatus", 1));
        o.addProperty("version", Shop.n(g, "version", 1));
        return o;
    }

    /** The CartSkuBeans matching a key: goods by barcode / code / name, one per package. */
    static JsonArray findCartSkus(Call call, String key) {
        JsonArray out = new JsonArray();
        if (Shop.empty(key)) {
            return out;
        }
        String k = key.trim();
        for (JsonObject g : Shop.storeGoods(call)) {
            if (k.equals(Shop.s(g, "barCode")) || k.equals(Shop.s(g, "skuCode")) || Shop.contains(Shop.s(g, "skuName"), k)) {
                out.add(cartSku(g));
            }
            for (JsonObject st : Shop.standards(g)) {
                if (k.equals(Shop.s(st, "barCode"))) {
                    JsonObject o = cartSku(g);
                    o.addProperty("saleSkuId", Shop.n(st, "saleSkuId", 0));
                    o.addProperty("barCode", Shop.s(st, "barCode"));
                    o.addProperty("standardName", Shop.s(st, "standardName"));
                    o.addProperty("salesPrice", Shop.money(Shop.dec(st, "salesPrice")));
                    BigDecimal rate = Shop.dec(Shop.s(st, "rateWithMinBarCode", "1"));
                    o.addProperty("costPrice", Shop.money(Shop.dec(g, "costPrice").multiply(rate)));
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** The member of this store with this phone or member code, or null. */
    static JsonObject findMember(Call call, String code) {
        if (Shop.empty(code)) {
            return null;
        }
        for (JsonObject m : call.state().table("members").findAll("storeId", call.storeId())) {
            if (code.trim().equals(Shop.s(m, "accountNo")) || code.trim().equals(Shop.s(m, "memberCode"))) {
                return m;
            }
        }
        return null;
    }

    Object querySkuOrMember(Call call) {
        String key = call.str("skuKey");
        JsonObject out = new JsonObject();
        JsonArray skus = findCartSkus(call, key);
        out.addProperty("querySkuServerFlag", 200);
        out.addProperty("querySkuServerMessage", skus.size() == 0 ? "未查询到商品" : "");
        out.add("querySkuVos", skus);
        JsonObject store = call.store();
        if (Shop.n(store, "memberGrowth", 0) == 0) {
            out.addProperty("memberServerFlag", 201);
            out.addProperty("memberServerMessage", "门店未开通会员功能");
            out.add("memberInfo", null);
        } else {
            JsonObject m = findMember(call, key);
            out.addProperty("memberServerFlag", 200);
            out.addProperty("memberServerMessage", m == null ? "未查询到会员" : "");
            out.add("memberInfo", m == null ? null : memberInfoOf(m));
        }
        return out;
    }

    /** MemberInfo (till binding): memberDiscount in tenths (9.5 = 95% of the price), as the till reads it. */
    static JsonObject memberInfoOf(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("memberId", Shop.n(m, "memberId", 0));
        o.addProperty("memberName", Shop.s(m, "memberName"));
        o.addProperty("accountNo", Shop.s(m, "accountNo"));
        o.addProperty("memberLevel", Shop.n(m, "memberLevel", 1));
        o.addProperty("memberGrowth", Shop.n(m, "memberGrowth", 0));
        o.addProperty("memberDiscount", Shop.dec(Shop.s(m, "memberDiscount", "1")).movePointRight(1).doubleValue());
        o.addProperty("wowoConsumeCounts", Shop.n(m, "wowoConsumeCounts", 0));
        o.addProperty("allianceConsumeCounts", Shop.n(m, "allianceConsumeCounts", 0));
        o.addProperty("amount", Shop.money(Shop.dec(m, "amount")));
        o.addProperty("createTime", Shop.n(m, "createTime", 0));
        o.addProperty("point", Shop.n(m, "point", 0));
        o.addProperty("bonus", Shop.dec(m, "bonus").doubleValue());
        o.addProperty("isWoWoNewMember", Shop.n(m, "isWoWoNewMember", 0));
        o.addProperty("isBestStoreNewMember", Shop.n(m, "isBestStoreNewMember", 0));
        return o;
    }

    Object querySku(Call call) {
        return findCartSkus(call, call.str("skuKey"));
    }

    /** SkuPutAwayRequest: puts the goods on sale (version must match when sent). */
    Object putaway(Call call) {
        JsonObject g = Shop.goodsRow(call, call.num("storeSkuId", -1));
        long version = call.num("version", 0);
        if (version > 0 && version != Shop.n(g, "version", 1)) {
            throw new ApiException("商品信息已变更，请重新查询");
        }
        g.addProperty("skuStatus", 1);
        g.addProperty("version", Shop.n(g, "version", 1) + 1);
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        return o;
    }

    /** inputCode (phone or member code): MemberBean. */
    Object memberInfo(Call call) {
        if (Shop.n(call.store(), "memberGrowth", 0) == 0) {
            throw new ApiException("门店未开通会员功能");
        }
        JsonObject m = findMember(call, call.str("inputCode"));
        if (m == null) {
            throw new ApiException("未查询到会员");
        }
        JsonObject o = new JsonObject();
        o.addProperty("memberId", Shop.n(m, "memberId", 0));
        o.addProperty("accountNo", Shop.s(m, "accountNo"));
        o.addProperty("memberName", Shop.s(m, "memberName"));
        o.addProperty("point", Shop.n(m, "point", 0));
        o.addProperty("amount", Shop.money(Shop.dec(m, "amount")));
        o.addProperty("wowoConsumeCounts", Shop.n(m, "wowoConsumeCounts", 0));
        o.addProperty("isWoWoNewMember", Shop.n(m, "isWoWoNewMember", 0));
        o.addProperty("isBestStoreNewMember", Shop.n(m, "isBestStoreNewMember", 0));
        o.addProperty("pointRate", Shop.n(m, "pointRate", 100));
        o.addProperty("deduction", Shop.n(m, "deduction", -1));
        o.addProperty("bonus", Shop.n(m, "bonus", 0));
        o.addProperty("createTime", Shop.n(m, "createTime", 0));
        return o;
    }

    Object memberGrowth(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("memberGrowth", Shop.n(call.store(), "memberGrowth", 0));
        return o;
    }

    // ---- pay --------------------------------------------------------------------------------

    static Table sales(Call call) {
        return call.state().table("sales");
    }

    static JsonObject trade(Call call, String tradeUUID) {
        if (Shop.empty(tradeUUID)) {
            return null;
        }
        for (JsonObject t : sales(call).findAll("tradeUUID", tradeUUID)) {
            if (Table.matches(t, "storeId", call.storeId())) {
                return t;
            }
        }
        return null;
    }

    private static JsonObject payResp(JsonObject t, String message) {
        JsonObject o = new JsonObject();
        o.add("tradeUUID", t.get("tradeUUID"));
        o.add("payStatus", t.get("payStatus"));
        o.addProperty("payMessage", message);
        return o;
    }

    /** Numbers shown on receipts and reports: cashierTradeId yyyyMMdd + 6 digits, tradeSequenceId "D" + 17 digits. */
    private static void number(Call call, JsonObject t, long time) {
        Table s = sales(call);
        long seq = s.size() + 1;
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(time));
        t.addProperty("cashierTradeId", day + String.format("%06d", seq));
        t.addProperty("tradeSequenceId", "D" + day + String.format("%04d", call.storeId() % 10000) + String.format("%05d", seq));
    }

    Object pay(Call call) {
        JsonObject d = call.data();
        String tradeUUID = call.str("tradeUUID");
        if (Shop.empty(tradeUUID)) {
            throw new ApiException("交易号不能为空");
        }
        JsonObject old = trade(call, tradeUUID);
        if (old != null) {
            return payResp(old, Shop.s(old, "payMessage", Shop.n(old, "payStatus", 0) == 1 ? "支付成功" : ""));
        }
        JsonElement skuList = d.get("skuList");
        if (skuList == null || !skuList.isJsonArray() || skuList.getAsJsonArray().size() == 0) {
            throw new ApiException("购物车为空");
        }
        long now = System.currentTimeMillis();
        JsonObject t = new JsonObject();
        t.addProperty("storeId", call.storeId());
        t.addProperty("tradeUUID", tradeUUID);
        number(call, t, now);
        t.addProperty("tradeType", 1);
        t.addProperty("tradeTime", now);
        t.addProperty("cashierName", Shop.s(d, "cashierName", Shop.s(call.account(), "userName")));
        t.addProperty("cashierId", Shop.n(call.account(), "id", 0));
        if (!Shop.empty(call.str("coreMemberId"))) {
            t.addProperty("memberId", call.num("coreMemberId", 0));
        }
        BigDecimal sales = BigDecimal.ZERO;
        BigDecimal prime = BigDecimal.ZERO;
        BigDecimal paidByLines = BigDecimal.ZERO;
        BigDecimal cost = BigDecimal.ZERO;
        JsonArray lines = new JsonArray();
        for (JsonElement x : skuList.getAsJsonArray()) {
            JsonObject l = x.getAsJsonObject();
            JsonObject g = Shop.bySaleSkuId(call, Shop.s(l, "saleSkuId"));
            if (g == null) {
                throw new ApiException("商品不存在：" + Shop.s(l, "skuName", ""));
            }
            BigDecimal count = Shop.dec(l, "count");
            BigDecimal primePrice = Shop.dec(Shop.s(l, "skuPrimeCost", Shop.s(g, "salesPrice")));
            BigDecimal salePrice = l.has("changedPrice") && !l.get("changedPrice").isJsonNull()
                    ? Shop.dec(l, "changedPrice") : primePrice;
            BigDecimal paidPrice = Shop.empty(Shop.s(l, "skuSalesCost")) ? salePrice : Shop.dec(l, "skuSalesCost");
            BigDecimal costPrice = Shop.dec(Shop.s(l, "skuCostPrice", Shop.s(g, "costPrice")));
            JsonObject line = new JsonObject();
            line.add("storeSkuId", g.get("storeSkuId"));
            line.addProperty("saleSkuId", Shop.s(l, "saleSkuId"));
            line.addProperty("skuCode", Shop.s(l, "skuCode", Shop.s(g, "skuCode")));
            line.addProperty("skuName", Shop.s(l, "skuName", Shop.s(g, "skuName")));
            line.addProperty("barCode", Shop.s(l, "barCode", Shop.s(g, "barCode")));
            line.addProperty("count", count);
            line.addProperty("primePrice", Shop.money(primePrice));
            line.addProperty("salePrice", Shop.money(salePrice));
            line.addProperty("paidPrice", Shop.money(paidPrice));
            line.addProperty("costPrice", Shop.money(costPrice));
            line.addProperty("isBulk", Shop.bulk(g) ? 1 : 0);
            line.addProperty("firstCategoryCode", Shop.s(l, "firstCategoryCode", Shop.s(g, "firstCategoryCode")));
            line.addProperty("standardName", Shop.s(l, "standardName", Shop.s(g, "standardName")));
            line.addProperty("unit", Shop.s(l, "unit", Shop.s(g, "unit")));
            lines.add(line);
            prime = prime.add(primePrice.multiply(count));
            sales = sales.add(salePrice.multiply(count));
            paidByLines = paidByLines.add(paidPrice.multiply(count));
            cost = cost.add(costPrice.multiply(count));
        }
        t.add("lines", lines);
        BigDecimal freePenny = BigDecimal.ZERO;
        BigDecimal paid = BigDecimal.ZERO;
        BigDecimal memberPaid = BigDecimal.ZERO;
        boolean scanned = false;
        boolean badCode = false;
        JsonArray methods = new JsonArray();
        JsonElement ml = d.get("payMethodList");
        if (ml != null && ml.isJsonArray()) {
            for (JsonElement x : ml.getAsJsonArray()) {
                JsonObject m = x.getAsJsonObject();
                int method = (int) Shop.n(m, "payMethod", 0);
                BigDecimal amount = Shop.dec(m, "payAmount");
                if (method == WECHAT_SCAN || method == ALIPAY_SCAN) {
                    String code = Shop.s(m, "paymentCode", "");
                    int type = payCodeType(code);
                    if ((method == WECHAT_SCAN && type != 2) || (method == ALIPAY_SCAN && type != 1)) {
                        badCode = true;
                    }
                    scanned = true;
                }
                if (method == FREE_PENNY) {
                    freePenny = freePenny.add(amount);
                } else {
                    paid = paid.add(amount);
                }
                if (method == MEMBER) {
                    memberPaid = memberPaid.add(amount);
                }
                JsonObject pm = new JsonObject();
                pm.addProperty("payMethod", method);
                pm.addProperty("payAmount", Shop.money(amount));
                pm.addProperty("paymentCode", Shop.s(m, "paymentCode"));
                methods.add(pm);
            }
        }
        t.add("payMethods", methods);
        BigDecimal memberDiscount = sales.subtract(paidByLines);
        JsonObject benefits = d.has("memberBenefits") && d.get("memberBenefits").isJsonObject() ? d.getAsJsonObject("memberBenefits") : null;
        if (benefits != null && benefits.has("discountAmount") && !benefits.get("discountAmount").isJsonNull()) {
            memberDiscount = Shop.dec(benefits, "discountAmount");
        }
        t.addProperty("salesprice", Shop.money(sales));
        t.addProperty("primeTotal", Shop.money(prime));
        t.addProperty("promotions", Shop.money(prime.subtract(sales)));
        t.addProperty("memberDiscount", Shop.money(memberDiscount));
        t.addProperty("freePenny", Shop.money(freePenny));
        t.addProperty("pointDeductAmount", Shop.money(memberPaid));
        t.addProperty("amount", Shop.money(paid));
        t.addProperty("costprice", Shop.money(cost));
        t.addProperty("profit", Shop.money(paid.subtract(cost)));
        t.addProperty("refunded", false);
        if (badCode) {
            t.addProperty("payStatus", 2);
            t.addProperty("payMessage", "付款码无效，请重新扫码");
            sales(call).insert(t);
            return payResp(t, "付款码无效，请重新扫码");
        }
        if (memberPaid.signum() > 0) {
            JsonObject member = t.has("memberId") ? call.state().table("members").get(t.get("memberId")) : null;
            if (member == null || Shop.dec(member, "amount").compareTo(memberPaid) < 0) {
                t.addProperty("payStatus", 2);
                t.addProperty("payMessage", "会员余额不足");
                sales(call).insert(t);
                return payResp(t, "会员余额不足");
            }
        }
        if (scanned) {
            t.addProperty("payStatus", 0);
            long polls = call.state().settings().has("scanPayPolls") ? call.state().settings().get("scanPayPolls").getAsLong() : 1;
            t.addProperty("pollsLeft", polls);
            sales(call).insert(t);
            if (polls <= 0) {
                settle(call, t);
                return payResp(t, "支付成功");
            }
            return payResp(t, "等待用户支付");
        }
        sales(call).insert(t);
        settle(call, t);
        return payResp(t, "支付成功");
    }

    /** 2 = WeChat code, 1 = Alipay code, -1 = neither (as the app tells them apart). */
    static int payCodeType(String code) {
        if (code.length() == 18 && code.matches("1[0-5]\\d+")) {
            return 2;
        }
        if (code.length() >= 16 && code.length() <= 24 && code.matches("(2[5-9]|30)\\d+")) {
            return 1;
        }
        return -1;
    }

    /** Marks the trade paid: stock goes down, the member's balance pays its part, points go up. */
    static void settle(Call call, JsonObject t) {
        t.addProperty("payStatus", 1);
        t.addProperty("tradeTime", System.currentTimeMillis());
        for (JsonElement x : t.getAsJsonArray("lines")) {
            JsonObject l = x.getAsJsonObject();
            JsonObject g = call.state().table("goods").get(l.get("storeSkuId"));
            if (g != null) {
                Shop.addStock(g, Shop.dec(l, "count").multiply(packageRate(g, Shop.s(l, "saleSkuId"))).negate());
            }
        }
        if (t.has("memberId")) {
            JsonObject m = call.state().table("members").get(t.get("memberId"));
            if (m != null) {
                m.addProperty("amount", Shop.money(Shop.dec(m, "amount").subtract(Shop.dec(t, "pointDeductAmount"))));
                m.addProperty("point", Shop.n(m, "point", 0) + Shop.dec(t, "amount").longValue());
                m.addProperty("lastConsumeTime", System.currentTimeMillis());
            }
        }
    }

    /** Units of the base goods in one unit of this package (1 for the goods' own saleSkuId). */
    static BigDecimal packageRate(JsonObject g, String saleSkuId) {
        for (JsonObject st : Shop.standards(g)) {
            if (saleSkuId != null && saleSkuId.equals(Shop.s(st, "saleSkuId"))) {
                BigDecimal r = Shop.dec(Shop.s(st, "rateWithMinBarCode", "1"));
                return r.signum() == 0 ? BigDecimal.ONE : r;
            }
        }
        return BigDecimal.ONE;
    }

    /** tradeUUID: the payment's state; a pending scanned payment completes after its polls. */
    Object retry(Call call) {
        JsonObject t = trade(call, call.str("tradeUUID"));
        if (t == null) {
            throw new ApiException("交易不存在");
        }
        if (Shop.n(t, "payStatus", 0) == 0) {
            long left = Shop.n(t, "pollsLeft", 0) - 1;
            t.addProperty("pollsLeft", left);
            if (left <= 0) {
                settle(call, t);
                return payResp(t, "支付成功");
            }
            return payResp(t, "等待用户支付");
        }
        return payResp(t, Shop.n(t, "payStatus", 0) == 1 ? "支付成功" : Shop.s(t, "payMessage", "支付失败"));
    }

    /**
     * tradeUUID: cancels a pending payment (2); a paid one stays paid (1). A trade the server never
     * got is recorded as cancelled, so a late pay with its tradeUUID is refused.
     */
    Object cancel(Call call) {
        String tradeUUID = call.str("tradeUUID");
        JsonObject t = trade(call, tradeUUID);
        if (t == null) {
            if (Shop.empty(tradeUUID)) {
                throw new ApiException("交易不存在");
            }
            t = new JsonObject();
            t.addProperty("storeId", call.storeId());
            t.addProperty("tradeUUID", tradeUUID);
            t.addProperty("tradeType", 1);
            t.addProperty("tradeTime", System.currentTimeMillis());
            t.add("lines", new JsonArray());
            t.add("payMethods", new JsonArray());
            sales(call).insert(t);
        }
        long status = Shop.n(t, "payStatus", 0);
        if (status == 1) {
            return payResp(t, "收款已完成，不可撤单");
        }
        t.addProperty("payStatus", 2);
        t.addProperty("payMessage", "已撤单");
        return payResp(t, "撤单成功");
    }

    // ---- refunds ----------------------------------------------------------------------------

    /** ReturnRequest: goods handed back without an original sale; stock goes up. */
    Object refund(Call call) {
        JsonObject d = call.data();
        String tradeUUID = call.str("tradeUUID");
        if (trade(call, tradeUUID) != null) {
            return null;
        }
        JsonElement skuList = d.get("skuList");
        if (skuList == null || !skuList.isJsonArray() || skuList.getAsJsonArray().size() == 0) {
            throw new ApiException("请添加退货商品");
        }
        long now = System.currentTimeMillis();
        JsonObject t = new JsonObject();
        t.addProperty("storeId", call.storeId());
        t.addProperty("tradeUUID", Shop.empty(tradeUUID) ? java.util.UUID.randomUUID().toString() : tradeUUID);
        number(call, t, now);
        t.addProperty("tradeType", 3);
        t.addProperty("payStatus", 1);
        t.addProperty("tradeTime", now);
        t.addProperty("cashierName", Shop.s(call.account(), "userName"));
        t.addProperty("cashierId", Shop.n(call.account(), "id", 0));
        BigDecimal sales = BigDecimal.ZERO;
        BigDecimal cost = BigDecimal.ZERO;
        JsonArray lines = new JsonArray();
        for (JsonElement x : skuList.getAsJsonArray()) {
            JsonObject l = x.getAsJsonObject();
            JsonObject g = Shop.bySaleSkuId(call, Shop.s(l, "saleSkuId"));
            if (g == null) {
                throw new ApiException("商品不存在：" + Shop.s(l, "skuName", ""));
            }
            BigDecimal count = Shop.dec(l, "count");
            BigDecimal price = Shop.dec(Shop.s(l, "skuSalesCost", Shop.s(g, "salesPrice")));
            BigDecimal costPrice = Shop.dec(Shop.s(l, "skuCostPrice", Shop.s(g, "costPrice")));
            JsonObject line = new JsonObject();
            line.add("storeSkuId", g.get("storeSkuId"));
            line.addProperty("saleSkuId", Shop.s(l, "saleSkuId"));
            line.addProperty("skuCode", Shop.s(g, "skuCode"));
            line.addProperty("skuName", Shop.s(g, "skuName"));
            line.addProperty("barCode", Shop.s(l, "barCode", Shop.s(g, "barCode")));
            line.addProperty("count", count.negate());
            line.addProperty("primePrice", Shop.money(Shop.dec(Shop.s(l, "skuPrimeCost", Shop.s(g, "salesPrice")))));
            line.addProperty("salePrice", Shop.money(price));
            line.addProperty("paidPrice", Shop.money(price));
            line.addProperty("costPrice", Shop.money(costPrice));
            line.addProperty("isBulk", Shop.bulk(g) ? 1 : 0);
            line.addProperty("firstCategoryCode", Shop.s(g, "firstCategoryCode"));
            line.addProperty("standardName", Shop.s(g, "standardName"));
            line.addProperty("unit", Shop.s(g, "unit"));
            lines.add(line);
            sales = sales.add(price.multiply(count));
            cost = cost.add(costPrice.multiply(count));
            Shop.addStock(g, count.multiply(packageRate(g, Shop.s(l, "saleSkuId"))));
        }
        t.add("lines", lines);
        BigDecimal freePenny = BigDecimal.ZERO;
        BigDecimal paid = BigDecimal.ZERO;
        JsonArray methods = new JsonArray();
        JsonElement ml = d.get("payMethodList");
        if (ml != null && ml.isJsonArray()) {
            for (JsonElement x : ml.getAsJsonArray()) {
                JsonObject m = x.getAsJsonObject();
                int method = (int) Shop.n(m, "payMethod", 0);
                BigDecimal amount = Shop.dec(m, "payAmount");
                if (method == FREE_PENNY) {
                    freePenny = freePenny.add(amount);
                } else {
                    paid = paid.add(amount);
                }
                JsonObject pm = new JsonObject();
                pm.addProperty("payMethod", method);
                pm.addProperty("payAmount", Shop.money(amount.negate()));
                methods.add(pm);
            }
        } else {
            paid = sales;
        }
        t.add("payMethods", methods);
        t.addProperty("salesprice", Shop.money(sales.negate()));
        t.addProperty("promotions", "0.00");
        t.addProperty("memberDiscount", "0.00");
        t.addProperty("freePenny", Shop.money(freePenny.negate()));
        t.addProperty("pointDeductAmount", "0.00");
        t.addProperty("amount", Shop.money(paid.negate()));
        t.addProperty("costprice", Shop.money(cost.negate()));
        t.addProperty("profit", Shop.money(paid.subtract(cost).negate()));
        sales(call).insert(t);
        return null;
    }

    /** ReportReturnRequest (uuid = the sale's tradeUUID): refunds the whole sale once. */
    Object originRefund(Call call) {
        JsonObject sale = trade(call, call.str("uuid"));
        if (sale == null || Shop.n(sale, "tradeType", 1) != 1 || Shop.n(sale, "payStatus", 0) != 1) {
            throw new ApiException("原订单不存在");
        }
        if (sale.get("refunded").getAsBoolean()) {
            throw new ApiException("本单已完成退款，不可重复退款");
        }
        String refundUUID = call.str("refundUUID");
        if (!Shop.empty(refundUUID) && trade(call, refundUUID) != null) {
            return null;
        }
        long now = System.currentTimeMillis();
        JsonObject t = new JsonObject();
        t.addProperty("storeId", call.storeId());
        t.addProperty("tradeUUID", Shop.empty(refundUUID) ? java.util.UUID.randomUUID().toString() : refundUUID);
        number(call, t, now);
        t.addProperty("tradeType", 3);
        t.addProperty("payStatus", 1);
        t.addProperty("refundStatus", 1);
        t.addProperty("tradeTime", now);
        t.addProperty("cashierName", Shop.s(call.account(), "userName"));
        t.addProperty("cashierId", Shop.n(call.account(), "id", 0));
        t.add("memberId", sale.get("memberId"));
        t.addProperty("originalTradeSequenceId", Shop.s(sale, "tradeSequenceId"));
        t.addProperty("originalTradeUUID", Shop.s(sale, "tradeUUID"));
        JsonArray lines = new JsonArray();
        for (JsonElement x : sale.getAsJsonArray("lines")) {
            JsonObject l = x.getAsJsonObject().deepCopy();
            BigDecimal count = Shop.dec(l, "count");
            l.addProperty("count", count.negate());
            lines.add(l);
            JsonObject g = call.state().table("goods").get(l.get("storeSkuId"));
            if (g != null) {
                Shop.addStock(g, count.multiply(packageRate(g, Shop.s(l, "saleSkuId"))));
            }
        }
        t.add("lines", lines);
        JsonArray methods = new JsonArray();
        for (JsonElement x : sale.getAsJsonArray("payMethods")) {
            JsonObject pm = x.getAsJsonObject().deepCopy();
            pm.addProperty("payAmount", Shop.money(Shop.dec(pm, "payAmount").negate()));
            methods.add(pm);
        }
        t.add("payMethods", methods);
        for (String f : new String[]{"salesprice", "promotions", "memberDiscount", "freePenny", "pointDeductAmount", "amount", "costprice", "profit"}) {
            t.addProperty(f, Shop.money(Shop.dec(sale, f).negate()));
        }
        sales(call).insert(t);
        sale.addProperty("refunded", true);
        sale.addProperty("refundTradeSequenceId", Shop.s(t, "tradeSequenceId"));
        if (sale.has("memberId") && !sale.get("memberId").isJsonNull()) {
            JsonObject m = call.state().table("members").get(sale.get("memberId"));
            if (m != null) {
                m.addProperty("amount", Shop.money(Shop.dec(m, "amount").add(Shop.dec(sale, "pointDeductAmount"))));
                m.addProperty("point", Math.max(0, Shop.n(m, "point", 0) - Shop.dec(sale, "amount").longValue()));
            }
        }
        return null;
    }
}
