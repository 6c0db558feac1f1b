// Replacement server (stands in for the store app's back end): reports and analysis charts computed from recorded sales/refunds.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Flow report (statement sum, trade list, search by serial number, trade lines), goods-sales
 * report, and the business / goods / member analysis, all computed from the settled trades of
 * table "sales" (see CashierApi) and the members table. Analysis ranges: dateType 1 = yesterday,
 * 7 / 30 = the last 7 / 30 days up to yesterday, -1 = startDate..endDate; the "link relative"
 * figures compare with the period of the same length just before (a fraction, null when that was 0).
 */
public class ReportApi implements Api {

    @Override
    public void register(Routes r) {
        r.auth("/flashStore/statmentReport/getstatmentReportListStatis", this::statementSum);
        r.auth("/flashStore/cashierReport/getCashierReportList", this::cashierList);
        r.auth("/flashStore/cashierReport/getCashierReportByTradeSequenceId", this::bySequence);
        r.auth("/flashStore/cashierReport/getCashierReportDetail", this::detail);
        r.auth("/flashStore/skuReport/getSkuReportStatis", this::skuSum);
        r.auth("/flashStore/skuReport/getSkuReportList", this::skuList);
        r.auth("/flashStore/businessAnalysis/getStatistic", this::businessStatistic);
        r.auth("/flashStore/businessAnalysis/getLineChart", this::businessLine);
        r.auth("/flashStore/shopSkuAnalysis/getHistogram", this::histogram);
        r.auth("/flashStore/memberAnalysis/getLineChart", this::memberLine);
        r.auth("/flashStore/memberAnalysis/getStatistic", this::memberStatistic);
    }

    // ---- trades -----------------------------------------------------------------------------

