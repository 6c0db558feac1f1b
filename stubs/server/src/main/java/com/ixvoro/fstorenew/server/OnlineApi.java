// Replacement server (stands in for the store app's back end): online shop goods, store and orders, image uploads.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The online shop of a store.
 *
 * <p>Goods: "onlineCategories" (two levels: fatherCategoryId 0 = top) and "onlineSkus" (id
 * o2oSkuId: storeId, saleSkuId / basicSkuId of the store goods, categoryId, putawayStatus 0 new /
 * 1 on sale / 2 off, onlineStockNum, salesOnlinePrice, setSalesPrice, o2oSkuVersion, imageIds).
 * Store goods without an online row are the "未分类" category (-1); addUnclassifiedSku gives them
 * one. Status filter values: -1 all, 1 on sale, 2 off sale, 4 sold out (online stock 0).
 *
 * <p>Pictures: "onlineImages" (imageId, url); flashStoreUpload stores uploaded files and answers
 * their ids; the picture library ("imageLibrary": standardId, imageIds) lists pictures by standard.
 *
 * <p>Store: "onlineStores" (one row per storeId). Orders: "onlineOrders" (id orderId; status 0
 * waiting, 1 accepted, 2 cancelled by the user, 3 refused by the user, 4 refused by the shop, 5
 * done; a stale version answers 312). Finishing an order keeps each line's sent price and delivered
 * count, and lowers the stock by the delivered counts.
 */
public class OnlineApi implements Api {
    static final long NO_CATEGORY = -1;

    @Override
    public void register(Routes r) {
        String s = "/flashStore/onlineSku/";
        r.auth(s + "querySkuStatus", this::statusCounts);
        r.auth(s + "queryCategory", this::categories);
        r.auth(s + "querySkuList", this::skuList);
        r.auth(s + "batchPutawaySkuSearch", this::putawaySearch);
        r.auth(s + "querySkuDetail", this::skuDetail);
        r.auth(s + "updateSkuInfo", this::updateSku);
        r.auth(s + "updateSkuStatus", this::updateStatus);
        r.auth(s + "batchUpdateSkuStatus", this::batchStatus);
        r.auth(s + "batchUpdateSku", this::batchUpdate);
        r.auth(s + "querySkuImageList", this::imageLibrary);
        r.auth(s + "addUnclassifiedSku", this::addUnclassified);
        r.auth(s + "skuSearch", this::search);
        r.upload("/upload/image/flashStoreUpload", this::upload);
        r.upload("/upload/image/uploadStoreImage", this::uploadStoreImage);
        String st = "/flashStore/onlineStore/";
        r.auth(st + "getOnlineStoreDetail", this::storeDetail);
        r.auth(st + "updateOnlineStoreInfo", this::updateStore);
        r.auth(st + "getOnlineShopStatus", this::shopStatus);
        String o = "/flashStore/onlineOrder/";
        r.auth(o + "getOnlineOrderList", this::orderList);
        r.auth(o + "getOnlineOrderStatistic", this::orderStatistic);
        r.auth(o + "getOnlineOrderDetail", this::orderDetail);
        r.auth(o + "storeAcceptOrder", call -> changeOrder(call, 0, 1));
        r.auth(o + "storeRefuseOrder", call -> changeOrder(call, 0, 4));
        r.auth(o + "consumerRefuseOrder", call -> changeOrder(call, 1, 3));
        r.auth(o + "storeConfirmOrder", call -> changeOrder(call, 1, 5));
    }

    // ---- goods ------------------------------------------------------------------------------

    static Table skus(Call call) {
        return call.state().table("onlineSkus");
    }

    static List<JsonObject> storeSkus(Call call) {
        return skus(call).findAll("storeId", call.storeId());
    }

    static JsonObject onlineOf(Call call, Object saleSkuId) {
        for (JsonObject o : storeSkus(call)) {
            if (Table.matches(o, "saleSkuId", saleSkuId)) {
                return o;
            }
        }
        return null;
    }

    static JsonObject store(Call call) {
        JsonObject s = call.state().table("onlineStores").find("storeId", call.storeId());
        if (s == null) {
            s = new JsonObject();
            s.addProperty("storeId", call.storeId());
            s.add("shopName", call.store().get("shopName"));
            s.addProperty("onlineStockAvailable", 1);
            s.addProperty("storeStatus", 0);
            s.addProperty("version", 1);
            s.addProperty("onlineStoreStatus", 0);
            s.addProperty("onlineGoodsStatus", 0);
            s.addProperty("onlineStoreInfoStatus", 0);
            call.state().table("onlineStores").insert(s);
        }
        return s;
    }

    static int stockAvailable(Call call) {
        return (int) Shop.n(store(call), "onlineStockAvailable", 1);
    }

