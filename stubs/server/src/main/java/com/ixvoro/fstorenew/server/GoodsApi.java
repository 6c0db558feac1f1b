// Replacement server (stands in for the store app's back end): goods library, shortcuts, no-code goods, hot sale.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The store's goods (table "goods"): search with paging, sort and category filter; details; edit;
 * add (from the basic library "basicSkus" or typed in); barcode lookup in the basic library;
 * no-code goods for purchase orders with their shortcut labels ("shortcuts", "shortcutSkus");
 * the city's hot-sale list ("hotSales").
 */
public class GoodsApi implements Api {

    @Override
    public void register(Routes r) {
        r.auth("/flashStore/storesku/querySku", this::querySku);
        r.auth("/flashStore/sku/getFirstCategoryList", this::categories);
        r.auth("/flashStore/storesku/getStoreSkuDetail", this::detail);
        r.auth("/flashStore/storesku/updateLooseShopSku", this::update);
        r.auth("/flashStore/storesku/addShopSku", this::add);
        r.auth("/flashStore/sku/getBasicSkuDetailByBarCode", this::byBarCode);
        r.auth("/flashStore/storesku/generateBarCode4PurchaseSku", this::generateBarCode);
        r.auth("/flashStore/storesku/getShortcutList", this::shortcuts);
        r.auth("/flashStore/storesku/getShortcutSkuList", this::shortcutSkus);
        r.auth("/flashStore/storesku/getSkuBySkuName", this::bySkuName);
        r.auth("/flashStore/storesku/addSku4PurchaseOrder", this::addNoCode);
        r.auth("/flashStore/hotSaleSku/queryHotSaleSkuList", this::hotSale);
    }

    /** The GoodsModel of a row (plus a few fields other screens read). */
    static JsonObject goodsModel(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("storeSkuId", Shop.s(g, "storeSkuId"));
        o.addProperty("saleSkuId", Shop.s(g, "saleSkuId"));
        o.addProperty("skuName", Shop.s(g, "skuName"));
        o.addProperty("barCode", Shop.s(g, "barCode"));
        o.addProperty("skuCode", Shop.s(g, "skuCode"));
        o.addProperty("salesPrice", Shop.money(Shop.dec(g, "salesPrice")));
        o.addProperty("costPrice", Shop.money(Shop.dec(g, "costPrice")));
        o.addProperty("stockNum", Shop.n(g, "stockNum", 0));
        o.addProperty("unit", Shop.s(g, "unit"));
        o.addProperty("isBulk", Shop.n(g, "isBulk", 0));
        o.addProperty("skuStatus", Shop.n(g, "skuStatus", 1));
        o.addProperty("image", Shop.s(g, "image"));
        return o;
    }

