// Replacement server (stands in for the store app's back end): group-buying admin host (shandian, purchaseApp, store4sd).
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The group-buying host (signed calls, token failures answer 210). Orders ("tgOrders", id
 * orderId) of the logged-in store: 19 to pick, 13 picked and waiting for pick-up, 20 picked up,
 * 14-18 closed (the close reason, e.g. 17 whole order out of stock), 7 refused; items: skuActivityId, skuName, skuCode, num,
 * salePrice, costPrice, image, pickNum. Manifests ("tgManifests", id storeOrderId): deliveries
 * to the store, status 1 pushed (waiting for receipt) / 3 received. Store info: "tgStores".
 * Day figures are computed from the orders (commission: settings.tgCommissionRate, default 0.1).
 */
public class TuangouApi implements Api {
    static final int TO_PICK = 19;
    static final int PICKED = 13;
    static final int TAKEN = 20;
    static final int CLOSED = 17;
    static final int REFUSED = 7;

    @Override
    public void register(Routes r) {
        r.auth("/admin/shandian/getPurchaseList", this::orderList);
        r.auth("/admin/shandian/getPurchaseOrderList", this::search);
        r.auth("/admin/shandian/getPurchaseOrderCount", this::counts);
        r.auth("/admin/shandian/getOrderCount", this::counts);
        r.auth("/admin/shandian/getPurchaseOrderDetail", this::detail);
        r.auth("/admin/shandian/finishPickSku", this::finishPick);
        r.auth("/admin/shandian/updateOrderStatus", this::updateStatus);
        r.auth("/admin/shandian/cancelOrder", this::cancel);
        r.auth("/admin/shandian/sms", this::sms);
        r.auth("/admin/shandian/getDayOrderDetail", this::dayFigures);
        r.auth("/admin/purchaseApp/getStoreOrderList", this::manifests);
        r.auth("/admin/purchaseApp/getStoreOrderDetail", this::manifestDetail);
        r.auth("/admin/purchaseApp/receivingGoods", this::receive);
        r.auth("/admin4sd/store4sd/getStore", this::storeInfo);
        r.auth("/admin4sd/store4sd/editStore", this::editStore);
        r.upload("/admin4sd/store4sd/uploadImage", this::uploadImage);
    }

