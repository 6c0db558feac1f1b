// Replacement server (stands in for the store app's back end): stock-taking orders.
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
import java.util.List;
import java.util.Set;

/**
 * Stock-taking orders (table "stockTakings"): a draft (status 10) saved by saveStockTakingOrder,
 * finished (status 60) by submitStockTakingOrder, which sets each counted goods' stock to the
 * counted number (keyToZero: every goods not counted goes to 0). Items: saleSkuId, itemId,
 * stockbefore, stockafter, costprice, salesprice. Paths are the Retrofit paths of
 * view/pandian/StockTakingApi.kt.
 */
public class StockTakingApi implements Api {
    static final int DRAFT = 10;
    static final int DONE = 60;

    @Override
    public void register(Routes r) {
        String p = "/flashStore/stockTakingOrder/";
        r.auth(p + "saveStockTakingOrder", call -> save(call, false));
        r.auth(p + "submitStockTakingOrder", call -> save(call, true));
        r.auth(p + "queryStockTakingOrderList", this::list);
        r.auth(p + "queryStockTakingOrderDetail", this::detail);
        r.auth(p + "querySkuListOfStockTakingOrder", this::items);
        r.auth(p + "getStockTakingDraftOrder", this::draft);
        r.auth(p + "deleteStockTakingOrder", this::delete);
        r.auth(p + "querySkuKindCountForStockTaking", this::kindCount);
        r.auth(p + "queryUnadjustedSkuInfoForStockTaking", this::unadjusted);
        r.auth(p + "querySkuInfoAndStock", this::search);
    }

    static Table orders(Call call) {
        return call.state().table("stockTakings");
    }

    static JsonObject order(Call call, Object id) {
        JsonObject o = orders(call).get(id);
        if (o == null || !Table.matches(o, "storeId", call.storeId())) {
            throw new ApiException("盘点单不存在");
        }
        return o;
    }

    static JsonObject draftOf(Call call) {
        for (JsonObject o : orders(call).findAll("storeId", call.storeId())) {
            if (Shop.n(o, "status", 0) == DRAFT) {
                return o;
            }
        }
        return null;
    }

    /** CheckSearchSingleGoodsModel of a goods row. */
    static JsonObject goodsModel(Call call, JsonObject g, boolean rackName) {
        JsonObject o = new JsonObject();
        o.addProperty("barCode", Shop.s(g, "barCode"));
        long stock = Shop.n(g, "stockNum", 0);
        o.addProperty("stockbefore", stock);
        o.addProperty("currentStock", stock);
        o.addProperty("costprice", Shop.dec(g, "costPrice").doubleValue());
        o.addProperty("salesprice", Shop.dec(g, "salesPrice").doubleValue());
        o.addProperty("currStockTime", System.currentTimeMillis());
        o.addProperty("rackName", rackName ? GoodsApi.rackNames(call, g) : null);
        o.addProperty("saleSkuId", Shop.n(g, "saleSkuId", 0));
        o.addProperty("skuCode", Shop.s(g, "skuCode"));
        o.addProperty("skuName", Shop.s(g, "skuName"));
        o.addProperty("version", Shop.n(g, "version", 1));
        o.addProperty("skuStatus", Shop.n(g, "skuStatus", 1));
        o.addProperty("storeSkuId", Shop.n(g, "storeSkuId", 0));
        return o;
    }

