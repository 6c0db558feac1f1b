// Replacement server (stands in for the store app's back end): suppliers.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The store's suppliers (table "suppliers"): list, detail, add, edit (version must match), delete.
 */
public class SupplierApi implements Api {
    private static final String[] FIELDS = {"supplierName", "contactor", "contactPhone", "supplierFixedPhone",
            "supplierAddress", "driverName", "driverPhone"};

    @Override
    public void register(Routes r) {
        r.auth("/flashStore/supplier/getSupplierPageList", this::page);
        r.auth("/flashStore/supplier/getSupplierList", this::list);
        r.auth("/flashStore/supplier/getSupplierDetailInfo", this::detail);
        r.auth("/flashStore/supplier/addSupplier", this::add);
        r.auth("/flashStore/supplier/updateSupplier", this::update);
        r.auth("/flashStore/supplier/deleteSupplier", this::delete);
    }

    static JsonObject supplier(Call call, Object id) {
        JsonObject s = call.state().table("suppliers").get(id);
        if (s == null || !Table.matches(s, "storeId", call.storeId())) {
            throw new ApiException("供应商不存在");
        }
        return s;
    }

    Object list(Call call) {
        JsonArray out = new JsonArray();
        for (JsonObject s : call.state().table("suppliers").findAll("storeId", call.storeId())) {
            JsonObject o = new JsonObject();
            o.add("id", s.get("id"));
            o.add("supplierName", s.get("supplierName"));
            o.add("contactor", s.get("contactor"));
            o.add("contactPhone", s.get("contactPhone"));
            out.add(o);
        }
        return out;
    }

    /** SupplierListResponse: the list as a page ({list, recordsTotal}). */
    Object page(Call call) {
        JsonArray list = (JsonArray) list(call);
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("recordsTotal", list.size());
        return out;
    }

    Object detail(Call call) {
        JsonObject s = supplier(call, call.str("id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", Shop.s(s, "id"));
        o.addProperty("version", Shop.s(s, "version", "1"));
        for (String f : FIELDS) {
            o.addProperty(f, Shop.s(s, f));
        }
        o.addProperty("machineCode", Shop.s(s, "machineCode"));
        o.addProperty("userName", Shop.s(s, "creater"));
        o.addProperty("attribute", Shop.n(s, "attribute", 1));
        o.addProperty("creater", Shop.s(s, "creater"));
        o.addProperty("updater", Shop.s(s, "updater"));
        o.addProperty("createTime", Shop.s(s, "createTime"));
        o.addProperty("lastUpdateTime", Shop.s(s, "lastUpdateTime"));
        return o;
    }

    private static void checkName(Call call, String name, JsonObject self) {
        if (Shop.empty(name)) {
            throw new ApiException("请输入供应商名称");
        }
        for (JsonObject s : call.state().table("suppliers").findAll("storeId", call.storeId())) {
            if (s != self && name.trim().equals(Shop.s(s, "supplierName"))) {
                throw new ApiException("供应商名称已存在");
            }
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    Object add(Call call) {
        checkName(call, call.str("supplierName"), null);
        JsonObject s = new JsonObject();
        s.addProperty("storeId", call.storeId());
        for (String f : FIELDS) {
            s.addProperty(f, call.str(f));
        }
        s.addProperty("version", 1);
        s.addProperty("attribute", 1);
        s.addProperty("creater", Shop.s(call.account(), "userName"));
        s.addProperty("createTime", now());
        s.addProperty("lastUpdateTime", now());
        call.state().table("suppliers").insert(s);
        return null;
    }

    Object update(Call call) {
        JsonObject s = supplier(call, call.str("id"));
        String version = call.str("version");
        if (!Shop.empty(version) && !version.equals(Shop.s(s, "version", "1"))) {
            throw new ApiException("供应商信息已被修改，请刷新后重试");
        }
        checkName(call, call.str("supplierName"), s);
        for (String f : FIELDS) {
            if (call.data().has(f)) {
                s.addProperty(f, call.str(f));
            }
        }
        s.addProperty("version", Shop.n(s, "version", 1) + 1);
        s.addProperty("updater", Shop.s(call.account(), "userName"));
        s.addProperty("lastUpdateTime", now());
        return null;
    }

    Object delete(Call call) {
        JsonObject s = supplier(call, call.str("id"));
        call.state().table("suppliers").delete(s.get("id"));
        return null;
    }
}