    private static String time(long t) {
        return t <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    /**
     * Seed rows may give "minutesAgo" instead of fixed times: on first use it becomes createTime
     * (and pushTime) that many minutes before now, so "today" figures have data.
     */
    static void settleTimes(Table t) {
        long now = System.currentTimeMillis();
        for (JsonObject o : t.all()) {
            if (Shop.has(o, "minutesAgo")) {
                long at = now - Shop.n(o, "minutesAgo", 0) * 60000L;
                o.remove("minutesAgo");
                o.addProperty("createTime", at);
                if (t.name().equals("tgManifests")) {
                    o.addProperty("pushTime", at + 600000L);
                }
            }
        }
    }

    static List<JsonObject> orders(Call call) {
        settleTimes(call.state().table("tgOrders"));
        List<JsonObject> rows = call.state().table("tgOrders").findAll("storeId", call.storeId());
        rows.sort(Comparator.comparingLong((JsonObject o) -> Shop.n(o, "createTime", 0)).reversed());
        return rows;
    }

    static JsonObject order(Call call) {
        settleTimes(call.state().table("tgOrders"));
        JsonObject o = call.state().table("tgOrders").get(call.num("orderId", 0));
        if (o == null || !Table.matches(o, "storeId", call.storeId())) {
            throw new ApiException("订单不存在");
        }
        return o;
    }

    private static JsonObject listRow(JsonObject o) {
        JsonObject r = new JsonObject();
        r.add("orderStatus", o.get("orderStatus"));
        r.add("orderId", o.get("orderId"));
        r.add("deliveryCode", o.get("deliveryCode"));
        r.add("consigneeName", o.get("consigneeName"));
        r.add("consigneePhone", o.get("consigneePhone"));
        r.addProperty("createTime", String.valueOf(Shop.n(o, "createTime", 0)));
        r.addProperty("createTimeStr", time(Shop.n(o, "createTime", 0)));
        r.addProperty("closeTimeStr", time(Shop.n(o, "closeTime", 0)));
        r.addProperty("finishTimeStr", time(Shop.n(o, "finishTime", 0)));
        JsonArray skus = new JsonArray();
        for (JsonElement x : o.getAsJsonArray("items")) {
            JsonObject i = x.getAsJsonObject();
            JsonObject s = new JsonObject();
            s.add("skuName", i.get("skuName"));
            s.add("num", i.get("num"));
            s.add("skuActivityId", i.get("skuActivityId"));
            s.addProperty("salePrice", Shop.dec(i, "salePrice").doubleValue());
            s.addProperty("sum", Shop.dbl(Shop.dec(i, "salePrice").multiply(BigDecimal.valueOf(Shop.n(i, "num", 0)))));
            s.addProperty("pickNum", Shop.n(i, "pickNum", 0));
            skus.add(s);
        }
        r.add("skuList", skus);
        return r;
    }

    /** TGOrderListRequest: orderStatus null = all; paged by start/length. */
    Object orderList(Call call) {
        String status = call.str("orderStatus");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders(call)) {
            if (Shop.empty(status) || Table.matches(o, "orderStatus", status)) {
                rows.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : Shop.page(rows, call.num("start", 0), call.num("length", 30))) {
            list.add(listRow(o));
        }
        JsonObject out = new JsonObject();
        out.add("orderList", list);
        return out;
    }

    /** TGSearchOrderRequest: orders whose delivery code (or phone) holds the text. */
    Object search(Call call) {
        String code = call.str("deliveryCode");
        List<JsonObject> rows = new ArrayList<>();
        if (!Shop.empty(code)) {
            for (JsonObject o : orders(call)) {
                if (Shop.contains(Shop.s(o, "deliveryCode"), code.trim()) || code.trim().equals(Shop.s(o, "consigneePhone"))) {
                    rows.add(o);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : Shop.page(rows, call.num("start", 0), call.num("length", 30))) {
            list.add(listRow(o));
        }
        return list;
    }

    Object counts(Call call) {
        int pick = 0;
        int picked = 0;
        for (JsonObject o : orders(call)) {
            long s = Shop.n(o, "orderStatus", 0);
            pick += s == TO_PICK ? 1 : 0;
            picked += s == PICKED ? 1 : 0;
        }
        JsonObject r = new JsonObject();
        r.addProperty("payNum", pick);
        r.addProperty("deliveryNum", picked);
        return r;
    }

    Object detail(Call call) {
        JsonObject o = order(call);
        JsonObject r = new JsonObject();
        r.add("orderId", o.get("orderId"));
        r.add("orderCode", o.get("orderCode"));
        r.addProperty("createTime", String.valueOf(Shop.n(o, "createTime", 0)));
        r.addProperty("createTimeStr", time(Shop.n(o, "createTime", 0)));
        r.add("memberName", o.get("memberName"));
        r.add("nickName", o.get("nickName"));
        r.add("consigneeName", o.get("consigneeName"));
        r.add("consigneePhone", o.get("consigneePhone"));
        r.add("deliveryCode", o.get("deliveryCode"));
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal real = BigDecimal.ZERO;
        JsonArray items = new JsonArray();
        for (JsonElement x : o.getAsJsonArray("items")) {
            JsonObject i = x.getAsJsonObject();
            BigDecimal price = Shop.dec(i, "salePrice");
            long num = Shop.n(i, "num", 0);
            long pick = Shop.n(i, "pickNum", 0);
            sum = sum.add(price.multiply(BigDecimal.valueOf(num)));
            real = real.add(price.multiply(BigDecimal.valueOf(Shop.n(o, "orderStatus", 0) == TO_PICK ? num : pick)));
            JsonObject d = new JsonObject();
            d.add("skuName", i.get("skuName"));
            d.add("num", i.get("num"));
            d.add("skuActivityId", i.get("skuActivityId"));
            d.addProperty("salePrice", price.doubleValue());
            d.addProperty("sum", Shop.dbl(price.multiply(BigDecimal.valueOf(num))));
            d.add("image", i.get("image"));
            d.addProperty("isOverNum", false);
            d.addProperty("pickNum", pick);
            d.add("skuCode", i.get("skuCode"));
            items.add(d);
        }
        r.addProperty("sumPrice", Shop.money(sum));
        r.addProperty("realPrice", Shop.money(real));
        r.add("skuList", items);
        r.add("orderStatus", o.get("orderStatus"));
        return r;
    }

    private static void expect(JsonObject o, int status) {
        if (Shop.n(o, "orderStatus", -1) != status) {
            throw new ApiException("订单状态已变更，请刷新");
        }
    }

    /** TGPickOrderRequest: the picked counts (none above the ordered), order goes to 13. */
    Object finishPick(Call call) {
        JsonObject o = order(call);
        expect(o, TO_PICK);
        JsonElement list = call.data().get("skuList");
        long total = 0;
        for (JsonElement x : o.getAsJsonArray("items")) {
            JsonObject i = x.getAsJsonObject();
            // the app lists only the items picked short; the others are picked in full
            long pick = Shop.n(i, "num", 0);
            if (list != null && list.isJsonArray()) {
                for (JsonElement y : list.getAsJsonArray()) {
                    if (Table.matches(y.getAsJsonObject(), "skuActivityId", i.get("skuActivityId"))) {
                        pick = Shop.n(y.getAsJsonObject(), "pickNum", 0);
                    }
                }
            }
            if (pick < 0 || pick > Shop.n(i, "num", 0)) {
                throw new ApiException("商品拣货数量不能大于预定数量");
            }
            total += pick;
        }
        if (total == 0) {
            throw new ApiException("所有商品的拣货数量为0，不能完成拣货");
        }
        for (JsonElement x : o.getAsJsonArray("items")) {
            JsonObject i = x.getAsJsonObject();
            long pick = Shop.n(i, "num", 0);
            if (list != null && list.isJsonArray()) {
                for (JsonElement y : list.getAsJsonArray()) {
                    if (Table.matches(y.getAsJsonObject(), "skuActivityId", i.get("skuActivityId"))) {
                        pick = Shop.n(y.getAsJsonObject(), "pickNum", 0);
                    }
                }
            }
            i.addProperty("pickNum", pick);
        }
        o.addProperty("orderStatus", PICKED);
        o.addProperty("pickTime", System.currentTimeMillis());
        return null;
    }

    /** TGUpdataOrderStatusRequest: 20 picked up (from 13), 7 refused (from 13). */
    Object updateStatus(Call call) {
        JsonObject o = order(call);
        long to = call.num("orderStatus", 0);
        if (to != TAKEN && to != REFUSED && to != PICKED) {
            throw new ApiException("不支持的订单状态");
        }
        expect(o, to == PICKED ? TO_PICK : PICKED);
        o.addProperty("orderStatus", to);
        o.addProperty("finishTime", System.currentTimeMillis());
        return null;
    }

    /** TGCancelOrderRequest: closes an order still to pick; its status becomes the close reason (17 out of stock). */
    Object cancel(Call call) {
        JsonObject o = order(call);
        expect(o, TO_PICK);
        long way = call.num("closeWay", CLOSED);
        o.addProperty("orderStatus", way >= 14 && way <= 18 ? way : CLOSED);
        o.addProperty("closeWay", way);
        o.addProperty("closeTime", System.currentTimeMillis());
        return null;
    }

    /** TGSmsRequest: records the pick-up reminder sent to the buyer. */
    Object sms(Call call) {
        JsonObject o = order(call);
        expect(o, PICKED);
        JsonObject s = new JsonObject();
        s.add("orderId", o.get("orderId"));
        s.add("phone", o.get("consigneePhone"));
        s.addProperty("memberName", call.str("memberName"));
        s.addProperty("time", System.currentTimeMillis());
        call.state().table("tgSms").insert(s);
        return Reply.of("", "提醒成功");
    }

    /** Today's and this month's orders, sales, profit and commission (closed orders left out). */
    Object dayFigures(Call call) {
        long now = System.currentTimeMillis();
        long today = Shop.dayStart(now);
        long month = Shop.monthStart(now);
        BigDecimal rate = call.state().settings().has("tgCommissionRate")
                ? call.state().settings().get("tgCommissionRate").getAsBigDecimal() : new BigDecimal("0.1");
        int dayCount = 0;
        int monthCount = 0;
        BigDecimal[] day = {BigDecimal.ZERO, BigDecimal.ZERO};
        BigDecimal[] mon = {BigDecimal.ZERO, BigDecimal.ZERO};
        for (JsonObject o : orders(call)) {
            long s = Shop.n(o, "orderStatus", 0);
            long t = Shop.n(o, "createTime", 0);
            if ((s >= 14 && s <= 18) || s == 0 || t < month) {
                continue;
            }
            BigDecimal sales = BigDecimal.ZERO;
            BigDecimal cost = BigDecimal.ZERO;
            for (JsonElement x : o.getAsJsonArray("items")) {
                JsonObject i = x.getAsJsonObject();
                BigDecimal n = BigDecimal.valueOf(s == TO_PICK ? Shop.n(i, "num", 0) : Shop.n(i, "pickNum", 0));
                sales = sales.add(Shop.dec(i, "salePrice").multiply(n));
                cost = cost.add(Shop.dec(i, "costPrice").multiply(n));
            }
            monthCount++;
            mon[0] = mon[0].add(sales);
            mon[1] = mon[1].add(sales.subtract(cost));
            if (t >= today) {
                dayCount++;
                day[0] = day[0].add(sales);
                day[1] = day[1].add(sales.subtract(cost));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("todayOrderSum", String.valueOf(dayCount));
        r.addProperty("todaySumPrice", Shop.dbl(day[0]));
        r.addProperty("todayProfitSum", Shop.dbl(day[1]));
        r.addProperty("todayCommission", Shop.dbl(day[0].multiply(rate).setScale(2, RoundingMode.HALF_UP)));
        r.addProperty("monthOrderSum", String.valueOf(monthCount));
        r.addProperty("monthSumPrice", Shop.dbl(mon[0]));
        r.addProperty("monthProfitSum", Shop.dbl(mon[1]));
        r.addProperty("monthCommission", Shop.dbl(mon[0].multiply(rate).setScale(2, RoundingMode.HALF_UP)));
        r.addProperty("remark", "提成按销售额的" + rate.multiply(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString() + "%计算");
        return r;
    }

    // ---- manifests --------------------------------------------------------------------------

    static JsonObject manifest(Call call, long id) {
        settleTimes(call.state().table("tgManifests"));
        JsonObject m = call.state().table("tgManifests").get(id);
        if (m == null || !Table.matches(m, "storeId", call.storeId())) {
            throw new ApiException("清单不存在");
        }
        return m;
    }

    /** [kinds, pieces, kinds received, pieces received]. */
    private static long[] manifestTotals(JsonObject m) {
        long kinds = 0;
        long pieces = 0;
        long kindsIn = 0;
        long piecesIn = 0;
        for (JsonElement x : m.getAsJsonArray("skus")) {
            JsonObject s = x.getAsJsonObject();
            kinds++;
            pieces += Shop.n(s, "skuNum", 0);
            long in = Shop.n(s, "skuNumStore", 0);
            piecesIn += in;
            kindsIn += in > 0 ? 1 : 0;
        }
        return new long[]{kinds, pieces, kindsIn, piecesIn};
    }

    Object manifests(Call call) {
        String status = call.str("status");
        settleTimes(call.state().table("tgManifests"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : call.state().table("tgManifests").findAll("storeId", call.storeId())) {
            if (Shop.empty(status) || Table.matches(m, "status", status)) {
                rows.add(m);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject m) -> Shop.n(m, "pushTime", 0)).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject m : Shop.page(rows, call.num("start", 0), call.num("length", 30))) {
            long[] t = manifestTotals(m);
            JsonObject r = new JsonObject();
            r.add("storeOrderId", m.get("storeOrderId"));
            r.addProperty("count", (int) t[0]);
            JsonArray pics = new JsonArray();
            for (JsonElement x : m.getAsJsonArray("skus")) {
                JsonElement p = x.getAsJsonObject().get("picUrl");
                if (p != null && p.isJsonArray() && p.getAsJsonArray().size() > 0 && pics.size() < 3) {
                    pics.add(p.getAsJsonArray().get(0));
                }
            }
            r.add("pic", pics);
            r.addProperty("createTimeStr", time(Shop.n(m, "createTime", 0)));
            r.addProperty("storeName", Shop.s(call.store(), "shopName"));
            r.addProperty("skuNum", (int) t[1]);
            r.add("status", m.get("status"));
            r.addProperty("countStore", (int) t[2]);
            r.addProperty("skuNumStore", (int) t[3]);
            r.addProperty("pushTimeStr", time(Shop.n(m, "pushTime", 0)));
            list.add(r);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    Object manifestDetail(Call call) {
        JsonObject m = manifest(call, call.num("storeOrderId", 0));
        JsonArray skus = new JsonArray();
        for (JsonElement x : m.getAsJsonArray("skus")) {
            JsonObject s = x.getAsJsonObject().deepCopy();
            if (Shop.n(m, "status", 1) == 1 && !Shop.has(s, "skuNumStore")) {
                s.addProperty("skuNumStore", Shop.n(s, "skuNum", 0));
            }
            skus.add(s);
        }
        // a manifest waiting for receipt: the received counts proposed are the delivered ones
        JsonObject proposed = new JsonObject();
        proposed.add("skus", skus);
        long[] t = manifestTotals(proposed);
        JsonObject r = new JsonObject();
        r.add("storeOrderId", m.get("storeOrderId"));
        r.addProperty("count", (int) t[0]);
        r.addProperty("createTimeStr", time(Shop.n(m, "createTime", 0)));
        r.addProperty("storeName", Shop.s(call.store(), "shopName"));
        r.addProperty("skuNum", t[1]);
        r.add("status", m.get("status"));
        r.addProperty("countStore", t[2]);
        r.addProperty("skuNumStore", t[3]);
        r.addProperty("pushTimeStr", time(Shop.n(m, "pushTime", 0)));
        r.addProperty("finishTimeStr", time(Shop.n(m, "finishTime", 0)));
        r.add("skuActivities", skus);
        return r;
    }

    /** TGRecevingRequest: the received counts (none above the delivered); manifest completes. */
    Object receive(Call call) {
        JsonObject m = manifest(call, call.num("storeOrderId", 0));
        if (Shop.n(m, "status", 0) != 1) {
            throw new ApiException("该清单已验收");
        }
        JsonElement list = call.data().get("skuActivities");
        for (JsonElement x : m.getAsJsonArray("skus")) {
            JsonObject s = x.getAsJsonObject();
            long in = Shop.n(s, "skuNum", 0);
            if (list != null && list.isJsonArray()) {
                for (JsonElement y : list.getAsJsonArray()) {
                    JsonObject a = y.getAsJsonObject();
                    if (Table.matches(a, "skuActivityId", s.get("skuActivityId"))) {
                        in = Shop.n(a, "skuNumStore", Shop.n(a, "deliverNum", in));
                    }
                }
            }
            if (in < 0 || in > Shop.n(s, "skuNum", 0)) {
                throw new ApiException("实收数量不能大于发货数量：" + Shop.s(s, "skuName"));
            }
            s.addProperty("received", in);
        }
        for (JsonElement x : m.getAsJsonArray("skus")) {
            JsonObject s = x.getAsJsonObject();
            s.addProperty("skuNumStore", Shop.n(s, "received", 0));
            s.remove("received");
        }
        m.addProperty("status", 3);
        m.addProperty("finishTime", System.currentTimeMillis());
        return Reply.of("", "验收成功");
    }

    // ---- store info -------------------------------------------------------------------------

    private static final String[] STORE_FIELDS = {"imageUrl", "storeName", "province", "city", "district",
            "street", "detailAddress", "phone"};

    static JsonObject tgStore(Call call) {
        JsonObject s = call.state().table("tgStores").find("storeId", call.store().get("cStoreId"));
        if (s == null) {
            s = new JsonObject();
            s.add("storeId", call.store().get("cStoreId"));
            s.add("storeName", call.store().get("shopName"));
            s.addProperty("version", "1");
            call.state().table("tgStores").insert(s);
        }
        return s;
    }

    Object storeInfo(Call call) {
        JsonObject s = tgStore(call);
        JsonObject r = new JsonObject();
        r.add("storeId", s.get("storeId"));
        for (String f : STORE_FIELDS) {
            r.addProperty(f, Shop.s(s, f));
        }
        r.addProperty("version", Shop.s(s, "version", "1"));
        return r;
    }

    Object editStore(Call call) {
        JsonObject s = tgStore(call);
        String version = call.str("version");
        if (!Shop.empty(version) && !version.equals(Shop.s(s, "version", "1"))) {
            throw new ApiException("门店信息已被修改，请刷新后重试");
        }
        if (Shop.empty(call.str("storeName"))) {
            throw new ApiException("请输入门店名称");
        }
        for (String f : STORE_FIELDS) {
            if (call.data().has(f) && !call.data().get(f).isJsonNull()) {
                s.addProperty(f, call.str(f));
            }
        }
        s.addProperty("version", String.valueOf(Shop.n(s, "version", 1) + 1));
        return null;
    }

    /** Multipart "file": the stored picture's URL. */
    Object uploadImage(Call call) {
        for (Part p : call.parts()) {
            if (p.fileName != null) {
                String ext = p.fileName.contains(".") ? p.fileName.substring(p.fileName.lastIndexOf('.')) : ".jpg";
                String url = call.state().putFile("/files/upload/tg_" + call.storeId() + "_" + System.nanoTime() + ext,
                        p.data, p.contentType == null ? "image/jpeg" : p.contentType);
                JsonObject r = new JsonObject();
                r.addProperty("imageUrl", url);
                return r;
            }
        }
        throw new ApiException("请选择图片");
    }
}