    /** CheckSubmitRequest: merges the lines into the draft (or a new one); submit applies it. */
    Object save(Call call, boolean submit) {
        JsonObject d = call.data();
        String uuid = call.str("stockTakingOrderUUID");
        long id = call.num("adjustOrderId", 0);
        JsonObject o;
        if (id > 0) {
            o = order(call, id);
            if (Shop.n(o, "status", 0) != DRAFT) {
                throw new ApiException("该盘点单已提交");
            }
            if (call.num("version", 0) > 0 && call.num("version", 0) != Shop.n(o, "version", 1)) {
                throw new ApiException("盘点单已在其他设备修改，请重新加载");
            }
        } else {
            if (!Shop.empty(uuid)) {
                JsonObject done = orders(call).find("adjustUuid", uuid);
                if (done != null && Table.matches(done, "storeId", call.storeId()) && Shop.n(done, "status", 0) == DONE) {
                    return null;
                }
            }
            o = draftOf(call);
            if (o == null) {
                o = new JsonObject();
                o.addProperty("storeId", call.storeId());
                o.addProperty("status", DRAFT);
                o.addProperty("version", 0);
                o.add("items", new JsonArray());
                orders(call).insert(o);
                o.addProperty("adjustOrderCode", "PD" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                        + String.format("%05d", o.get("id").getAsLong()));
            }
        }
        o.addProperty("adjustUuid", uuid);
        JsonArray items = o.getAsJsonArray("items");
        Set<String> deleted = new HashSet<>();
        JsonElement del = d.get("deleteList");
        if (del != null && del.isJsonArray()) {
            for (JsonElement x : del.getAsJsonArray()) {
                deleted.add(Shop.s(x.getAsJsonObject(), "saleSkuId"));
            }
        }
        JsonArray kept = new JsonArray();
        for (JsonElement x : items) {
            if (!deleted.contains(Shop.s(x.getAsJsonObject(), "saleSkuId"))) {
                kept.add(x);
            }
        }
        items = kept;
        JsonElement list = d.get("list");
        if (list != null && list.isJsonArray()) {
            for (JsonElement x : list.getAsJsonArray()) {
                JsonObject l = x.getAsJsonObject();
                JsonObject g = Shop.bySaleSkuId(call, Shop.s(l, "saleSkuId"));
                if (g == null) {
                    throw new ApiException("商品不存在：" + Shop.s(l, "barCode", ""));
                }
                JsonObject item = null;
                for (JsonElement y : items) {
                    if (Table.matches(y.getAsJsonObject(), "saleSkuId", Shop.s(l, "saleSkuId"))) {
                        item = y.getAsJsonObject();
                    }
                }
                if (item == null) {
                    item = new JsonObject();
                    long next = Shop.n(o, "nextItemId", 1);
                    o.addProperty("nextItemId", next + 1);
                    item.addProperty("itemId", Shop.n(o, "id", 0) * 1000 + next);
                    items.add(item);
                }
                item.addProperty("saleSkuId", Shop.n(g, "saleSkuId", 0));
                item.add("storeSkuId", g.get("storeSkuId"));
                item.addProperty("skuCode", Shop.s(g, "skuCode"));
                item.addProperty("skuName", Shop.s(g, "skuName"));
                item.addProperty("barCode", Shop.s(g, "barCode"));
                item.addProperty("costprice", Shop.dec(g, "costPrice").doubleValue());
                item.addProperty("salesprice", Shop.dec(g, "salesPrice").doubleValue());
                item.addProperty("stockbefore", Shop.n(l, "stockbefore", Shop.n(g, "stockNum", 0)));
                item.addProperty("stockafter", Shop.n(l, "stockafter", 0));
                item.addProperty("isAdjust", Shop.n(l, "isAdjust", 0));
                item.addProperty("version", Shop.n(g, "version", 1));
            }
        }
        o.add("items", items);
        o.addProperty("operateTime", System.currentTimeMillis());
        o.addProperty("version", Shop.n(o, "version", 0) + 1);
        if (!Shop.empty(call.str("remark"))) {
            o.addProperty("remark", call.str("remark"));
        }
        if (submit) {
            Set<String> counted = new HashSet<>();
            for (JsonElement x : items) {
                JsonObject item = x.getAsJsonObject();
                JsonObject g = Shop.goods(call).get(item.get("storeSkuId"));
                counted.add(Shop.s(item, "storeSkuId"));
                if (g != null) {
                    item.addProperty("stockbefore", Shop.n(g, "stockNum", 0));
                    Shop.setStock(g, BigDecimal.valueOf(Shop.n(item, "stockafter", 0)));
                }
            }
            if (d.has("keyToZero") && d.get("keyToZero").getAsBoolean()) {
                for (JsonObject g : Shop.storeGoods(call)) {
                    if (!counted.contains(Shop.s(g, "storeSkuId")) && Shop.n(g, "stockNum", 0) != 0) {
                        JsonObject item = new JsonObject();
                        long next = Shop.n(o, "nextItemId", 1);
                        o.addProperty("nextItemId", next + 1);
                        item.addProperty("itemId", Shop.n(o, "id", 0) * 1000 + next);
                        item.add("saleSkuId", g.get("saleSkuId"));
                        item.add("storeSkuId", g.get("storeSkuId"));
                        item.addProperty("skuCode", Shop.s(g, "skuCode"));
                        item.addProperty("skuName", Shop.s(g, "skuName"));
                        item.addProperty("barCode", Shop.s(g, "barCode"));
                        item.addProperty("costprice", Shop.dec(g, "costPrice").doubleValue());
                        item.addProperty("salesprice", Shop.dec(g, "salesPrice").doubleValue());
                        item.addProperty("stockbefore", Shop.n(g, "stockNum", 0));
                        item.addProperty("stockafter", 0);
                        item.addProperty("isAdjust", 1);
                        item.addProperty("version", Shop.n(g, "version", 1));
                        items.add(item);
                        Shop.setStock(g, BigDecimal.ZERO);
                    }
                }
            }
            o.addProperty("status", DONE);
        }
        return null;
    }

