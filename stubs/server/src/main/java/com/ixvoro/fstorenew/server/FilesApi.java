// Replacement server (stands in for the store app's back end): plain GET downloads.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonObject;

/**
 * GET /files/...: files stored with State.putFile (uploads, the APK). The APK of settings.apk is
 * made on first request; a missing picture under /files/images/ is drawn as a solid placeholder
 * whose colour follows its name.
 */
public class FilesApi implements Api {

    @Override
    public void register(Routes r) {
        r.raw("/files/", this::download);
    }

    Object download(Call call) throws Exception {
        State state = call.state();
        String path = call.path();
        JsonObject apk = state.settings().getAsJsonObject("apk");
        if (state.file(path) == null && apk != null && path.equals(apk.get("file").getAsString())) {
            AppApi.ensureApkFile(state);
        }
        if (state.file(path) == null && path.startsWith("/files/images/")
                && (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg"))) {
            state.putFile(path, Images.solid(200, 200, 0x406080 ^ (path.hashCode() & 0x7f7f7f)), "image/png");
        }
        State.StoredFile f = state.file(path);
        if (f == null) {
            call.respond(404, "text/plain", StoreServer.utf8("not found"));
            return null;
        }
        call.respond(200, f.contentType, "HEAD".equals(call.method()) ? new byte[0] : f.data);
        return null;
    }
}