    Object querySku(Call call) {
        JsonObject d = call.data();
        String key = call.str("skuKey");
        List<String> cats = Shop.strings(d, "categoryCodes");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : Shop.storeGoods(call)) {
            if (Shop.matchesKey(g, key) && (cats.isEmpty() || cats.contains(Shop.s(g, "firstCategoryCode")))) {
                rows.add(g);
            }
        }
        String field = call.str("orderField");
        String type = call.str("orderType");
        if (!Shop.empty(field) && !Shop.empty(type)) {
            Comparator<JsonObject> cmp = Comparator.comparing(g -> Shop.dec(g, field));
            rows.sort("desc".equalsIgnoreCase(type) ? cmp.reversed() : cmp);
        }
        JsonArray out = new JsonArray();
        for (JsonObject g : Shop.page(rows, call.num("start", 0), call.num("length", 20))) {
            out.add(goodsModel(g));
        }
        return out;
    }

    Object categories(Call call) {
        JsonArray out = new JsonArray();
        for (JsonObject c : call.state().table("categories").all()) {
            JsonObject o = new JsonObject();
            o.add("firstCategoryId", c.get("firstCategoryId"));
            o.add("categoryCode", c.get("categoryCode"));
            o.add("categoryName", c.get("categoryName"));
            out.add(o);
        }
        return out;
    }

    /** Names of the store's shelves holding this goods, joined by "、". */
    static String rackNames(Call call, JsonObject g) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject rack : call.state().table("shelves").findAll("storeId", call.storeId())) {
            JsonElement ids = rack.get("storeSkuIds");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    if (id.getAsString().equals(Shop.s(g, "storeSkuId"))) {
                        sb.append(sb.length() == 0 ? "" : "、").append(Shop.s(rack, "rackName"));
                        break;
                    }
                }
            }
        }
        return sb.toString();
    }

    Object detail(Call call) {
        JsonObject g = Shop.goodsRow(call, call.str("storeSkuId"));
        JsonObject o = new JsonObject();
        o.addProperty("storeSkuId", Shop.s(g, "storeSkuId"));
        o.addProperty("saleSkuId", Shop.s(g, "saleSkuId"));
        o.addProperty("skuCode", Shop.s(g, "skuCode"));
        o.addProperty("skuName", Shop.s(g, "skuName"));
        o.addProperty("category", Shop.categoryName(call, Shop.s(g, "firstCategoryCode")));
        o.addProperty("firstCategoryCode", Shop.s(g, "firstCategoryCode"));
        o.addProperty("version", Shop.s(g, "version", "1"));
        o.addProperty("unit", Shop.s(g, "unit"));
        o.addProperty("commodityOrigin", Shop.s(g, "commodityOrigin"));
        o.addProperty("shelfLife", Shop.s(g, "shelfLife"));
        o.addProperty("stockNum", Shop.n(g, "stockNum", 0));
        o.addProperty("skuStatus", Shop.s(g, "skuStatus", "1"));
        o.addProperty("rackName", rackNames(call, g));
        o.addProperty("minStandardName", Shop.s(g, "standardName"));
        o.addProperty("minSalesPrice", Shop.money(Shop.dec(g, "salesPrice")));
        o.addProperty("minCostPrice", Shop.money(Shop.dec(g, "costPrice")));
        o.addProperty("minBarCode", Shop.s(g, "barCode"));
        o.addProperty("isBulk", Shop.n(g, "isBulk", 0));
        o.addProperty("bulkStockNum", Shop.stock(g).doubleValue());
        o.addProperty("saleType", Shop.n(g, "saleType", 1));
        o.add("standardList", Shop.array(Shop.standards(g)));
        return o;
    }

    /** GoodsEditRequest: changes the goods row, version goes up. */
    Object update(Call call) {
        JsonObject d = call.data();
        JsonObject g = Shop.goodsRow(call, call.str("storeSkuId"));
        String version = call.str("version");
        if (!Shop.empty(version) && !version.equals(Shop.s(g, "version", "1"))) {
            throw new ApiException("商品信息已被修改，请刷新后重试");
        }
        String barCode = call.str("minBarCode");
        if (!Shop.empty(barCode)) {
            for (JsonObject other : Shop.storeGoods(call)) {
                if (other != g && Shop.hasBarCode(other, barCode)) {
                    throw new ApiException("该条码已被其他商品使用");
                }
            }
            g.addProperty("barCode", barCode);
        }
        copy(d, "skuName", g, "skuName");
        copy(d, "unit", g, "unit");
        copy(d, "minStandard", g, "standardName");
        copy(d, "commodityOrigin", g, "commodityOrigin");
        copy(d, "shelfLife", g, "shelfLife");
        if (!Shop.empty(call.str("firstCategoryCode"))) {
            g.addProperty("firstCategoryCode", call.str("firstCategoryCode"));
            JsonObject c = call.state().table("categories").find("categoryCode", call.str("firstCategoryCode"));
            if (c != null) {
                g.add("firstCategoryId", c.get("firstCategoryId"));
            }
        }
        if (!Shop.empty(call.str("costPrice"))) {
            g.addProperty("costPrice", Shop.money(Shop.dec(call.str("costPrice"))));
        }
        if (!Shop.empty(call.str("salesPrice"))) {
            g.addProperty("salesPrice", Shop.money(Shop.dec(call.str("salesPrice"))));
        }
        if (!Shop.empty(call.str("skuStatus"))) {
            g.addProperty("skuStatus", Integer.parseInt(call.str("skuStatus")));
        }
        JsonElement list = d.get("standardList");
        if (list != null && list.isJsonArray()) {
            JsonArray standards = new JsonArray();
            long next = 0;
            for (JsonObject other : Shop.goods(call).all()) {
                next = Math.max(next, Shop.n(other, "saleSkuId", 0));
                for (JsonObject st : Shop.standards(other)) {
                    next = Math.max(next, Shop.n(st, "saleSkuId", 0));
                }
            }
            for (JsonElement x : list.getAsJsonArray()) {
                JsonObject st = x.getAsJsonObject().deepCopy();
                if (Shop.empty(Shop.s(st, "saleSkuId"))) {
                    st.addProperty("saleSkuId", String.valueOf(++next));
                }
                standards.add(st);
            }
            g.add("standardList", standards);
        }
        g.addProperty("version", Shop.n(g, "version", 1) + 1);
        return null;
    }

    private static void copy(JsonObject from, String f, JsonObject to, String t) {
        String v = Shop.s(from, f);
        if (v != null) {
            to.addProperty(t, v);
        }
    }

    /** GoodsNewRequest (skuInfo, uuid): a new goods row; 503 with its storeSkuId when it exists. */
    Object add(Call call) {
        JsonObject d = call.data();
        JsonObject info = d.has("skuInfo") && d.get("skuInfo").isJsonObject() ? d.getAsJsonObject("skuInfo") : new JsonObject();
        String uuid = call.str("uuid");
        if (!Shop.empty(uuid)) {
            JsonObject done = call.state().table("addedSkus").find("uuid", uuid);
            if (done != null) {
                throw new ApiException(503, "该商品已提交过", storeSkuIdOf(done.get("storeSkuId").getAsLong()));
            }
        }
        if (Shop.empty(Shop.s(info, "skuName"))) {
            throw new ApiException("请输入商品名称");
        }
        String barCode = Shop.s(info, "minBarCode");
        if (!Shop.empty(barCode)) {
            for (JsonObject g : Shop.storeGoods(call)) {
                if (Shop.hasBarCode(g, barCode)) {
                    throw new ApiException(503, "该条码商品已存在", storeSkuIdOf(Shop.n(g, "storeSkuId", 0)));
                }
            }
        }
        JsonObject g = Shop.newGoods(call, info);
        if (!Shop.empty(uuid)) {
            JsonObject done = new JsonObject();
            done.addProperty("uuid", uuid);
            done.add("storeSkuId", g.get("storeSkuId"));
            call.state().table("addedSkus").insert(done);
        }
        return storeSkuIdOf(Shop.n(g, "storeSkuId", 0));
    }

    private static JsonObject storeSkuIdOf(long id) {
        JsonObject o = new JsonObject();
        o.addProperty("storeSkuId", id);
        return o;
    }

    /**
     * BarcodeRequest: the basic library's goods with this barcode (ShelfSkuSearchResp.list). When
     * the store already sells it: 501 with its storeSkuId.
     */
    Object byBarCode(Call call) {
        String code = call.str("barCode");
        if (Shop.empty(code)) {
            throw new ApiException("请输入条码");
        }
        for (JsonObject g : Shop.storeGoods(call)) {
            if (Shop.hasBarCode(g, code.trim())) {
                JsonObject o = new JsonObject();
                o.addProperty("storeSkuId", Shop.s(g, "storeSkuId"));
                o.add("list", new JsonArray());
                throw new ApiException(501, "该商品已经上架", o);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject b : call.state().table("basicSkus").all()) {
            if (Shop.hasBarCode(b, code.trim()) || code.trim().equals(Shop.s(b, "minBarCode"))) {
                list.add(basicDetail(call, b));
            }
        }
        JsonObject o = new JsonObject();
        o.add("storeSkuId", null);
        o.add("list", list);
        return o;
    }

    /** ShelfSkuDetailResp of a basic library row. */
    static JsonObject basicDetail(Call call, JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("firstCategoryCode", Shop.s(b, "firstCategoryCode"));
        o.addProperty("categoryName", Shop.categoryName(call, Shop.s(b, "firstCategoryCode")));
        o.addProperty("skuCode", Shop.s(b, "skuCode"));
        o.addProperty("skuName", Shop.s(b, "skuName"));
        o.addProperty("commodityOrigin", Shop.s(b, "commodityOrigin"));
        o.addProperty("minStandard", Shop.s(b, "minStandard"));
        o.addProperty("minBarCode", Shop.s(b, "minBarCode"));
        o.addProperty("shelfLife", Shop.s(b, "shelfLife"));
        o.addProperty("mapCode", Shop.s(b, "mapCode"));
        o.addProperty("unit", Shop.s(b, "unit"));
        o.add("standardList", Shop.array(Shop.standards(b)));
        return o;
    }

    /** A fresh in-store barcode for no-code goods ("bulkBarCode"): 20 + store-local digits + check. */
    Object generateBarCode(Call call) {
        JsonObject counter = call.state().table("barCodeCounters").find("storeId", call.storeId());
        if (counter == null) {
            counter = new JsonObject();
            counter.addProperty("storeId", call.storeId());
            counter.addProperty("next", 1);
            call.state().table("barCodeCounters").insert(counter);
        }
        String code;
        do {
            long n = Shop.n(counter, "next", 1);
            counter.addProperty("next", n + 1);
            String body = "20" + String.format("%04d", call.storeId() % 10000) + String.format("%06d", n);
            code = body + ean13Check(body);
        } while (barCodeUsed(call, code));
        JsonObject o = new JsonObject();
        o.addProperty("bulkBarCode", code);
        return o;
    }

    static boolean barCodeUsed(Call call, String code) {
        for (JsonObject g : Shop.storeGoods(call)) {
            if (Shop.hasBarCode(g, code)) {
                return true;
            }
        }
        return false;
    }

    private static int ean13Check(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int d = twelve.charAt(i) - '0';
            sum += i % 2 == 0 ? d : 3 * d;
        }
        return (10 - sum % 10) % 10;
    }

    private static JsonArray shortcutList(Call call) {
        JsonArray out = new JsonArray();
        for (JsonObject s : call.state().table("shortcuts").findAll("storeId", call.storeId())) {
            JsonObject o = new JsonObject();
            o.add("shortcutId", s.get("shortcutId"));
            o.add("shortcutName", s.get("shortcutName"));
            out.add(o);
        }
        return out;
    }

    Object shortcuts(Call call) {
        return shortcutList(call);
    }

    /** PurchaseSkuListResponse: labels and the no-code goods under each. */
    Object shortcutSkus(Call call) {
        JsonArray skus = new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement s : shortcutList(call)) {
            rows.addAll(call.state().table("shortcutSkus").findAll("shortcutId", s.getAsJsonObject().get("shortcutId")));
        }
        rows.sort(Comparator.comparingLong(r -> Shop.n(r, "skuOrder", 0)));
        for (JsonObject r : rows) {
            JsonObject o = r.deepCopy();
            JsonObject g = Shop.bySaleSkuId(call, Shop.s(r, "saleSkuId"));
            if (g != null) {
                o.addProperty("skuName", Shop.s(g, "skuName"));
                o.addProperty("barCode", Shop.s(g, "barCode"));
                o.addProperty("skuCode", Shop.s(g, "skuCode"));
            }
            skus.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("shortcutList", shortcutList(call));
        out.add("shortcutSkuList", skus);
        return out;
    }

    /** No-code goods (made in the store, no library code) whose name holds skuKey. */
    Object bySkuName(Call call) {
        String key = call.str("skuKey");
        JsonArray out = new JsonArray();
        for (JsonObject g : Shop.storeGoods(call)) {
            if (Shop.n(g, "noCode", 0) == 1 && (Shop.empty(key) || Shop.contains(Shop.s(g, "skuName"), key.trim()))) {
                JsonObject o = new JsonObject();
                o.addProperty("storeSkuId", Shop.n(g, "storeSkuId", 0));
                o.addProperty("skuName", Shop.s(g, "skuName"));
                o.addProperty("costPrice", Shop.money(Shop.dec(g, "costPrice")));
                o.addProperty("barCode", Shop.s(g, "barCode"));
                o.addProperty("skuCode", Shop.s(g, "skuCode"));
                out.add(o);
            }
        }
        return out;
    }

    /** NoCodeSkuNewReq: a no-code goods row, put under the chosen label; 503 when the barcode is taken. */
    Object addNoCode(Call call) {
        JsonObject d = call.data();
        JsonObject info = d.has("skuInfo") && d.get("skuInfo").isJsonObject() ? d.getAsJsonObject("skuInfo") : new JsonObject();
        if (Shop.empty(Shop.s(info, "skuName"))) {
            throw new ApiException("请输入商品名称");
        }
        String barCode = Shop.s(info, "minBarCode");
        if (!Shop.empty(barCode) && barCodeUsed(call, barCode)) {
            throw new ApiException(503, "该条码已被使用");
        }
        String uuid = call.str("uuid");
        if (!Shop.empty(uuid) && call.state().table("addedSkus").find("uuid", uuid) != null) {
            return null;
        }
        JsonObject g = Shop.newGoods(call, info);
        g.addProperty("noCode", 1);
        if (!Shop.empty(uuid)) {
            JsonObject done = new JsonObject();
            done.addProperty("uuid", uuid);
            done.add("storeSkuId", g.get("storeSkuId"));
            call.state().table("addedSkus").insert(done);
        }
        String shortcutId = call.str("shortCutId");
        if (!Shop.empty(shortcutId) && call.state().table("shortcuts").find("shortcutId", shortcutId) != null) {
            Table t = call.state().table("shortcutSkus");
            JsonObject s = new JsonObject();
            s.addProperty("shortcutId", Long.parseLong(shortcutId));
            s.add("saleSkuId", g.get("saleSkuId"));
            s.add("skuName", g.get("skuName"));
            s.add("skuCode", g.get("skuCode"));
            s.add("barCode", g.get("barCode"));
            s.addProperty("skuOrder", t.findAll("shortcutId", shortcutId).size() + 1);
            t.insert(s);
        }
        return null;
    }

    /** QueryHotSaleSkuRequest (start, length): the city's hot-sale list, by rank. */
    Object hotSale(Call call) {
        List<JsonObject> rows = call.state().table("hotSales").all();
        rows.sort(Comparator.comparingLong(r -> Shop.n(r, "rankId", 0)));
        JsonArray out = new JsonArray();
        for (JsonObject r : Shop.page(rows, call.num("start", 0), call.num("length", 20))) {
            JsonObject o = r.deepCopy();
            JsonObject b = null;
            for (JsonObject g : Shop.storeGoods(call)) {
                if (Shop.hasBarCode(g, Shop.s(r, "barCode"))) {
                    b = g;
                }
            }
            if (b != null && !o.has("price")) {
                o.addProperty("price", Shop.dec(b, "salesPrice").doubleValue());
            }
            out.add(o);
        }
        return out;
    }
}
