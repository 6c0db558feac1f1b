// Replacement server (stands in for the store app's back end): shelves (storerack).
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The store's shelves (table "shelves", id rackId): rackName and storeSkuIds (the goods bound to
 * it). List, add, delete, the goods of a shelf, whether a goods is bound (502 when not), bind.
 */
public class ShelfApi implements Api {

    @Override
    public void register(Routes r) {
        r.auth("/flashStore/storerack/getRackList", this::list);
        r.auth("/flashStore/storerack/addRack", this::add);
        r.auth("/flashStore/storerack/deleteStoreRack", this::delete);
        r.auth("/flashStore/storerack/getRackSkuList", this::skus);
        r.auth("/flashStore/storerack/querySkuBindingRack", this::isBound);
        r.auth("/flashStore/storerack/skuBindingRack", this::bind);
    }

    private static JsonObject rack(Call call) {
        JsonObject rack = call.state().table("shelves").get(call.str("rackId"));
        if (rack == null || !Table.matches(rack, "storeId", call.storeId())) {
            throw new ApiException("货架不存在");
        }
        if (!rack.has("storeSkuIds") || !rack.get("storeSkuIds").isJsonArray()) {
            rack.add("storeSkuIds", new JsonArray());
        }
        return rack;
    }

    private static boolean holds(JsonObject rack, String storeSkuId) {
        for (JsonElement id : rack.getAsJsonArray("storeSkuIds")) {
            if (id.getAsString().equals(storeSkuId)) {
                return true;
            }
        }
        return false;
    }

    Object list(Call call) {
        JsonArray out = new JsonArray();
        for (JsonObject rack : call.state().table("shelves").findAll("storeId", call.storeId())) {
            JsonObject o = new JsonObject();
            o.add("rackId", rack.get("rackId"));
            o.add("rackName", rack.get("rackName"));
            out.add(o);
        }
        return out;
    }

    Object add(Call call) {
        String name = call.str("rackName");
        if (Shop.empty(name)) {
            throw new ApiException("请输入货架名称");
        }
        List<JsonObject> mine = call.state().table("shelves").findAll("storeId", call.storeId());
        for (JsonObject rack : mine) {
            if (name.trim().equals(Shop.s(rack, "rackName"))) {
                throw new ApiException("货架名称已存在");
            }
        }
        JsonObject rack = new JsonObject();
        rack.addProperty("storeId", call.storeId());
        rack.addProperty("rackName", name.trim());
        rack.add("storeSkuIds", new JsonArray());
        call.state().table("shelves").insert(rack);
        return null;
    }

    Object delete(Call call) {
        JsonObject rack = rack(call);
        call.state().table("shelves").delete(rack.get("rackId"));
        return null;
    }

    Object skus(Call call) {
        JsonObject rack = rack(call);
        JsonArray out = new JsonArray();
        for (JsonElement id : rack.getAsJsonArray("storeSkuIds")) {
            JsonObject g = Shop.goods(call).get(id.getAsString());
            if (g != null) {
                out.add(GoodsApi.goodsModel(g));
            }
        }
        return out;
    }

    /** Success when the goods is bound to the shelf; 502 when it is not. */
    Object isBound(Call call) {
        JsonObject rack = rack(call);
        Shop.goodsRow(call, call.str("storeSkuId"));
        if (!holds(rack, call.str("storeSkuId"))) {
            throw new ApiException(502, "该商品未绑定当前货架");
        }
        return null;
    }

    Object bind(Call call) {
        JsonObject rack = rack(call);
        JsonObject g = Shop.goodsRow(call, call.str("storeSkuId"));
        if (!holds(rack, Shop.s(g, "storeSkuId"))) {
            rack.getAsJsonArray("storeSkuIds").add(g.get("storeSkuId").getAsLong());
        }
        if (Shop.n(g, "skuStatus", 1) != 1) {
            g.addProperty("skuStatus", 1);
            g.addProperty("version", Shop.n(g, "version", 1) + 1);
        }
        return null;
    }
}
