// Replacement server (stands in for the store app's back end): helpers shared by the store's areas.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Money, paging and the store's goods rows, used by GoodsApi, CashierApi, ReportApi and the rest.
 * Goods rows (table "goods", id storeSkuId) carry storeId, saleSkuId, skuCode, barCode, skuName,
 * firstCategoryCode, unit, standardName, salesPrice, costPrice, stockNum (bulkStockNum for bulk
 * goods), saleType (0 经销, 1 代销), isBulk (1 散装), skuStatus (1 on sale, 2 off), version and an
 * optional standardList.
 */
final class Shop {
    private Shop() {
    }

    // ---- values -----------------------------------------------------------------------------

    static String s(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    static String s(JsonObject row, String field, String def) {
        String v = s(row, field);
        return v == null ? def : v;
    }

    static long n(JsonObject row, String field, long def) {
        String v = s(row, field);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return new BigDecimal(v).longValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static BigDecimal dec(String v) {
        if (v == null || v.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static BigDecimal dec(JsonObject row, String field) {
        return dec(s(row, field));
    }

    /** "12.50". */
    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static double dbl(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** True when the row has the field with a non-null value. */
    static boolean has(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull();
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** The rows from start (offset), at most length of them. */
    static <T> List<T> page(List<T> all, long start, long length) {
        int from = (int) Math.max(0, Math.min(start, all.size()));
        int to = (int) Math.max(from, Math.min(all.size(), from + (length <= 0 ? 20 : length)));
        return new ArrayList<>(all.subList(from, to));
    }

    /** The rows of page pageNo (1 = first), pageSize each. */
    static <T> List<T> pageNo(List<T> all, long pageNo, long pageSize) {
        long size = pageSize <= 0 ? 20 : pageSize;
        return page(all, Math.max(0, pageNo - 1) * size, size);
    }

    static JsonArray array(List<? extends JsonElement> rows) {
        JsonArray a = new JsonArray();
        for (JsonElement r : rows) {
            a.add(r);
        }
        return a;
    }

    static List<String> strings(JsonObject data, String field) {
        List<String> out = new ArrayList<>();
        JsonElement e = data.get(field);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull()) {
                    out.add(x.getAsString());
                }
            }
        }
        return out;
    }

    /** Start of the day of this time (local time zone). */
    static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static long monthStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(t));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    static long addDays(long t, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    static long addMonths(long t, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }

    // ---- goods ------------------------------------------------------------------------------

    static Table goods(Call call) {
        return call.state().table("goods");
    }

    /** The goods of the logged-in store, in table order. */
    static List<JsonObject> storeGoods(Call call) {
        long storeId = call.storeId();
        return goods(call).findAll("storeId", storeId);
    }

    /** The store's goods row with this storeSkuId, or a 201 refusal. */
    static JsonObject goodsRow(Call call, Object storeSkuId) {
        JsonObject g = goods(call).get(storeSkuId);
        if (g == null || !Table.matches(g, "storeId", call.storeId())) {
            throw new ApiException("商品不存在");
        }
        return g;
    }

    /** The store's goods row of this saleSkuId (also a standard's saleSkuId), or null. */
    static JsonObject bySaleSkuId(Call call, Object saleSkuId) {
        for (JsonObject g : storeGoods(call)) {
            if (Table.matches(g, "saleSkuId", saleSkuId)) {
                return g;
            }
            for (JsonObject st : standards(g)) {
                if (Table.matches(st, "saleSkuId", saleSkuId)) {
                    return g;
                }
            }
        }
        return null;
    }

    /** The extra packages of a goods row (StandardEditModel rows). */
    static List<JsonObject> standards(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e = g.get("standardList");
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsJsonObject());
            }
        }
        return out;
    }

    /** True when the barcode is the goods' own or one of its packages'. */
    static boolean hasBarCode(JsonObject g, String code) {
        if (empty(code)) {
            return false;
        }
        if (code.equals(s(g, "barCode"))) {
            return true;
        }
        for (JsonObject st : standards(g)) {
            if (code.equals(s(st, "barCode"))) {
                return true;
            }
        }
        return false;
    }

