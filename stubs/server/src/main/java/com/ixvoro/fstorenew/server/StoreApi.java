// Replacement server (stands in for the store app's back end): the logged-in store's own settings.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonObject;

/**
 * getStoreInfo4Set (code, name, address), getStorePayment (payment and points switches) and
 * grouppurchase/getOpenGroupPurchase (whether the store has group buying), all from the store row.
 */
public class StoreApi implements Api {

    @Override
    public void register(Routes r) {
        r.auth("/flashStore/login/getStoreInfo4Set", this::storeInfo);
        r.auth("/flashStore/login/getStorePayment", this::storePayment);
        r.auth("/flashStore/grouppurchase/getOpenGroupPurchase", this::openGroupPurchase);
    }

    Object storeInfo(Call call) {
        JsonObject store = call.store();
        JsonObject out = new JsonObject();
        out.add("storeCode", store.get("storeCode"));
        out.add("shopName", store.get("shopName"));
        out.add("storeAddress", store.get("storeAddress"));
        return out;
    }

    Object storePayment(Call call) {
        JsonObject store = call.store();
        JsonObject out = new JsonObject();
        out.add("storePayment", store.get("storePayment"));
        out.add("pointState", store.get("pointState"));
        return out;
    }

    Object openGroupPurchase(Call call) {
        JsonObject store = call.store();
        JsonObject out = new JsonObject();
        out.addProperty("openGroupPurchase", store.has("openGroupPurchase") ? store.get("openGroupPurchase").getAsInt() : 0);
        return out;
    }
}