    /** Totals of an order: [counted total, kinds, difference count, cost difference]. */
    static JsonObject totals(JsonObject o) {
        long total = 0;
        long diff = 0;
        BigDecimal cost = BigDecimal.ZERO;
        JsonArray items = o.getAsJsonArray("items");
        for (JsonElement x : items) {
            JsonObject i = x.getAsJsonObject();
            long d = Shop.n(i, "stockafter", 0) - Shop.n(i, "stockbefore", 0);
            total += Shop.n(i, "stockafter", 0);
            diff += d;
            cost = cost.add(Shop.dec(i, "costprice").multiply(BigDecimal.valueOf(d)));
        }
        JsonObject t = new JsonObject();
        t.addProperty("adjustTakingTotalNum", total);
        t.addProperty("skuKindCount", items.size());
        t.addProperty("adjustNum", diff);
        t.addProperty("costDifference", cost.setScale(2, RoundingMode.HALF_UP).doubleValue());
        return t;
    }

    private static JsonObject head(JsonObject o) {
        JsonObject r = totals(o);
        r.add("adjustOrderCode", o.get("adjustOrderCode"));
        r.add("operateTime", o.get("operateTime"));
        r.add("status", o.get("status"));
        r.add("adjustOrderId", o.get("id"));
        r.add("version", o.get("version"));
        r.add("adjustUuid", o.get("adjustUuid"));
        return r;
    }

    Object list(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        rows.addAll(orders(call).findAll("storeId", call.storeId()));
        rows.sort(Comparator.comparingLong((JsonObject o) -> Shop.n(o, "operateTime", 0)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : Shop.page(rows, call.num("start", 0), call.num("length", 20))) {
            JsonObject r = head(o);
            r.addProperty("type", 1);
            if (Shop.n(o, "status", 0) == DRAFT) {
                r.addProperty("status", 0); // a draft row: the list offers to go on or to delete it
            }
            out.add(r);
        }
        return out;
    }

    Object detail(Call call) {
        JsonObject o = order(call, call.num("adjustOrderId", 0));
        JsonObject r = head(o);
        r.addProperty("remark", Shop.s(o, "remark"));
        return r;
    }

    Object items(Call call) {
        JsonObject o = order(call, call.num("adjustOrderId", 0));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement x : o.getAsJsonArray("items")) {
            rows.add(x.getAsJsonObject());
        }
        JsonArray out = new JsonArray();
        for (JsonObject i : Shop.page(rows, call.num("start", 0), call.num("length", 20))) {
            JsonObject r = new JsonObject();
            long diff = Shop.n(i, "stockafter", 0) - Shop.n(i, "stockbefore", 0);
            r.add("barCode", i.get("barCode"));
            r.add("skuName", i.get("skuName"));
            r.add("skuCode", i.get("skuCode"));
            r.add("costprice", i.get("costprice"));
            r.add("salesprice", i.get("salesprice"));
            r.add("stockbefore", i.get("stockbefore"));
            r.add("stockafter", i.get("stockafter"));
            r.addProperty("adjustOrderItemNum", diff);
            r.addProperty("adjustOrderItemAmount", Shop.dec(i, "costprice").multiply(BigDecimal.valueOf(diff)).setScale(2, RoundingMode.HALF_UP).doubleValue());
            r.add("isAdjust", i.get("isAdjust"));
            r.add("saleSkuId", i.get("saleSkuId"));
            r.add("itemId", i.get("itemId"));
            r.add("version", i.get("version"));
            r.add("adjustOrderId", o.get("id"));
            out.add(r);
        }
        return out;
    }

