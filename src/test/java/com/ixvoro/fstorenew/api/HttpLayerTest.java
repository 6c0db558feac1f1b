/*
 * Runs the app's two HTTP paths end to end against the test server that `AppTest` supplies. The
 * first path is `HttpRequestManager` with an `Answer` callback holder, and the second is the
 * Retrofit/Rx chain ending in a `ResponseSubscriber`. Each test logs in first, fires one request
 * and then waits with `await` for an observable result. That result is either the `Answer`'s
 * `done` flag, an activity started by the program or a captured bean, and the assertions run only
 * after it appears.
 */
package com.ixvoro.fstorenew.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.api2.ApkUpdateApi;
import com.ixvoro.fstorenew.bean.request.GoodsListRequest;
import com.ixvoro.fstorenew.bean.response.AppInfoBean;
import com.ixvoro.fstorenew.bean.response.GoodsModel;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.network.ResponseSubscriber;
import com.ixvoro.fstorenew.network.http.RetrofitHolder;
import com.ixvoro.fstorenew.network.rx.TransformerFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.disposables.Disposable;

import java.util.List;

/** The two HTTP stacks end to end against the replacement server: envelope, sign, flags. */
public class HttpLayerTest extends AppTest {

    @Test
    public void signedEnvelopeLogsIn() throws Exception {
        // `login` returns the stored login info, and the later calls rely on a non-empty token
        // from it.
        LoginInfoModel info = login("store01");
        assertEquals("store01", info.userName);
        assertTrue(info.token.length() > 0);
    }

    @Test
    public void listModeParsesTheGoodsList() throws Exception {
        login("store01");
        GoodsListRequest request = new GoodsListRequest();
        request.skuKey = "6901234567892";
        Answer<List<GoodsModel>> answer = new Answer<>();
        // List mode asks the answer to read the response data as a `List<GoodsModel>`, which the
        // size and `barCode` checks below depend on.
        answer.setListMode(true);
        HttpRequestManager.getInstance().postRequest(ApiUrls.querySkuUrl, request, GoodsModel.class, answer);
        await(() -> answer.done);
        // The answer's message is passed as the assertion text, so a failing flag reports what the
        // server said.
        assertEquals(answer.message, 200, answer.flag);
        assertEquals(1, answer.data.size());
        assertEquals("6901234567892", answer.data.get(0).barCode);
    }

    @Test
    public void aCallerWithNoClassReadsAnObjectAnswerAsItsText() throws Exception {
        login("store01");
        GoodsListRequest request = new GoodsListRequest();
        request.skuKey = "6901234567892";
        Answer<String> answer = new Answer<>();
        // With a null class the data is expected as raw JSON text: the goods array serialised,
        // starting with "[{" and containing the requested bar code.
        HttpRequestManager.getInstance().postRequest(ApiUrls.querySkuUrl, request, null, answer);
        await(() -> answer.done);
        assertEquals(answer.message, 200, answer.flag);
        assertTrue(answer.data, answer.data.startsWith("[{") && answer.data.contains("\"barCode\":\"6901234567892\""));
    }

    @Test
    public void expiredTokenClearsTheLoginOn210ForSignedCalls() throws Exception {
        login("tuan01");
        // Every token is invalidated on the server, so the next signed call is answered with the
        // expired-token code.
        server.expireAllTokens();
        Answer<String> signed = new Answer<>();
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.smsUrl, null, null, signed, "t");
        // The test waits for the program to start an activity rather than for the callback, and
        // then checks that the token was cleared and `done` stayed false.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        assertEquals(null, LocalCache.getInstance().getLoginInfo().token);
        assertEquals(false, signed.done);
    }

    @Test
    public void retrofitStackParsesTheAnswerThroughResponseSubscriber() throws Exception {
        login("store01");
        final AppInfoBean[] got = new AppInfoBean[1];
        // The request wraps an empty payload and is composed with the shared transformer, and
        // `ResponseSubscriber` parses the body into `AppInfoBean`. The one-element array lets the
        // anonymous subscriber hand its result out, and only `onSuccess` stores a value.
        RetrofitHolder.Companion.create(ApkUpdateApi.class)
                .fetchNewApkInfo(RequestFactory.Companion.<String>createRequest(""))
                .compose(TransformerFactory.create())
                .subscribe(new ResponseSubscriber<AppInfoBean>(AppInfoBean.class) {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onResult(AppInfoBean data, int code, String msg) {
                    }

                    @Override
                    public void onSuccess(AppInfoBean data) {
                        got[0] = data;
                    }
                });
        await(() -> got[0] != null);
        // An `appUrl` prefixed by `server.url()` shows the bean was parsed from the test server's
        // own response.
        assertTrue(got[0].appUrl.startsWith(server.url()));
    }
}