    /** Matches the status filter (-1 / null all, 1 on, 2 off, 0 new, 4 sold out). */
    static boolean statusMatches(JsonObject o, Integer status) {
        if (status == null || status == -1) {
            return true;
        }
        if (status == 4) {
            return o != null && Shop.n(o, "onlineStockNum", 0) <= 0;
        }
        return o != null && Shop.n(o, "putawayStatus", 0) == status;
    }

    private static Integer optInt(Call call, String f) {
        JsonElement e = call.data().get(f);
        return e == null || e.isJsonNull() ? null : e.getAsInt();
    }

    /** OnlineItemGoodResponse of a goods row and its online row (null when not online). */
    static JsonObject item(Call call, JsonObject g, JsonObject o) {
        JsonObject r = new JsonObject();
        r.addProperty("saleSkuId", Shop.n(g, "saleSkuId", 0));
        r.addProperty("basicSkuId", Shop.n(g, "storeSkuId", 0));
        r.addProperty("skuVersion", o == null ? Shop.n(g, "version", 1) : Shop.n(o, "o2oSkuVersion", 1));
        r.add("o2oSkuId", o == null ? JsonNull.INSTANCE : o.get("o2oSkuId"));
        r.add("o2oSkuVersion", o == null ? JsonNull.INSTANCE : o.get("o2oSkuVersion"));
        r.addProperty("categoryId", o == null ? NO_CATEGORY : Shop.n(o, "categoryId", NO_CATEGORY));
        r.addProperty("skuName", Shop.s(g, "skuName"));
        r.addProperty("imageUrl", firstImage(call, g, o));
        r.addProperty("stockNum", Shop.n(g, "stockNum", 0));
        r.addProperty("onlineStockNum", o == null ? 0 : Shop.n(o, "onlineStockNum", 0));
        r.addProperty("onlineStockAvailable", stockAvailable(call));
        r.addProperty("price", Shop.money(Shop.dec(g, "salesPrice")));
        r.addProperty("salesprice", Shop.money(Shop.dec(g, "salesPrice")));
        r.addProperty("salesOnlinePrice", o == null ? Shop.money(Shop.dec(g, "salesPrice")) : Shop.s(o, "salesOnlinePrice"));
        r.addProperty("putawayStatus", o == null ? 0 : Shop.n(o, "putawayStatus", 0));
        return r;
    }

    /** First online picture of an online row ("" when it has none); goods not online show their own picture. */
    static String firstImage(Call call, JsonObject g, JsonObject o) {
        if (o != null && o.has("imageIds") && o.getAsJsonArray("imageIds").size() > 0) {
            JsonObject img = call.state().table("onlineImages").find("imageId", o.getAsJsonArray("imageIds").get(0));
            if (img != null) {
                return Shop.s(img, "url");
            }
        }
        return o != null ? "" : Shop.s(g, "image");
    }

    /** Category ids under this one (itself and its children). */
    static Set<String> categoryAndChildren(Call call, long categoryId) {
        Set<String> ids = new HashSet<>();
        ids.add(String.valueOf(categoryId));
        for (JsonObject c : call.state().table("onlineCategories").findAll("fatherCategoryId", categoryId)) {
            ids.add(Shop.s(c, "categoryId"));
        }
        return ids;
    }

    /** Goods rows of the category (-1: not online) with the status filter and key. */
    static List<JsonObject[]> goodsOf(Call call, Long categoryId, Integer status, List<Integer> statusList, String key) {
        List<JsonObject[]> out = new ArrayList<>();
        Set<String> cats = categoryId == null ? null : categoryAndChildren(call, categoryId);
        for (JsonObject g : Shop.storeGoods(call)) {
            JsonObject o = onlineOf(call, Shop.s(g, "saleSkuId"));
            if (categoryId != null) {
                if (categoryId == NO_CATEGORY ? o != null && Shop.n(o, "categoryId", NO_CATEGORY) != NO_CATEGORY
                        : o == null || !cats.contains(Shop.s(o, "categoryId"))) {
                    continue;
                }
            }
            if (categoryId == null || categoryId != NO_CATEGORY) {
                if (!statusMatches(o, status)) {
                    continue;
                }
                if (statusList != null && !statusList.isEmpty()
                        && (o == null || !statusList.contains((int) Shop.n(o, "putawayStatus", 0)))) {
                    continue;
                }
            }
            if (!Shop.matchesKey(g, key)) {
                continue;
            }
            out.add(new JsonObject[]{g, o});
        }
        return out;
    }