    /** The draft, status 0 as the list screen takes it; status 1 and no order when there is none. */
    Object draft(Call call) {
        JsonObject o = draftOf(call);
        JsonObject r = new JsonObject();
        if (o == null) {
            r.addProperty("status", 1);
            return r;
        }
        r.add("adjustOrderCode", o.get("adjustOrderCode"));
        r.add("operateTime", o.get("operateTime"));
        r.addProperty("status", 0);
        r.add("adjustOrderId", o.get("id"));
        r.add("version", o.get("version"));
        r.add("adjustUuid", o.get("adjustUuid"));
        return r;
    }

    Object delete(Call call) {
        JsonObject o = order(call, call.num("adjustOrderId", 0));
        if (Shop.n(o, "status", 0) != DRAFT) {
            throw new ApiException("已提交的盘点单不能删除");
        }
        orders(call).delete(o.get("id"));
        return null;
    }

    Object kindCount(Call call) {
        JsonObject r = new JsonObject();
        r.addProperty("skuKindCount", Shop.storeGoods(call).size());
        return r;
    }

    /** Store goods not in skuList nor in the order's items (deleteList items count as not counted). */
    Object unadjusted(Call call) {
        JsonObject d = call.data();
        Set<String> counted = new HashSet<>();
        JsonElement skus = d.get("skuList");
        if (skus != null && skus.isJsonArray()) {
            for (JsonElement x : skus.getAsJsonArray()) {
                counted.add(Shop.s(x.getAsJsonObject(), "saleSkuId"));
            }
        }
        Set<String> deleted = new HashSet<>();
        JsonElement del = d.get("deleteList");
        if (del != null && del.isJsonArray()) {
            for (JsonElement x : del.getAsJsonArray()) {
                deleted.add(Shop.s(x.getAsJsonObject(), "saleSkuId"));
            }
        }
        long id = call.num("adjustOrderId", 0);
        if (id > 0) {
            JsonObject o = orders(call).get(id);
            if (o != null && Table.matches(o, "storeId", call.storeId())) {
                for (JsonElement x : o.getAsJsonArray("items")) {
                    String s = Shop.s(x.getAsJsonObject(), "saleSkuId");
                    if (!deleted.contains(s)) {
                        counted.add(s);
                    }
                }
            }
        }
        boolean rackName = call.num("needRackName", 0) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : Shop.storeGoods(call)) {
            if (!counted.contains(Shop.s(g, "saleSkuId"))) {
                rows.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : Shop.page(rows, call.num("start", 0), call.num("length", 20))) {
            list.add(goodsModel(call, g, rackName));
        }
        JsonObject r = new JsonObject();
        r.addProperty("recordsTotal", rows.size());
        r.add("list", list);
        return r;
    }

    /** skuKey: the store's goods by barcode / code / name, with stock and shelves; 601 when none. */
    Object search(Call call) {
        String key = call.str("skuKey");
        JsonArray out = new JsonArray();
        if (Shop.empty(key)) {
            return out;
        }
        JsonObject draft = draftOf(call);
        for (JsonObject g : Shop.storeGoods(call)) {
            if (Shop.matchesKey(g, key)) {
                JsonObject o = goodsModel(call, g, true);
                if (draft != null) {
                    for (JsonElement x : draft.getAsJsonArray("items")) {
                        JsonObject i = x.getAsJsonObject();
                        if (Table.matches(i, "saleSkuId", Shop.s(g, "saleSkuId"))) {
                            o.add("itemId", i.get("itemId"));
                            o.add("stockafter", i.get("stockafter"));
                            o.add("adjustOrderId", draft.get("id"));
                            o.add("orderVersion", draft.get("version"));
                        }
                    }
                }
                out.add(o);
            }
        }
        if (out.size() == 0) {
            throw new ApiException(601, "未找到该商品");
        }
        return out;
    }
}
