// Replacement server (stands in for the store app's back end): purchase orders.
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Purchase orders (table "purchaseOrders"): status WAIT_CHECK (saved) or FINISH (submitted). A
 * submitted order (approve = true) raises the stock of each line's goods by buynum x standardNum
 * and takes its unit cost as the goods' cost price. The list pages by start/length and filters by
 * type (1/2 waiting, 3 finished), supplier name, time and goods key, with month totals (without a
 * time range: those of the page's months, as the list adds a header for each month it gets).
 */
public class PurchaseApi implements Api {

    @Override
    public void register(Routes r) {
        r.auth("/flashStore/purchaseOrder/getAllBarcodeSku4PurchaseOrder", this::skusByBarcode);
        r.auth("/flashStore/purchaseOrder/updatePurchaseOrder", this::save);
        r.auth("/flashStore/purchaseOrder/getPurchaseOrderPageList", this::list);
        r.auth("/flashStore/purchaseOrder/getPurchaseOrderDetailItemById", this::detail);
        r.auth("/flashStore/purchaseOrder/deletePurchaseOrderById", this::delete);
        r.auth("/flashStore/purchaseOrder/approvePurchaseOrderById", this::approve);
    }

    static Table orders(Call call) {
        return call.state().table("purchaseOrders");
    }

    /** skuKey (a barcode): the store's goods and packages with it, as purchase lines; 601 when none. */
    Object skusByBarcode(Call call) {
        String key = call.str("skuKey");
        JsonArray out = new JsonArray();
        if (!Shop.empty(key)) {
            String k = key.trim();
            for (JsonObject g : Shop.storeGoods(call)) {
                if (k.equals(Shop.s(g, "barCode")) || k.equals(Shop.s(g, "skuCode"))) {
                    out.add(line(g, Shop.s(g, "saleSkuId"), Shop.s(g, "barCode"), Shop.s(g, "standardName"), BigDecimal.ONE));
                }
                for (JsonObject st : Shop.standards(g)) {
                    if (k.equals(Shop.s(st, "barCode"))) {
                        BigDecimal rate = Shop.dec(Shop.s(st, "rateWithMinBarCode", "1"));
                        out.add(line(g, Shop.s(st, "saleSkuId"), k, Shop.s(st, "standardName"), rate.signum() == 0 ? BigDecimal.ONE : rate));
                    }
                }
            }
        }
        if (out.size() == 0) {
            throw new ApiException(601, "系统库中无此条码商品");
        }
        return out;
    }

    private static JsonObject line(JsonObject g, String saleSkuId, String barcode, String standardName, BigDecimal rate) {
        JsonObject o = new JsonObject();
        o.add("itemId", null);
        o.addProperty("saleSkuId", Long.parseLong(saleSkuId));
        o.addProperty("skuName", Shop.s(g, "skuName"));
        o.addProperty("barcode", barcode);
        o.addProperty("costprice", Shop.money(Shop.dec(g, "costPrice").multiply(rate)));
        o.addProperty("amount", "0.00");
        o.addProperty("unit", Shop.s(g, "unit"));
        o.addProperty("isBulk", Shop.bulk(g) ? 1 : 0);
        o.addProperty("skuStatus", Shop.n(g, "skuStatus", 1));
        o.addProperty("standardName", standardName);
        o.addProperty("standardNum", rate.stripTrailingZeros().toPlainString());
        o.addProperty("buynum", 0);
        return o;
    }

    static JsonObject order(Call call, Object id) {
        JsonObject o = orders(call).get(id);
        if (o == null || !Table.matches(o, "storeId", call.storeId())) {
            throw new ApiException("进货单不存在");
        }
        return o;
    }

    /** PurchaseSaveGoodsRequest: new (purchaseOrderId 0) or edited order; approve submits it. */
    Object save(Call call) {
        JsonObject d = call.data();
        String uuid = call.str("purchaseOrderUUID");
        long id = call.num("purchaseOrderId", 0);
        JsonObject o;
        if (id == 0) {
            if (!Shop.empty(uuid) && orders(call).find("purchaseOrderUUID", uuid) != null) {
                return null;
            }
            o = new JsonObject();
            o.addProperty("storeId", call.storeId());
            o.addProperty("purchaseOrderUUID", uuid);
            o.addProperty("createTime", System.currentTimeMillis());
            o.addProperty("version", 0);
            o.addProperty("status", "WAIT_CHECK");
        } else {
            o = order(call, id);
            if (!"WAIT_CHECK".equals(Shop.s(o, "status"))) {
                throw new ApiException(901, "该进货单已入库，不能修改");
            }
            if (!Shop.empty(call.str("version")) && call.num("version", 0) != Shop.n(o, "version", 0)) {
                throw new ApiException(312, "进货单已被修改，请重新加载");
            }
        }
        JsonObject supplier = SupplierApi.supplier(call, call.num("supplierId", 0));
        JsonElement list = d.get("list");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new ApiException("请扫描添加需要入库的商品");
        }
        JsonArray lines = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        long item = 0;
        for (JsonElement x : list.getAsJsonArray()) {
            JsonObject l = x.getAsJsonObject();
            JsonObject g = Shop.bySaleSkuId(call, Shop.s(l, "saleSkuId"));
            if (g == null) {
                throw new ApiException("商品不存在：" + Shop.s(l, "skuName", ""));
            }
            long buynum = Shop.n(l, "buynum", 0);
            if (buynum <= 0) {
                throw new ApiException("商品数量不能为0：" + Shop.s(l, "skuName", ""));
            }
            BigDecimal cost = Shop.dec(l, "costprice");
            BigDecimal amount = cost.multiply(BigDecimal.valueOf(buynum));
            JsonObject line = new JsonObject();
            line.addProperty("itemId", ++item);
            line.add("storeSkuId", g.get("storeSkuId"));
            line.addProperty("saleSkuId", Shop.n(l, "saleSkuId", 0));
            line.addProperty("basicSkuId", Shop.n(g, "storeSkuId", 0));
            line.addProperty("skuName", Shop.s(l, "skuName", Shop.s(g, "skuName")));
            line.addProperty("barcode", Shop.s(l, "barcode", Shop.s(g, "barCode")));
            line.addProperty("unit", Shop.s(l, "unit", Shop.s(g, "unit")));
            line.addProperty("standardName", Shop.s(l, "standardName", Shop.s(g, "standardName")));
            BigDecimal rate = Shop.dec(Shop.s(l, "standardNum", "1"));
            line.addProperty("standardNum", (rate.signum() == 0 ? BigDecimal.ONE : rate).stripTrailingZeros().toPlainString());
            line.addProperty("costprice", Shop.money(cost));
            line.addProperty("amount", Shop.money(amount));
            line.addProperty("buynum", buynum);
            lines.add(line);
            total = total.add(amount);
        }
        o.add("lines", lines);
        o.add("supplierId", supplier.get("id"));
        o.add("supplier", supplier.get("supplierName"));
        o.addProperty("totalAmount", Shop.money(total));
        o.addProperty("lastUpdateTime", System.currentTimeMillis());
        o.addProperty("version", Shop.n(o, "version", 0) + 1);
        if (id == 0) {
            orders(call).insert(o);
            o.addProperty("orderCode", "JH" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", o.get("id").getAsLong()));
        }
        if (d.has("approve") && d.get("approve").getAsBoolean()) {
            finish(call, o);
        }
        return null;
    }

    /** Submits: stock goes up by each line, the unit cost becomes the goods' cost price. */
    static void finish(Call call, JsonObject o) {
        for (JsonElement x : o.getAsJsonArray("lines")) {
            JsonObject l = x.getAsJsonObject();
            JsonObject g = Shop.goods(call).get(l.get("storeSkuId"));
            if (g != null) {
                BigDecimal rate = Shop.dec(l, "standardNum");
                BigDecimal units = BigDecimal.valueOf(Shop.n(l, "buynum", 0)).multiply(rate);
                Shop.addStock(g, units);
                if (rate.signum() > 0) {
                    g.addProperty("costPrice", Shop.money(Shop.dec(l, "costprice").divide(rate, 2, RoundingMode.HALF_UP)));
                }
            }
        }
        o.addProperty("status", "FINISH");
        o.addProperty("lastUpdateTime", System.currentTimeMillis());
    }

    Object approve(Call call) {
        JsonObject o = order(call, call.num("purchaseOrderId", call.num("id", 0)));
        if (!"WAIT_CHECK".equals(Shop.s(o, "status"))) {
            throw new ApiException(901, "该进货单已入库");
        }
        finish(call, o);
        return null;
    }

    static String showStatus(JsonObject o) {
        return "FINISH".equals(Shop.s(o, "status")) ? "已入库" : "待入库";
    }

    Object list(Call call) {
        String key = call.str("skuKey");
        String supplier = call.str("supplier");
        long type = call.num("type", 0);
        Long startC = call.data().has("startCreateTime") && !call.data().get("startCreateTime").isJsonNull() ? call.num("startCreateTime", 0) : null;
        Long endC = call.data().has("endCreateTime") && !call.data().get("endCreateTime").isJsonNull() ? call.num("endCreateTime", 0) : null;
        Long startU = call.data().has("startLastUpdateTime") && !call.data().get("startLastUpdateTime").isJsonNull() ? call.num("startLastUpdateTime", 0) : null;
        Long endU = call.data().has("endLastUpdateTime") && !call.data().get("endLastUpdateTime").isJsonNull() ? call.num("endLastUpdateTime", 0) : null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders(call).findAll("storeId", call.storeId())) {
            String status = Shop.s(o, "status");
            if ((type == 1 || type == 2) && !"WAIT_CHECK".equals(status) || type == 3 && !"FINISH".equals(status)) {
                continue;
            }
            if (!Shop.empty(supplier) && !supplier.equals(Shop.s(o, "supplier")) && !supplier.equals(Shop.s(o, "supplierId"))) {
                continue;
            }
            long created = Shop.n(o, "createTime", 0);
            long updated = Shop.n(o, "lastUpdateTime", 0);
            if (startC != null && created < startC || endC != null && created > endC
                    || startU != null && updated < startU || endU != null && updated > endU) {
                continue;
            }
            if (!Shop.empty(key) && !holds(o, key.trim())) {
                continue;
            }
            rows.add(o);
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> Shop.n(o, "lastUpdateTime", 0)).reversed());
        Map<Long, JsonObject> months = new LinkedHashMap<>();
        for (JsonObject o : rows) {
            long month = Shop.monthStart(Shop.n(o, "lastUpdateTime", 0));
            JsonObject m = months.get(month);
            if (m == null) {
                m = new JsonObject();
                m.addProperty("month", month);
                m.addProperty("waitCheckRecordsTotal", 0);
                m.addProperty("finishRecordsTotal", 0);
                m.addProperty("finishTotalAmount", "0.00");
                months.put(month, m);
            }
            if ("FINISH".equals(Shop.s(o, "status"))) {
                m.addProperty("finishRecordsTotal", Shop.n(m, "finishRecordsTotal", 0) + 1);
                m.addProperty("finishTotalAmount", Shop.money(Shop.dec(m, "finishTotalAmount").add(Shop.dec(o, "totalAmount"))));
            } else {
                m.addProperty("waitCheckRecordsTotal", Shop.n(m, "waitCheckRecordsTotal", 0) + 1);
            }
        }
        JsonArray list = new JsonArray();
        Set<Long> shown = new HashSet<>();
        for (JsonObject o : Shop.page(rows, call.num("start", 0), call.num("length", 20))) {
            JsonObject r = new JsonObject();
            r.add("id", o.get("id"));
            r.add("supplier", o.get("supplier"));
            r.add("totalAmount", o.get("totalAmount"));
            r.add("createTime", o.get("createTime"));
            r.add("lastUpdateTime", o.get("lastUpdateTime"));
            r.addProperty("month", Shop.monthStart(Shop.n(o, "lastUpdateTime", 0)));
            shown.add(r.get("month").getAsLong());
            r.add("orderCode", o.get("orderCode"));
            r.add("status", o.get("status"));
            r.addProperty("showStatus", showStatus(o));
            r.addProperty("viewType", 1);
            list.add(r);
        }
        if (startU == null && endU == null) {
            months.keySet().retainAll(shown);
        }
        JsonObject out = new JsonObject();
        out.addProperty("recordsTotal", rows.size());
        out.add("statisList", Shop.array(new ArrayList<>(months.values())));
        out.add("list", list);
        return out;
    }

    private static boolean holds(JsonObject o, String key) {
        if (Shop.contains(Shop.s(o, "orderCode"), key)) {
            return true;
        }
        for (JsonElement x : o.getAsJsonArray("lines")) {
            JsonObject l = x.getAsJsonObject();
            if (key.equals(Shop.s(l, "barcode")) || Shop.contains(Shop.s(l, "skuName"), key)) {
                return true;
            }
        }
        return false;
    }

    Object detail(Call call) {
        JsonObject o = order(call, call.num("id", call.num("purchaseOrderId", 0)));
        JsonObject r = new JsonObject();
        r.add("purchaseOrderId", o.get("id"));
        r.add("orderCode", o.get("orderCode"));
        r.add("supplier", o.get("supplier"));
        r.add("supplierId", o.get("supplierId"));
        r.add("totalAmount", o.get("totalAmount"));
        r.add("status", o.get("status"));
        r.addProperty("showStatus", showStatus(o));
        long total = 0;
        JsonArray list = new JsonArray();
        for (JsonElement x : o.getAsJsonArray("lines")) {
            JsonObject l = x.getAsJsonObject().deepCopy();
            total += Shop.n(l, "buynum", 0);
            l.remove("storeSkuId");
            list.add(l);
        }
        r.addProperty("totalNum", total);
        r.add("orderTime", o.get("createTime"));
        r.add("lastUpdateTime", o.get("lastUpdateTime"));
        r.add("list", list);
        r.add("version", o.get("version"));
        return r;
    }

    Object delete(Call call) {
        JsonObject o = order(call, call.num("purchaseOrderId", call.num("id", 0)));
        if (!"WAIT_CHECK".equals(Shop.s(o, "status"))) {
            throw new ApiException(901, "该进货单已入库，不能删除");
        }
        orders(call).delete(o.get("id"));
        return null;
    }
}
