// Replacement server (stands in for the store app's back end): the app's own update (APK on offer).
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * apk/downloadNewApk4Android: the AppInfoBean of the APK in seed.json "settings.apk"; its appUrl
 * points at an APK-named file this server serves (a small zip made on first use).
 */
public class AppApi implements Api {

    @Override
    public void register(Routes r) {
        r.auth("/flashStore/apk/downloadNewApk4Android", this::newApk);
    }

    Object newApk(Call call) {
        JsonObject apk = call.state().settings().getAsJsonObject("apk");
        if (apk == null) {
            throw new ApiException("暂无新版本");
        }
        String url = ensureApkFile(call.state());
        JsonObject out = new JsonObject();
        out.add("verNum", apk.get("verNum"));
        out.add("isForce", apk.get("isForce"));
        out.add("verName", apk.get("verName"));
        out.addProperty("appUrl", url);
        out.add("upgradeContent", apk.get("upgradeContent"));
        return out;
    }

    /** Stores the APK file of settings.apk (if not yet) and gives its URL; null when none is set. */
    static String ensureApkFile(State state) {
        JsonObject apk = state.settings().getAsJsonObject("apk");
        if (apk == null) {
            return null;
        }
        String path = apk.get("file").getAsString();
        if (state.file(path) == null) {
            return state.putFile(path, apkBytes(apk.get("verName").getAsString(), apk.get("verNum").getAsInt()),
                    "application/vnd.android.package-archive");
        }
        return state.baseUrl() + path;
    }

    private static byte[] apkBytes(String verName, int verNum) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
                zip.write(("versionName=" + verName + "\nversionCode=" + verNum + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