    /** Settled trades (sales and refunds) of the store with start <= tradeTime <= end (null = open). */
    static List<JsonObject> trades(Call call, Long start, Long end) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : call.state().table("sales").findAll("storeId", call.storeId())) {
            long time = Shop.n(t, "tradeTime", 0);
            if (Shop.n(t, "payStatus", 0) == 1 && (start == null || time >= start) && (end == null || time <= end)) {
                out.add(t);
            }
        }
        return out;
    }

    private static Long optLong(Call call, String f) {
        String v = call.str(f);
        if (Shop.empty(v)) {
            return null;
        }
        try {
            return new BigDecimal(v).longValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Pay-mode filter: empty or "0" = all; else a trade matches when one of its methods is listed. */
    private static boolean payModeMatches(JsonObject t, List<String> modes) {
        if (modes.isEmpty() || modes.contains("0")) {
            return true;
        }
        for (JsonElement x : t.getAsJsonArray("payMethods")) {
            if (modes.contains(Shop.s(x.getAsJsonObject(), "payMethod"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean cashierMatches(JsonObject t, List<String> cashiers) {
        return cashiers.isEmpty() || cashiers.contains(Shop.s(t, "cashierName")) || cashiers.contains(Shop.s(t, "cashierId"));
    }

    private static List<JsonObject> filtered(Call call, String cashierField) {
        JsonObject d = call.data();
        List<String> modes = Shop.strings(d, "payModes");
        List<String> cashiers = Shop.strings(d, cashierField);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : trades(call, optLong(call, "startTime"), optLong(call, "endTime"))) {
            if (payModeMatches(t, modes) && cashierMatches(t, cashiers)) {
                out.add(t);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject t) -> Shop.n(t, "tradeTime", 0)).reversed());
        return out;
    }

    /** The ReportModel of a trade. */
    static JsonObject reportModel(JsonObject t) {
        JsonObject o = new JsonObject();
        boolean refund = Shop.n(t, "tradeType", 1) == 3;
        o.addProperty("amount", Shop.s(t, "amount"));
        o.addProperty("payStatus", Shop.n(t, "payStatus", 0));
        o.addProperty("cashierTradeId", Shop.s(t, "cashierTradeId"));
        o.addProperty("costprice", Shop.s(t, "costprice"));
        StringBuilder names = new StringBuilder();
        for (JsonElement x : t.getAsJsonArray("payMethods")) {
            int m = (int) Shop.n(x.getAsJsonObject(), "payMethod", 0);
            if (m != CashierApi.FREE_PENNY) {
                String name = CashierApi.payMethodName(m);
                if (names.indexOf(name) < 0) {
                    names.append(names.length() == 0 ? "" : "+").append(name);
                }
            }
        }
        o.addProperty("payMethodCN", names.toString());
        o.addProperty("primeCost", Shop.s(t, "costprice"));
        o.addProperty("profit", Shop.s(t, "profit"));
        o.addProperty("salesprice", Shop.s(t, "salesprice"));
        o.addProperty("tradeSequenceId", Shop.s(t, "tradeSequenceId"));
        o.addProperty("tradeTime", Shop.n(t, "tradeTime", 0));
        o.addProperty("tradeType", Shop.n(t, "tradeType", 1));
        o.addProperty("memberDiscount", Shop.dec(t, "memberDiscount").doubleValue());
        o.addProperty("freePenny", Shop.s(t, "freePenny"));
        o.addProperty("promotions", Shop.dec(t, "promotions").doubleValue());
        o.addProperty("originalTradeSequenceId", Shop.s(t, "originalTradeSequenceId"));
        o.addProperty("uuid", Shop.s(t, "tradeUUID"));
        o.addProperty("pointDeductAmount", Shop.s(t, "pointDeductAmount"));
        if (refund) {
            o.add("ifRefundStatus", JsonNull.INSTANCE);
            o.addProperty("refundStatus", 1);
        } else {
            boolean refunded = t.has("refunded") && t.get("refunded").getAsBoolean();
            o.addProperty("ifRefundStatus", refunded ? "0" : "1");
            o.addProperty("refundStatus", refunded ? 1 : -1);
        }
        return o;
    }

    Object statementSum(Call call) {
        List<JsonObject> rows = filtered(call, "cashiers");
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal profit = BigDecimal.ZERO;
        BigDecimal member = BigDecimal.ZERO;
        BigDecimal point = BigDecimal.ZERO;
        BigDecimal penny = BigDecimal.ZERO;
        BigDecimal promotions = BigDecimal.ZERO;
        int count = 0;
        for (JsonObject t : rows) {
            if (Shop.n(t, "tradeType", 1) == 1) {
                count++;
            }
            total = total.add(Shop.dec(t, "amount"));
            profit = profit.add(Shop.dec(t, "profit"));
            member = member.add(Shop.dec(t, "memberDiscount"));
            point = point.add(Shop.dec(t, "pointDeductAmount"));
            penny = penny.add(Shop.dec(t, "freePenny"));
            promotions = promotions.add(Shop.dec(t, "promotions"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalCount", String.valueOf(count));
        o.addProperty("totalSales", Shop.money(total));
        o.addProperty("totalProfit", Shop.money(profit));
        o.addProperty("avgSales", Shop.money(count == 0 ? BigDecimal.ZERO : total.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP)));
        Long start = optLong(call, "startTime");
        o.addProperty("dateStr", new SimpleDateFormat("yyyy-MM-dd").format(new Date(start == null ? System.currentTimeMillis() : start)));
        o.addProperty("totalMemberDiscount", Shop.dbl(member));
        o.addProperty("totalPointDeductAmount", Shop.money(point));
        o.addProperty("totalFreePenny", Shop.dbl(penny));
        o.addProperty("totalPromotions", Shop.dbl(promotions));
        return o;
    }

    Object cashierList(Call call) {
        JsonArray out = new JsonArray();
        for (JsonObject t : Shop.page(filtered(call, "cashierId"), call.num("start", 0), call.num("length", 20))) {
            out.add(reportModel(t));
        }
        return out;
    }

    /** tradeSequenceId as the app sends it ("D" + typed digits): trades whose number holds the digits. */
    Object bySequence(Call call) {
        String key = call.str("tradeSequenceId");
        JsonArray out = new JsonArray();
        if (Shop.empty(key)) {
            return out;
        }
        String digits = key.startsWith("D") ? key.substring(1) : key;
        List<JsonObject> rows = trades(call, null, null);
        rows.sort(Comparator.comparingLong((JsonObject t) -> Shop.n(t, "tradeTime", 0)).reversed());
        for (JsonObject t : rows) {
            String seq = Shop.s(t, "tradeSequenceId", "");
            if (seq.equals(key) || (!digits.isEmpty() && seq.contains(digits))) {
                out.add(reportModel(t));
            }
        }
        return out;
    }

    /** cashierTradeId: the trade's lines (ReportDetailsItemModel). */
    Object detail(Call call) {
        String id = call.str("cashierTradeId");
        JsonObject t = null;
        for (JsonObject x : call.state().table("sales").findAll("cashierTradeId", id)) {
            if (Table.matches(x, "storeId", call.storeId())) {
                t = x;
            }
        }
        if (t == null) {
            throw new ApiException("订单不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement x : t.getAsJsonArray("lines")) {
            JsonObject l = x.getAsJsonObject();
            BigDecimal count = Shop.dec(l, "count");
            boolean bulk = Shop.n(l, "isBulk", 0) == 1;
            BigDecimal cost = Shop.dec(l, "costPrice").multiply(count);
            BigDecimal paid = Shop.dec(l, "paidPrice").multiply(count);
            JsonObject o = new JsonObject();
            o.addProperty("barCode", Shop.s(l, "barCode"));
            o.addProperty("skuName", Shop.s(l, "skuName"));
            o.addProperty("costprice", Shop.s(l, "costPrice"));
            o.addProperty("saleprice", Shop.s(l, "paidPrice"));
            o.addProperty("count", (bulk ? count.multiply(BigDecimal.valueOf(1000)) : count).stripTrailingZeros().toPlainString());
            o.addProperty("ifExtraGift", false);
            o.addProperty("isBulk", bulk ? "1" : "0");
            o.addProperty("primeCost", Shop.money(cost));
            o.addProperty("profit", Shop.money(paid.subtract(cost)));
            out.add(o);
        }
        return out;
    }

    // ---- goods-sales report -----------------------------------------------------------------

    /** Per goods: sold count, refunded count, sales, costs, profit (SaleSumRequest / SaleListRequest filters). */
    private static List<JsonObject> skuRows(Call call) {
        JsonObject d = call.data();
        String key = call.str("skuKey");
        String status = call.str("skuStatus");
        List<String> cats = Shop.strings(d, "categoryCodes");
        Map<String, JsonObject> byGoods = new LinkedHashMap<>();
        for (JsonObject t : trades(call, optLong(call, "startTime"), optLong(call, "endTime"))) {
            for (JsonElement x : t.getAsJsonArray("lines")) {
                JsonObject l = x.getAsJsonObject();
                String id = Shop.s(l, "storeSkuId");
                JsonObject g = call.state().table("goods").get(id);
                if (g == null) {
                    continue;
                }
                if (!Shop.matchesKey(g, key) || (!cats.isEmpty() && !cats.contains(Shop.s(g, "firstCategoryCode")))) {
                    continue;
                }
                if (!Shop.empty(status) && !"-1".equals(status)
                        && ("1".equals(status) != (Shop.n(g, "skuStatus", 1) == 1))) {
                    continue;
                }
                JsonObject a = byGoods.get(id);
                if (a == null) {
                    a = new JsonObject();
                    a.addProperty("storeSkuId", id);
                    a.addProperty("skuName", Shop.s(g, "skuName"));
                    a.addProperty("barCode", Shop.s(g, "barCode"));
                    a.addProperty("skuCode", Shop.s(g, "skuCode"));
                    a.addProperty("isBulk", Shop.bulk(g) ? "1" : "0");
                    a.addProperty("sold", BigDecimal.ZERO);
                    a.addProperty("back", BigDecimal.ZERO);
                    a.addProperty("sales", BigDecimal.ZERO);
                    a.addProperty("costs", BigDecimal.ZERO);
                    byGoods.put(id, a);
                }
                BigDecimal count = Shop.dec(l, "count");
                if (count.signum() >= 0) {
                    a.addProperty("sold", Shop.dec(a, "sold").add(count));
                } else {
                    a.addProperty("back", Shop.dec(a, "back").add(count.negate()));
                }
                a.addProperty("sales", Shop.dec(a, "sales").add(Shop.dec(l, "paidPrice").multiply(count)));
                a.addProperty("costs", Shop.dec(a, "costs").add(Shop.dec(l, "costPrice").multiply(count)));
            }
        }
        List<JsonObject> out = new ArrayList<>(byGoods.values());
        out.sort(Comparator.comparing((JsonObject a) -> Shop.dec(a, "sales")).reversed());
        return out;
    }

    Object skuSum(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("totalCount", String.valueOf(skuRows(call).size()));
        return o;
    }

    Object skuList(Call call) {
        JsonArray out = new JsonArray();
        for (JsonObject a : Shop.page(skuRows(call), call.num("start", 0), call.num("length", 20))) {
            boolean bulk = "1".equals(Shop.s(a, "isBulk"));
            BigDecimal k = bulk ? BigDecimal.valueOf(1000) : BigDecimal.ONE;
            BigDecimal sales = Shop.dec(a, "sales");
            BigDecimal costs = Shop.dec(a, "costs");
            BigDecimal profit = sales.subtract(costs);
            JsonObject o = new JsonObject();
            o.addProperty("skuName", Shop.s(a, "skuName"));
            o.addProperty("barCode", Shop.s(a, "barCode"));
            o.addProperty("skuCode", Shop.s(a, "skuCode"));
            o.addProperty("isBulk", Shop.s(a, "isBulk"));
            o.addProperty("saleNum", Shop.dec(a, "sold").multiply(k).stripTrailingZeros().toPlainString());
            o.addProperty("backNum", Shop.dec(a, "back").multiply(k).stripTrailingZeros().toPlainString());
            o.addProperty("totalSales", Shop.money(sales));
            o.addProperty("totalCosts", Shop.money(costs));
            o.addProperty("totalProfit", Shop.money(profit));
            o.addProperty("grossProfitRate", sales.signum() == 0 ? "0.00"
                    : Shop.money(profit.multiply(BigDecimal.valueOf(100)).divide(sales, 2, RoundingMode.HALF_UP)));
            out.add(o);
        }
        return out;
    }

    // ---- analysis ---------------------------------------------------------------------------

    /** [start, end] of the request's range (dateType 1 / 7 / 30 / -1). */
    static long[] range(Call call) {
        long dateType = call.num("dateType", 1);
        long today = Shop.dayStart(System.currentTimeMillis());
        long start;
        long end;
        if (dateType == -1) {
            start = Shop.dayStart(call.num("startDate", today));
            end = Shop.addDays(Shop.dayStart(call.num("endDate", today)), 1) - 1;
        } else if (dateType == 7 || dateType == 30) {
            start = Shop.addDays(today, -(int) dateType);
            end = today - 1;
        } else {
            start = Shop.addDays(today, -1);
            end = today - 1;
        }
        if (end < start) {
            long x = start;
            start = end;
            end = x;
        }
        return new long[]{start, end};
    }

    static long[] before(long[] r) {
        long days = Math.max(1, Math.round((r[1] + 1 - r[0]) / 86400000.0));
        return new long[]{Shop.addDays(r[0], -(int) days), r[0] - 1};
    }

    static Double link(double cur, double prev) {
        if (prev == 0) {
            return null;
        }
        return BigDecimal.valueOf((cur - prev) / prev).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }

    /** [sales, orders, profit] of the store's trades in the range. */
    static double[] business(Call call, long[] r) {
        double sales = 0;
        double orders = 0;
        double profit = 0;
        for (JsonObject t : trades(call, r[0], r[1])) {
            sales += Shop.dec(t, "amount").doubleValue();
            profit += Shop.dec(t, "profit").doubleValue();
            if (Shop.n(t, "tradeType", 1) == 1) {
                orders++;
            }
        }
        return new double[]{sales, orders, profit};
    }

    static double round(double v, int scale) {
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** 1 sales, 2 profit, 3 profit rate (fraction), 4 per-order, 5 orders. */
    static double businessValue(double[] b, int type) {
        switch (type) {
            case 2: return round(b[2], 2);
            case 3: return b[0] == 0 ? 0 : round(b[2] / b[0], 4);
            case 4: return b[1] == 0 ? 0 : round(b[0] / b[1], 2);
            case 5: return b[1];
            default: return round(b[0], 2);
        }
    }

    Object businessStatistic(Call call) {
        long[] r = range(call);
        double[] cur = business(call, r);
        double[] prev = business(call, before(r));
        JsonObject o = new JsonObject();
        String[] names = {"salesAmount", "profit", "profitRate", "pct", "orderCount"};
        for (int i = 0; i < names.length; i++) {
            double c = businessValue(cur, i + 1);
            o.addProperty(names[i], c);
            o.addProperty(names[i] + "LinkRelative", link(c, businessValue(prev, i + 1)));
        }
        return o;
    }

    /** Each day's start in the range. */
    static List<long[]> days(long[] r) {
        List<long[]> out = new ArrayList<>();
        for (long d = Shop.dayStart(r[0]); d <= r[1]; d = Shop.addDays(d, 1)) {
            out.add(new long[]{d, Shop.addDays(d, 1) - 1});
        }
        return out;
    }

    Object businessLine(Call call) {
        int type = (int) call.num("statisticType", 1);
        JsonArray out = new JsonArray();
        for (long[] day : days(range(call))) {
            JsonObject o = new JsonObject();
            o.addProperty("date", day[0]);
            o.addProperty("statistic", businessValue(business(call, day), type));
            o.add("dataType", JsonNull.INSTANCE);
            out.add(o);
        }
        return out;
    }

    /** Per category: [sales, profit, count] in the range. */
    private static Map<String, double[]> byCategory(Call call, long[] r) {
        Map<String, double[]> out = new LinkedHashMap<>();
        for (JsonObject c : call.state().table("categories").all()) {
            out.put(Shop.s(c, "categoryCode"), new double[3]);
        }
        for (JsonObject t : trades(call, r[0], r[1])) {
            for (JsonElement x : t.getAsJsonArray("lines")) {
                JsonObject l = x.getAsJsonObject();
                String code = Shop.s(l, "firstCategoryCode", "");
                double[] a = out.computeIfAbsent(code, k -> new double[3]);
                double count = Shop.dec(l, "count").doubleValue();
                double paid = Shop.dec(l, "paidPrice").doubleValue() * count;
                a[0] += paid;
                a[1] += paid - Shop.dec(l, "costPrice").doubleValue() * count;
                a[2] += count;
            }
        }
        return out;
    }

    /** 1 sales, 2 profit, 3 count sold, 4 profit rate. */
    private static double categoryValue(double[] a, int type) {
        switch (type) {
            case 2: return round(a[1], 2);
            case 3: return round(a[2], 3);
            case 4: return a[0] == 0 ? 0 : round(a[1] / a[0], 4);
            default: return round(a[0], 2);
        }
    }

    Object histogram(Call call) {
        int type = (int) call.num("statisticType", 1);
        long[] r = range(call);
        Map<String, double[]> cur = byCategory(call, r);
        Map<String, double[]> prev = byCategory(call, before(r));
        double total = 0;
        for (double[] a : cur.values()) {
            total += type == 4 ? 0 : categoryValue(a, type);
        }
        List<JsonObject> rows = new ArrayList<>();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(r[0]));
        for (Map.Entry<String, double[]> e : cur.entrySet()) {
            double v = categoryValue(e.getValue(), type);
            double p = prev.containsKey(e.getKey()) ? categoryValue(prev.get(e.getKey()), type) : 0;
            JsonObject o = new JsonObject();
            o.addProperty("categoryCode", e.getKey());
            o.addProperty("categoryName", Shop.categoryName(call, e.getKey()));
            o.addProperty("date", date);
            Double l = link(v, p);
            o.addProperty("linkRelative", l == null ? null : String.valueOf(l));
            o.addProperty("proportion", type == 4 ? null : String.valueOf(total == 0 ? 0 : round(v / total, 4)));
            o.addProperty("statistic", v);
            rows.add(o);
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> o.get("statistic").getAsDouble()).reversed());
        return Shop.array(rows);
    }

    // ---- members ----------------------------------------------------------------------------

    /** [active, new, member sales, member orders, total] of the store's members in the range. */
    static double[] members(Call call, long[] r) {
        List<JsonObject> all = call.state().table("members").findAll("storeId", call.storeId());
        double newMembers = 0;
        double total = 0;
        for (JsonObject m : all) {
            long created = Shop.n(m, "createTime", 0);
            if (created <= r[1]) {
                total++;
            }
            if (created >= r[0] && created <= r[1]) {
                newMembers++;
            }
        }
        java.util.Set<String> active = new java.util.HashSet<>();
        double sales = 0;
        double orders = 0;
        for (JsonObject t : trades(call, r[0], r[1])) {
            String id = Shop.s(t, "memberId");
            if (!Shop.empty(id)) {
                sales += Shop.dec(t, "amount").doubleValue();
                if (Shop.n(t, "tradeType", 1) == 1) {
                    active.add(id);
                    orders++;
                }
            }
        }
        return new double[]{active.size(), newMembers, sales, orders, total};
    }

    /** 1 active, 2 new, 3 per order, 4 sales. */
    static double memberValue(double[] m, int type) {
        switch (type) {
            case 2: return m[1];
            case 3: return m[3] == 0 ? 0 : round(m[2] / m[3], 2);
            case 4: return round(m[2], 2);
            default: return m[0];
        }
    }

    Object memberStatistic(Call call) {
        long[] r = range(call);
        double[] cur = members(call, r);
        double[] prev = members(call, before(r));
        JsonObject o = new JsonObject();
        o.addProperty("totalMember", cur[4]);
        String[] names = {"activeMember", "newMember", "pct", "salesAmount"};
        for (int i = 0; i < names.length; i++) {
            double c = memberValue(cur, i + 1);
            o.addProperty(names[i], c);
            o.addProperty(names[i] + "LinkRelative", link(c, memberValue(prev, i + 1)));
        }
        return o;
    }

    Object memberLine(Call call) {
        int type = (int) call.num("statisticType", 1);
        JsonArray out = new JsonArray();
        for (long[] day : days(range(call))) {
            JsonObject o = new JsonObject();
            o.addProperty("date", day[0]);
            o.addProperty("statistic", memberValue(members(call, day), type));
            o.add("dataType", JsonNull.INSTANCE);
            out.add(o);
        }
        return out;
    }
}
