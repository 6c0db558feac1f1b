// Stand-in for okhttputils (com.zhy:okhttputils 2.x) callback.Callback: parse on the worker thread, results
// on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Download/upload progress, on the main thread. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Whether the response counts as a success (by default: HTTP 2xx). */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