    /** Search key: exact barcode / sku code, or part of the name / barcode / code. */
    static boolean matchesKey(JsonObject g, String key) {
        if (empty(key)) {
            return true;
        }
        String k = key.trim();
        return hasBarCode(g, k) || contains(s(g, "skuName"), k) || contains(s(g, "barCode"), k)
                || contains(s(g, "skuCode"), k);
    }

    static boolean contains(String v, String k) {
        return v != null && v.toLowerCase().contains(k.toLowerCase());
    }

    static boolean bulk(JsonObject g) {
        return n(g, "isBulk", 0) == 1;
    }

    /** Stock as a number (bulk goods keep a decimal stock). */
    static BigDecimal stock(JsonObject g) {
        if (bulk(g) && g.has("bulkStockNum") && !g.get("bulkStockNum").isJsonNull()) {
            return dec(g, "bulkStockNum");
        }
        return dec(g, "stockNum");
    }

    /** Sets the stock (stockNum whole, bulkStockNum exact for bulk goods). */
    static void setStock(JsonObject g, BigDecimal v) {
        if (bulk(g)) {
            g.addProperty("bulkStockNum", v.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros());
        }
        g.addProperty("stockNum", v.setScale(0, RoundingMode.DOWN).longValue());
    }

    /** Adds delta to the stock; for bulk goods counts are in thousandths (grams) when asked. */
    static void addStock(JsonObject g, BigDecimal delta) {
        setStock(g, stock(g).add(delta));
    }

    /** Category name of a first-category code. */
    static String categoryName(Call call, String code) {
        JsonObject c = call.state().table("categories").find("categoryCode", code);
        return c == null ? "" : s(c, "categoryName", "");
    }

    /** A new goods row for the store from the fields of an add request (SkuInfoModel). */
    static JsonObject newGoods(Call call, JsonObject info) {
        Table t = goods(call);
        JsonObject g = new JsonObject();
        g.addProperty("storeSkuId", t.nextId());
        long nextSale = nextSaleSkuId(call);
        g.addProperty("saleSkuId", nextSale++);
        g.addProperty("storeId", call.storeId());
        String skuCode = s(info, "skuCode");
        g.addProperty("skuCode", empty(skuCode) ? "S" + g.get("storeSkuId").getAsString() : skuCode);
        g.addProperty("barCode", s(info, "minBarCode", ""));
        g.addProperty("skuName", s(info, "skuName", ""));
        String cat = s(info, "firstCategoryCode", "");
        g.addProperty("firstCategoryCode", cat);
        JsonObject c = call.state().table("categories").find("categoryCode", cat);
        if (c != null) {
            g.add("firstCategoryId", c.get("firstCategoryId"));
        }
        g.addProperty("unit", s(info, "unit", ""));
        g.addProperty("standardName", s(info, "minStandard", ""));
        g.addProperty("salesPrice", money(dec(info, "salesPrice")));
        g.addProperty("costPrice", money(dec(info, "costPrice")));
        g.addProperty("saleType", n(info, "saleType", 1));
        g.addProperty("isBulk", n(info, "isBulk", 0));
        g.addProperty("stockNum", 0);
        if (bulk(g)) {
            g.addProperty("bulkStockNum", 0);
        }
        g.addProperty("skuStatus", 1);
        g.addProperty("isSupportMemberBenefit", 1);
        g.addProperty("commodityOrigin", s(info, "commodityOrigin", ""));
        g.addProperty("shelfLife", s(info, "shelfLife", ""));
        g.addProperty("mapCode", s(info, "mapCode", ""));
        g.addProperty("version", 1);
        g.addProperty("createTime", System.currentTimeMillis());
        JsonArray standards = new JsonArray();
        JsonElement list = info.get("standardList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement x : list.getAsJsonArray()) {
                JsonObject st = x.getAsJsonObject().deepCopy();
                st.addProperty("saleSkuId", nextSale++);
                standards.add(st);
            }
        }
        g.add("standardList", standards);
        g.addProperty("image", call.state().baseUrl() + "/files/images/" + g.get("storeSkuId").getAsString() + ".png");
        t.insert(g);
        return g;
    }

    private static long nextSaleSkuId(Call call) {
        long max = 300000;
        for (JsonObject g : goods(call).all()) {
            max = Math.max(max, n(g, "saleSkuId", 0));
            for (JsonObject st : standards(g)) {
                max = Math.max(max, n(st, "saleSkuId", 0));
            }
        }
        return max + 1;
    }
}