    Object statusCounts(Call call) {
        int[] codes = {-1, 4, 1, 2};
        String[] names = {"全部", "已售罄", "已上架", "已下架"};
        JsonArray out = new JsonArray();
        List<JsonObject> mine = storeSkus(call);
        for (int i = 0; i < codes.length; i++) {
            long n = 0;
            for (JsonObject o : mine) {
                if (statusMatches(o, codes[i])) {
                    n++;
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("statusCount", n);
            r.addProperty("putawayStatus", codes[i]);
            r.addProperty("putawayStatusStr", names[i]);
            out.add(r);
        }
        return out;
    }

    private static JsonObject category(JsonObject c, long count) {
        JsonObject r = new JsonObject();
        r.add("categoryCode", c.get("categoryCode"));
        r.add("categoryId", c.get("categoryId"));
        r.add("categoryName", c.get("categoryName"));
        r.add("father", c.get("father"));
        r.addProperty("fatherCategoryId", Shop.n(c, "fatherCategoryId", 0));
        r.addProperty("level", Shop.n(c, "fatherCategoryId", 0) == 0 ? 1 : 2);
        r.addProperty("skuCount", count);
        return r;
    }

    /** QueryCategoryRequest: top categories with children and goods counts for the status. */
    Object categories(Call call) {
        Integer status = optInt(call, "putawayStatus");
        JsonArray out = new JsonArray();
        for (JsonObject top : call.state().table("onlineCategories").findAll("fatherCategoryId", 0)) {
            JsonArray children = new JsonArray();
            long total = 0;
            for (JsonObject c : call.state().table("onlineCategories").findAll("fatherCategoryId", top.get("categoryId"))) {
                long n = goodsOf(call, c.get("categoryId").getAsLong(), status, null, null).size();
                total += n;
                JsonObject child = category(c, n);
                child.addProperty("leafNode", 1);
                children.add(child);
            }
            JsonObject r = category(top, total);
            r.addProperty("leafNode", children.size() == 0 ? 1 : 0);
            r.add("childCategory", children);
            out.add(r);
        }
        if (status == null || status == -1) {
            JsonObject none = new JsonObject();
            none.addProperty("categoryId", NO_CATEGORY);
            none.addProperty("categoryName", "未分类");
            none.addProperty("categoryCode", "");
            none.addProperty("fatherCategoryId", 0);
            JsonObject r = category(none, goodsOf(call, NO_CATEGORY, null, null, null).size());
            r.addProperty("leafNode", 1);
            r.add("childCategory", new JsonArray());
            out.add(r);
        }
        return out;
    }

    private Object list(Call call, List<Integer> statusList) {
        Long categoryId = call.data().has("categoryId") && !call.data().get("categoryId").isJsonNull() ? call.num("categoryId", 0) : null;
        List<JsonObject[]> rows = goodsOf(call, categoryId, optInt(call, "putawayStatus"), statusList, call.str("skuKey"));
        JsonArray list = new JsonArray();
        for (JsonObject[] x : Shop.page(rows, call.num("start", 0), call.num("length", 20))) {
            list.add(item(call, x[0], x[1]));
        }
        JsonObject out = new JsonObject();
        out.addProperty("onlineStockAvailable", stockAvailable(call));
        out.add("skuList", list);
        return out;
    }

    Object skuList(Call call) {
        List<Integer> statusList = new ArrayList<>();
        for (String s : Shop.strings(call.data(), "statusList")) {
            statusList.add(Integer.parseInt(s));
        }
        return list(call, statusList);
    }

    /** Goods that can be put on sale (new or off sale). */
    Object putawaySearch(Call call) {
        List<Integer> statusList = new ArrayList<>();
        for (String s : Shop.strings(call.data(), "statusList")) {
            statusList.add(Integer.parseInt(s));
        }
        if (statusList.isEmpty()) {
            statusList.add(0);
            statusList.add(2);
        }
        return list(call, statusList);
    }

    static JsonObject goodsOfSale(Call call, Object saleSkuId) {
        JsonObject g = Shop.bySaleSkuId(call, saleSkuId);
        if (g == null) {
            throw new ApiException("商品不存在");
        }
        return g;
    }

    static JsonObject onlineRow(Call call, Object saleSkuId, Object o2oSkuId) {
        JsonObject o = null;
        if (o2oSkuId != null && !(o2oSkuId instanceof JsonElement && ((JsonElement) o2oSkuId).isJsonNull())) {
            o = skus(call).get(o2oSkuId);
        }
        if (o == null && saleSkuId != null) {
            o = onlineOf(call, saleSkuId);
        }
        if (o == null || !Table.matches(o, "storeId", call.storeId())) {
            throw new ApiException("该商品未添加到线上商城");
        }
        return o;
    }

    static JsonArray images(Call call, JsonObject g, JsonObject o) {
        JsonArray out = new JsonArray();
        if (o != null && o.has("imageIds")) {
            for (JsonElement id : o.getAsJsonArray("imageIds")) {
                JsonObject img = call.state().table("onlineImages").find("imageId", id);
                if (img != null) {
                    JsonObject r = new JsonObject();
                    r.add("imageId", img.get("imageId"));
                    r.addProperty("saleSkuId", Shop.n(g, "saleSkuId", 0));
                    r.addProperty("standardId", Shop.n(g, "saleSkuId", 0));
                    r.add("url", img.get("url"));
                    r.addProperty("flag", 1);
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** saleSkuId: OnlineGoodDetailResponse. */
    Object skuDetail(Call call) {
        JsonObject g = goodsOfSale(call, call.str("saleSkuId"));
        JsonObject o = onlineOf(call, Shop.s(g, "saleSkuId"));
        JsonObject r = new JsonObject();
        r.addProperty("relationStandardId", Shop.n(g, "storeSkuId", 0));
        r.add("o2oSkuId", o == null ? JsonNull.INSTANCE : o.get("o2oSkuId"));
        r.addProperty("standardId", Shop.n(g, "saleSkuId", 0));
        r.addProperty("id", Shop.n(g, "saleSkuId", 0));
        long cat = o == null ? NO_CATEGORY : Shop.n(o, "categoryId", NO_CATEGORY);
        r.addProperty("categoryId", cat);
        JsonObject c = call.state().table("onlineCategories").find("categoryId", cat);
        r.addProperty("categoryName", c == null ? "未分类" : Shop.s(c, "categoryName"));
        r.addProperty("skuName", Shop.s(g, "skuName"));
        r.addProperty("barCode", Shop.s(g, "barCode"));
        r.addProperty("stockNum", Shop.n(g, "stockNum", 0));
        r.addProperty("onlineStockNum", o == null ? 0 : Shop.n(o, "onlineStockNum", 0));
        r.addProperty("onlineStockAvailable", stockAvailable(call));
        r.addProperty("unit", Shop.s(g, "unit"));
        r.addProperty("standardName", Shop.s(g, "standardName"));
        r.addProperty("salesprice", Shop.money(Shop.dec(g, "salesPrice")));
        r.addProperty("salesOnlinePrice", o == null ? Shop.money(Shop.dec(g, "salesPrice")) : Shop.s(o, "salesOnlinePrice"));
        if (o != null && !Shop.empty(Shop.s(o, "setSalesPrice"))) {
            r.addProperty("setSalesPrice", Shop.s(o, "setSalesPrice"));
        }
        r.addProperty("putawayStatus", o == null ? 0 : Shop.n(o, "putawayStatus", 0));
        r.add("imageList", images(call, g, o));
        return r;
    }

    /** OnlineEditDetailRequest: price, stock, original price, pictures and status. */
    Object updateSku(Call call) {
        JsonObject d = call.data();
        if (onlineOf(call, call.str("saleSkuId")) == null) {
            // 未分类 goods may be edited before they join a category: their row stays in category -1
            newOnlineRow(call, goodsOfSale(call, call.str("saleSkuId"))).addProperty("categoryId", NO_CATEGORY);
        }
        JsonObject o = onlineRow(call, call.str("saleSkuId"), d.get("o2oSkuId"));
        BigDecimal price = Shop.dec(call.str("salesOnlinePrice"));
        if (price.signum() <= 0) {
            throw new ApiException("售价范围为0.01-99999.99");
        }
        JsonArray ids = new JsonArray();
        JsonElement list = d.get("imageList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement x : list.getAsJsonArray()) {
                JsonObject img = x.getAsJsonObject();
                if (img.has("imageId") && !img.get("imageId").isJsonNull()
                        && call.state().table("onlineImages").find("imageId", img.get("imageId")) != null) {
                    ids.add(img.get("imageId").getAsLong());
                }
            }
        }
        if (ids.size() == 0) {
            throw new ApiException("请选择图片");
        }
        o.add("imageIds", ids);
        o.addProperty("salesOnlinePrice", Shop.money(price));
        o.addProperty("setSalesPrice", Shop.empty(call.str("setSalesPrice")) ? "" : Shop.money(Shop.dec(call.str("setSalesPrice"))));
        if (!Shop.empty(call.str("onlineStockNum"))) {
            o.addProperty("onlineStockNum", Math.max(0, call.num("onlineStockNum", 0)));
        }
        long status = call.num("putawayStatus", Shop.n(o, "putawayStatus", 0));
        if (status == 1 || status == 2) {
            o.addProperty("putawayStatus", status);
        }
        o.addProperty("o2oSkuVersion", Shop.n(o, "o2oSkuVersion", 1) + 1);
        return null;
    }

    private static void setStatus(JsonObject o, long operationType) {
        o.addProperty("putawayStatus", operationType == 1 ? 1 : 2);
        o.addProperty("o2oSkuVersion", Shop.n(o, "o2oSkuVersion", 1) + 1);
    }

    private static void checkPutaway(Call call, JsonObject o, long operationType) {
        if (operationType == 1 && (!o.has("imageIds") || o.getAsJsonArray("imageIds").size() == 0)) {
            JsonObject g = Shop.bySaleSkuId(call, Shop.s(o, "saleSkuId"));
            throw new ApiException("请先完善商品图片：" + (g == null ? "" : Shop.s(g, "skuName")));
        }
    }

    /** OnlineUpdateStatusRequest: operationType 1 puts on sale, 0 takes off. */
    Object updateStatus(Call call) {
        JsonObject p = call.data().has("skuParam") && call.data().get("skuParam").isJsonObject()
                ? call.data().getAsJsonObject("skuParam") : new JsonObject();
        JsonObject o = onlineRow(call, Shop.s(p, "saleSkuId"), p.get("o2oSkuId"));
        long op = call.num("operationType", 0);
        checkPutaway(call, o, op);
        setStatus(o, op);
        return null;
    }

    Object batchStatus(Call call) {
        long op = call.num("operationType", 0);
        JsonElement list = call.data().get("skuList");
        List<JsonObject> rows = new ArrayList<>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement x : list.getAsJsonArray()) {
                JsonObject p = x.getAsJsonObject();
                rows.add(onlineRow(call, Shop.s(p, "saleSkuId"), p.get("o2oSkuId")));
            }
        }
        if (rows.isEmpty()) {
            throw new ApiException("请选择商品");
        }
        for (JsonObject o : rows) {
            checkPutaway(call, o, op);
        }
        for (JsonObject o : rows) {
            setStatus(o, op);
        }
        return null;
    }

    /** OnlineBatchEditRequest: price / stock per goods; those that fail come back with 1702. */
    Object batchUpdate(Call call) {
        JsonElement list = call.data().get("skuList");
        JsonArray failed = new JsonArray();
        if (list != null && list.isJsonArray()) {
            for (JsonElement x : list.getAsJsonArray()) {
                JsonObject p = x.getAsJsonObject();
                JsonObject o;
                try {
                    o = onlineRow(call, Shop.s(p, "saleSkuId"), p.get("o2oSkuId"));
                } catch (ApiException e) {
                    continue;
                }
                BigDecimal price = Shop.dec(Shop.s(p, "salesOnlinePrice"));
                long version = Shop.n(p, "version", 0);
                boolean stale = version > 0 && version != Shop.n(o, "o2oSkuVersion", 1);
                if (price.signum() <= 0 || price.compareTo(new BigDecimal("99999.99")) > 0 || stale) {
                    JsonObject g = Shop.bySaleSkuId(call, Shop.s(o, "saleSkuId"));
                    if (g != null) {
                        failed.add(item(call, g, o));
                    }
                    continue;
                }
                o.addProperty("salesOnlinePrice", Shop.money(price));
                if (p.has("onlineStockNum") && !p.get("onlineStockNum").isJsonNull()) {
                    o.addProperty("onlineStockNum", Math.max(0, Shop.n(p, "onlineStockNum", 0)));
                }
                o.addProperty("o2oSkuVersion", Shop.n(o, "o2oSkuVersion", 1) + 1);
            }
        }
        if (failed.size() > 0) {
            throw new ApiException(1702, "部分商品编辑失败", failed);
        }
        return new JsonArray();
    }

    /** standardId (saleSkuId): the pictures the library ("imageLibrary") holds for that standard. */
    Object imageLibrary(Call call) {
        JsonObject lib = call.state().table("imageLibrary").get(call.num("standardId", 0));
        List<JsonObject> pics = new ArrayList<>();
        if (lib != null) {
            for (JsonElement id : lib.getAsJsonArray("imageIds")) {
                pics.add(call.state().table("onlineImages").find("imageId", id));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject img : Shop.page(pics, call.num("start", 0), call.num("length", 20))) {
            JsonObject r = new JsonObject();
            r.add("imageId", img.get("imageId"));
            r.add("url", img.get("url"));
            out.add(r);
        }
        return out;
    }

    /** AddNoCategoryRequest: store goods (basicSkuIds = storeSkuIds) join the online category. */
    Object addUnclassified(Call call) {
        long categoryId = call.num("categoryId", NO_CATEGORY);
        if (call.state().table("onlineCategories").find("categoryId", categoryId) == null) {
            throw new ApiException("请选择分类");
        }
        List<String> ids = Shop.strings(call.data(), "basicSkuIds");
        if (ids.isEmpty()) {
            throw new ApiException("请选择商品");
        }
        for (String id : ids) {
            JsonObject g = Shop.goodsRow(call, id);
            JsonObject o = onlineOf(call, Shop.s(g, "saleSkuId"));
            if (o == null) {
                o = newOnlineRow(call, g);
            }
            o.addProperty("categoryId", categoryId);
        }
        return null;
    }

    /** A new online row of store goods: not on sale, its stock and price, no pictures. */
    static JsonObject newOnlineRow(Call call, JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("storeId", call.storeId());
        o.add("saleSkuId", g.get("saleSkuId"));
        o.add("basicSkuId", g.get("storeSkuId"));
        o.addProperty("putawayStatus", 0);
        o.addProperty("onlineStockNum", Math.max(0, Shop.n(g, "stockNum", 0)));
        o.addProperty("salesOnlinePrice", Shop.money(Shop.dec(g, "salesPrice")));
        o.addProperty("setSalesPrice", "");
        o.addProperty("o2oSkuVersion", 1);
        o.add("imageIds", new JsonArray());
        skus(call).insert(o);
        return o;
    }

    /** OnlineSkuSearchRequest: goods of the online shop by key. */
    Object search(Call call) {
        String key = call.str("skuKey");
        List<JsonObject[]> rows = new ArrayList<>();
        for (JsonObject[] x : goodsOf(call, null, null, null, key)) {
            if (x[1] != null) {
                rows.add(x);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject[] x : Shop.page(rows, call.num("start", 0), call.num("length", 20))) {
            JsonObject i = item(call, x[0], x[1]);
            JsonObject r = new JsonObject();
            for (String f : new String[]{"saleSkuId", "basicSkuId", "skuVersion", "o2oSkuId", "o2oSkuVersion", "categoryId",
                    "skuName", "imageUrl", "onlineStockNum", "salesOnlinePrice", "putawayStatus"}) {
                r.add(f, i.get(f));
            }
            list.add(r);
        }
        JsonObject out = new JsonObject();
        out.addProperty("onlineStockAvailable", stockAvailable(call));
        out.add("skuList", list);
        return out;
    }

    /** Multipart "imageFileList": stores each picture, answers their ids (as text). */
    Object upload(Call call) {
        JsonArray ids = new JsonArray();
        Table images = call.state().table("onlineImages");
        for (Part p : call.parts()) {
            if (p.fileName == null) {
                continue;
            }
            long id = 900000 + images.size() + 1;
            while (images.find("imageId", id) != null) {
                id++;
            }
            String ext = p.fileName.contains(".") ? p.fileName.substring(p.fileName.lastIndexOf('.')) : ".jpg";
            String url = call.state().putFile("/files/upload/" + id + ext, p.data,
                    p.contentType == null ? "image/jpeg" : p.contentType);
            JsonObject img = new JsonObject();
            img.addProperty("imageId", id);
            img.addProperty("url", url);
            images.insert(img);
            ids.add(String.valueOf(id));
        }
        if (ids.size() == 0) {
            throw new ApiException("请选择图片");
        }
        return ids;
    }

    /** Multipart store picture: its URL (ImageUploadResponse). */
    Object uploadStoreImage(Call call) {
        for (Part p : call.parts()) {
            if (p.fileName != null) {
                String url = call.state().putFile("/files/upload/store_" + call.storeId() + "_" + System.nanoTime() + ".jpg",
                        p.data, p.contentType == null ? "image/jpeg" : p.contentType);
                JsonObject r = new JsonObject();
                r.addProperty("imageUrl", url);
                return r;
            }
        }
        throw new ApiException("请选择图片");
    }

    // ---- store ------------------------------------------------------------------------------

    private static final String[] STORE_FIELDS = {"businessEndTime", "businessStartTime", "city", "county",
            "detailAddress", "province", "serviceArea", "storeImageUrl", "telephoneNumber", "township"};

    Object storeDetail(Call call) {
        JsonObject s = store(call);
        JsonObject r = new JsonObject();
        for (String f : STORE_FIELDS) {
            r.addProperty(f, Shop.s(s, f));
        }
        r.addProperty("o2oUserId", Shop.n(s, "o2oUserId", call.storeId()));
        r.addProperty("onlineStockAvailable", Shop.n(s, "onlineStockAvailable", 1));
        r.addProperty("shopName", Shop.s(s, "shopName", Shop.s(call.store(), "shopName")));
        r.addProperty("startingPrice", Shop.s(s, "startingPrice", "0"));
        r.addProperty("storeId", call.storeId());
        r.addProperty("storeStatus", Shop.n(s, "storeStatus", 0));
        r.addProperty("version", Shop.n(s, "version", 1));
        return r;
    }

    Object updateStore(Call call) {
        JsonObject s = store(call);
        if (!Shop.empty(call.str("version")) && call.num("version", 0) != Shop.n(s, "version", 1)) {
            throw new ApiException(312, "店铺信息已被修改，请刷新后重试");
        }
        String start = call.str("businessStartTime");
        String end = call.str("businessEndTime");
        if (!Shop.empty(start) && !Shop.empty(end) && start.compareTo(end) >= 0) {
            throw new ApiException("营业结束时间须晚于开始时间");
        }
        for (String f : STORE_FIELDS) {
            if (call.data().has(f) && !call.data().get(f).isJsonNull()) {
                s.addProperty(f, call.str(f));
            }
        }
        if (call.data().has("startingPrice") && !call.data().get("startingPrice").isJsonNull()) {
            s.addProperty("startingPrice", Shop.dec(call.str("startingPrice")).stripTrailingZeros().toPlainString());
        }
        if (call.data().has("onlineStockAvailable")) {
            s.addProperty("onlineStockAvailable", call.num("onlineStockAvailable", 1));
        }
        if (call.data().has("storeStatus")) {
            s.addProperty("storeStatus", call.num("storeStatus", 0));
        }
        s.addProperty("onlineStoreInfoStatus", 1);
        s.addProperty("version", Shop.n(s, "version", 1) + 1);
        return null;
    }

    Object shopStatus(Call call) {
        JsonObject s = store(call);
        JsonObject r = new JsonObject();
        r.addProperty("storeStatus", Shop.n(s, "storeStatus", 0));
        r.addProperty("onlineStoreStatus", Shop.n(s, "onlineStoreStatus", 0));
        return r;
    }

    // ---- orders -----------------------------------------------------------------------------

    static Table orders(Call call) {
        return call.state().table("onlineOrders");
    }

    static JsonObject order(Call call, Object id) {
        JsonObject o = orders(call).get(id);
        if (o == null || !Table.matches(o, "storeId", call.storeId())) {
            throw new ApiException("订单不存在");
        }
        return o;
    }

    /** Count of a line: the delivered count once the order is finished, else the ordered count. */
    static long delivered(JsonObject l) {
        return Shop.n(l, "actualDeliveringNum", Shop.n(l, "count", 0));
    }

    /** Totals of an order: [sales, cost]. */
    static BigDecimal[] totals(JsonObject o) {
        BigDecimal sales = BigDecimal.ZERO;
        BigDecimal cost = BigDecimal.ZERO;
        for (JsonElement x : o.getAsJsonArray("lines")) {
            JsonObject l = x.getAsJsonObject();
            BigDecimal n = BigDecimal.valueOf(delivered(l));
            sales = sales.add(Shop.dec(l, "salesPrice").multiply(n));
            cost = cost.add(Shop.dec(l, "costPrice").multiply(n));
        }
        return new BigDecimal[]{sales, cost};
    }

    static long pieces(JsonObject o) {
        long n = 0;
        for (JsonElement x : o.getAsJsonArray("lines")) {
            n += delivered(x.getAsJsonObject());
        }
        return n;
    }

    static JsonObject orderRow(JsonObject o) {
        BigDecimal[] t = totals(o);
        JsonObject r = new JsonObject();
        r.add("address", o.get("address"));
        r.add("deliverTime", o.get("deliverTime"));
        r.add("orderCode", o.get("orderCode"));
        r.addProperty("orderDeliveringNum", String.valueOf(pieces(o)));
        r.add("orderId", o.get("orderId"));
        r.add("orderStatus", o.get("orderStatus"));
        r.add("orderTime", o.get("orderTime"));
        r.add("payMode", o.get("payMode"));
        r.add("payStatus", o.get("payStatus"));
        r.addProperty("totalCostPrice", Shop.money(t[1]));
        r.addProperty("totalProfit", Shop.money(t[0].subtract(t[1])));
        r.addProperty("totalSalesPrice", Shop.has(o, "actualAmount") ? Shop.s(o, "actualAmount") : Shop.money(t[0]));
        r.add("updater", o.get("updater"));
        r.add("version", o.get("version"));
        return r;
    }

    Object orderList(Call call) {
        long status = call.num("orderStatus", -1);
        List<JsonObject> all = orders(call).findAll("storeId", call.storeId());
        List<JsonObject> rows = new ArrayList<>();
        int pending = 0;
        int received = 0;
        for (JsonObject o : all) {
            long s = Shop.n(o, "orderStatus", 0);
            pending += s == 0 ? 1 : 0;
            received += s == 1 ? 1 : 0;
            if (status == -1 || s == status) {
                rows.add(o);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> Shop.n(o, "orderTime", 0)).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject o : Shop.page(rows, call.num("start", 0), call.num("length", 20))) {
            list.add(orderRow(o));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("pendingOrderNum", pending);
        out.addProperty("receivedOrderNum", received);
        return out;
    }

    Object orderStatistic(Call call) {
        JsonObject s = store(call);
        int pending = 0;
        int received = 0;
        int done = 0;
        BigDecimal sales = BigDecimal.ZERO;
        for (JsonObject o : orders(call).findAll("storeId", call.storeId())) {
            long st = Shop.n(o, "orderStatus", 0);
            pending += st == 0 ? 1 : 0;
            received += st == 1 ? 1 : 0;
            if (st == 5) {
                done++;
                sales = sales.add(Shop.has(o, "actualAmount") ? Shop.dec(o, "actualAmount") : totals(o)[0]);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("onlineGoodsStatus", Shop.n(s, "onlineGoodsStatus", 0));
        r.addProperty("onlineStoreInfoStatus", Shop.n(s, "onlineStoreInfoStatus", 0));
        r.addProperty("onlineStoreStatus", Shop.n(s, "onlineStoreStatus", 0));
        r.addProperty("orderNum", done);
        r.addProperty("pendingOrderNum", pending);
        r.addProperty("receivedOrderNum", received);
        r.addProperty("totalSales", Shop.money(sales));
        return r;
    }

    Object orderDetail(Call call) {
        JsonObject o = order(call, call.num("orderId", 0));
        JsonObject r = orderRow(o);
        r.addProperty("orderDeliveringNum", pieces(o));
        r.add("consigneeName", o.get("consigneeName"));
        r.add("consigneePhone", o.get("consigneePhone"));
        r.add("refuseReason", o.get("refuseReason"));
        r.add("remark", o.get("remark"));
        for (String f : new String[]{"totalCostPrice", "totalProfit", "updater"}) {
            r.remove(f);
        }
        JsonArray list = new JsonArray();
        for (JsonElement x : o.getAsJsonArray("lines")) {
            JsonObject l = x.getAsJsonObject();
            long n = delivered(l);
            BigDecimal price = Shop.dec(l, "salesPrice");
            BigDecimal cost = Shop.dec(l, "costPrice");
            JsonObject d = new JsonObject();
            d.addProperty("actualDeliveringNum", n);
            d.add("barCode", l.get("barCode"));
            d.addProperty("costPrice", Shop.money(cost));
            d.add("orderDetailId", l.get("orderDetailId"));
            d.add("orderTime", o.get("orderTime"));
            d.addProperty("profit", Shop.money(price.subtract(cost)));
            d.addProperty("salesPrice", Shop.money(price));
            d.add("skuCode", l.get("skuCode"));
            d.add("skuName", l.get("skuName"));
            d.add("standard", l.get("standard"));
            d.addProperty("totalSalesPrice", Shop.money(price.multiply(BigDecimal.valueOf(n))));
            d.add("unit", l.get("unit"));
            list.add(d);
        }
        r.add("list", list);
        return r;
    }

    /**
     * Moves an order from status "from" to "to" (accept 0 -> 1, shop refusal 0 -> 4, user refusal
     * 1 -> 3, finish 1 -> 5); a stale version or state answers 312.
     */
    Object changeOrder(Call call, int from, int to) {
        JsonObject o = order(call, call.num("orderId", 0));
        if (Shop.n(o, "orderStatus", 0) != from
                || (!Shop.empty(call.str("version")) && call.num("version", 0) != Shop.n(o, "version", 1))) {
            throw new ApiException(312, "订单状态已变更，请刷新");
        }
        o.addProperty("orderStatus", to);
        o.addProperty("updater", call.str("cashierName"));
        o.addProperty("version", Shop.n(o, "version", 1) + 1);
        JsonObject r = new JsonObject();
        r.addProperty("status", 1);
        if (to == 1) {
            o.addProperty("acceptTime", call.num("progressDeliveringTime", System.currentTimeMillis()));
            return r;
        }
        r.add("orderCode", o.get("orderCode"));
        r.addProperty("errorMsg", "");
        if (to == 4) {
            o.addProperty("refuseReason", call.str("refuseReason"));
        }
        if (to == 4 || to == 3) {
            if (Shop.n(o, "payStatus", 1) == 2) {
                o.addProperty("payStatus", 3);
            }
            r.addProperty("refundStatus", Shop.n(o, "payStatus", 1) == 3 ? 1 : 0);
            return r;
        }
        JsonElement details = call.data().get("orderDetails");
        for (JsonElement x : o.getAsJsonArray("lines")) {
            JsonObject l = x.getAsJsonObject();
            long n = Shop.n(l, "count", 0);
            if (details != null && details.isJsonArray()) {
                for (JsonElement y : details.getAsJsonArray()) {
                    if (Table.matches(y.getAsJsonObject(), "orderDetailId", l.get("orderDetailId"))) {
                        n = Shop.n(y.getAsJsonObject(), "actualDeliveringNum", n);
                        l.addProperty("salesPrice", Shop.money(Shop.dec(
                                Shop.s(y.getAsJsonObject(), "salesPrice", Shop.s(l, "salesPrice")))));
                    }
                }
            }
            l.addProperty("actualDeliveringNum", n);
            JsonObject g = Shop.bySaleSkuId(call, Shop.s(l, "saleSkuId"));
            if (g != null) {
                Shop.addStock(g, BigDecimal.valueOf(-n));
                JsonObject online = onlineOf(call, Shop.s(g, "saleSkuId"));
                if (online != null) {
                    online.addProperty("onlineStockNum", Math.max(0, Shop.n(online, "onlineStockNum", 0) - n));
                }
            }
        }
        if (!Shop.empty(call.str("actualAmount"))) {
            o.addProperty("actualAmount", Shop.money(Shop.dec(call.str("actualAmount"))));
        }
        o.addProperty("finishTime", call.num("finishTime", System.currentTimeMillis()));
        if (Shop.n(o, "payStatus", 1) == 1) {
            o.addProperty("payStatus", 2);
        }
        r.addProperty("refundStatus", 0);
        return r;
    }
}
