/*
 * Robolectric tests drive the online-order screens against the simulated server, whose
 * "onlineOrders" rows the tests read and change directly through order(id) to set up cases such as
 * a stale version or a user cancellation. The list is reached from the overview fragment's tile,
 * and the Intent it started is replayed into a real activity. Each tab's RecyclerView is found by
 * the class of its page fragment. Push messages go through the push library's delivery call, and
 * then every queued start of the push service is run by hand. That is how a notification appears
 * for the assertions, and tapping it leads back into the screens. freshProcess clears the
 * reject-reason flag before each test, because that flag is held in a companion object.
 */
package com.ixvoro.fstorenew.view.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.getui.DemoIntentService;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.view.WelcomeActivity;
import com.ixvoro.fstorenew.view.my.OnlineFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Online orders: the three-tab list, the detail actions, and push message to notification to the screens. */
public class OnlineOrderTest extends AppTest {

    /**
     * RejectReasonHelper keeps its flag in a companion (static) object, so the value would carry
     * from one test into the next in the same JVM; clearing it makes each test start like a new
     * process.
     */
    @Before
    public void freshProcess() {
        RejectReasonHelper.Companion.setRejectFlag(false);
    }

    /**
     * The tests rely on this being the stored row itself: properties added to the result
     * (orderStatus, version) are what the app sees the next time it asks the server.
     */
    static JsonObject order(long id) {
        return server.state().table("onlineOrders").get(id);
    }

    /** The order list opened from the overview's 线上订单 tile (kept as a controller to resume it). */
    static ActivityController<OnlineOrderActivity> orderList() throws Exception {
        // Row 1 of the overview's grid is the tile that starts the list; the started Intent is
        // then replayed into a controller, and setup() runs create, start and resume.
        OnlineFragment online = overview();
        row(online.getView().findViewById(R.id.rvOnlineGood), 1).performClick();
        Intent intent = nextStarted();
        assertEquals(OnlineOrderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OnlineOrderActivity.class, intent).setup();
    }

    /**
     * Tab index maps to page class (0 waiting, 1 accepted, 2 all) instead of trusting the order of
     * getFragments(); every fragment there is cast to OnlineOrderBaseFragment, and an index with
     * no match ends in AssertionError.
     */
    static RecyclerView tab(OnlineOrderActivity list, int index) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            OnlineOrderBaseFragment page = (OnlineOrderBaseFragment) f;
            if (index == 0 && page instanceof OnlineWaitFragment || index == 1 && page instanceof AlreadyOrderFragment
                    || index == 2 && page instanceof AllOrderFragment) {
                return page.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /** Taps the tab at this index and lets the pages slide to it; its list. */
    static RecyclerView page(OnlineOrderActivity list, int index) {
        ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(index).select();
        // The main looper is paused, so its clock is moved a second ahead to let the pager's slide
        // and any posted loads finish before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return tab(list, index);
    }

    static String badge(OnlineOrderActivity list, int index) {
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        // Each tab carries a custom view whose count TextView is the badge; it is returned as text
        // so it compares with "2" and "1" directly.
        return ((TextView) tabs.getTabAt(index).getCustomView().findViewById(R.id.count)).getText().toString();
    }

    /** The detail of the order list's waiting row i, opened by tapping the row. */
    static OnlineOrderDetailActivity openDetail(RecyclerView rows, int i) throws Exception {
        row(rows, i).performClick();
        // A filled tv_state is the sign that the detail's load has come back, so callers can read
        // or tap the screen right away.
        OnlineOrderDetailActivity detail = openNext(OnlineOrderDetailActivity.class);
        await(() -> ((TextView) detail.findViewById(R.id.tv_state)).getText().length() > 0);
        return detail;
    }

    static void awaitToast(String text) throws Exception {
        // String.valueOf turns "no toast yet" (null) into the text "null", so the check stays
        // false instead of throwing.
        await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Job 1: three tabs with counts, newest first; a waiting row opens its detail. */
    @Test
    public void listInThreeTabsOpensDetail() throws Exception {
        OnlineOrderActivity list = orderList().get();
        RecyclerView waiting = tab(list, 0);
        // The seed data has 2 waiting, 1 accepted and 5 orders in all; the three pages load on
        // their own, so a single condition waits for all of them.
        await(() -> waiting.getAdapter().getItemCount() == 2 && tab(list, 1).getAdapter().getItemCount() == 1
                && tab(list, 2).getAdapter().getItemCount() == 5);
        settle();
        assertEquals("2", badge(list, 0));
        assertEquals("1", badge(list, 1));
        String first = texts(row(waiting, 0));
        // Newest first: row 0 is order 81002 (XS202612150002), and row 1 is the older 81001 that
        // the other tests accept or reject.
        assertTrue(first, first.contains("XS202612150002") && first.contains("待接单") && first.contains("¥12.00"));
        OnlineOrderDetailActivity detail = openDetail(waiting, 0);
        String screen = texts(detail.findViewById(android.R.id.content));
        assertTrue(screen, screen.contains("刘先生") && screen.contains("冰红茶 500ml") && screen.contains("拒单")
                && screen.contains("接单"));
    }

    /** Job 2: accept from the detail; the order moves on at the server and the list follows. */
    @Test
    public void acceptInDetailAndListFollows() throws Exception {
        // The controller is kept so the list can be paused while the detail acts and resumed
        // afterwards; the resume is what the test expects to bring the list up to date.
        ActivityController<OnlineOrderActivity> controller = orderList();
        OnlineOrderActivity list = controller.get();
        await(() -> tab(list, 0).getAdapter().getItemCount() == 2);
        OnlineOrderDetailActivity detail = openDetail(tab(list, 0), 1);
        controller.pause();
        detail.findViewById(R.id.tv_bottom_right).performClick();
        awaitToast("接单成功");
        assertTrue(detail.isFinishing());
        // Status 1 is the accepted state that the detail later shows as 已接单, and updater is the
        // logged-in store account.
        assertEquals(1, order(81001).get("orderStatus").getAsInt());
        assertEquals("store01", order(81001).get("updater").getAsString());
        controller.resume();
        await(() -> tab(list, 0).getAdapter().getItemCount() == 1 && tab(list, 1).getAdapter().getItemCount() == 2);
        assertEquals("1", badge(list, 0));
        assertEquals("2", badge(list, 1));
    }

    /** Reject with a chosen reason; a stale order (312) reloads the detail with its new state. */
    @Test
    public void rejectWithReasonAndStaleOrderReloads() throws Exception {
        OnlineOrderActivity list = orderList().get();
        OnlineOrderDetailActivity detail = openDetail(tab(list, 0), 1);
        // tv_bottom_left is the reject action; its dialog is a framework fragment tagged "reject",
        // hence android.app.Fragment and getFragmentManager rather than the support manager.
        detail.findViewById(R.id.tv_bottom_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment dialog = detail.getFragmentManager().findFragmentByTag("reject");
        // The second reason row is chosen; its text is what the server stores as refuseReason
        // below.
        row(dialog.getView().findViewById(R.id.view_list_choose_rv_content), 1)
                .findViewById(R.id.view_choose_dialog_item_tv_name).performClick();
        await(detail::isFinishing);
        assertEquals(4, order(81001).get("orderStatus").getAsInt());
        assertEquals("商品暂时缺货", order(81001).get("refuseReason").getAsString());

        // Row 0 of the waiting tab is order 81002.
        OnlineOrderDetailActivity other = openDetail(tab(list, 0), 0);
        // The server row changes behind the open detail (accepted, version 2), so the detail's
        // accept goes out with the old version and the server answers that it is stale; the screen
        // then shows order_stale_msg and reloads into the accepted state, where the right button
        // reads 完成.
        order(81002).addProperty("orderStatus", 1);
        order(81002).addProperty("version", 2);
        other.findViewById(R.id.tv_bottom_right).performClick();
        awaitToast(other.getString(R.string.order_stale_msg));
        await(() -> "已接单".equals(((TextView) other.findViewById(R.id.tv_state)).getText().toString()));
        assertEquals("完成", ((TextView) other.findViewById(R.id.tv_bottom_right)).getText().toString());
        assertEquals(1, order(81002).get("orderStatus").getAsInt());
    }

    /** Finish an accepted order after lowering one line's count; user refusal of another. */
    @Test
    public void finishWithEditedLineAndUserRefusal() throws Exception {
        OnlineOrderActivity list = orderList().get();
        await(() -> tab(list, 1).getAdapter().getItemCount() == 1);
        // page() selects the accepted tab first, so its row is on the visible page before the tap.
        OnlineOrderDetailActivity detail = openDetail(page(list, 1), 0);
        RecyclerView lines = detail.findViewById(R.id.recyclerView);
        row(lines, 2).findViewById(R.id.tv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the dialog shows, the keyboard opens
        View edit = detail.getFragmentManager().findFragmentByTag("onlineOrderEditDialog").getView();
        ((EditText) edit.findViewById(R.id.view_cart_edit_dlg_et_count)).setText("1");
        ((EditText) edit.findViewById(R.id.view_cart_edit_dlg_et_price)).setText("2.40");
        edit.findViewById(R.id.view_cart_edit_dlg_tv_ok).performClick();
        // Row 3 shows the order total after the edit (count 1 at 2.40 on the edited line), ¥13.30,
        // the same figure the server later stores as actualAmount.
        assertTrue(texts(row(lines, 3)), texts(row(lines, 3)).contains("¥13.30"));
        detail.findViewById(R.id.tv_bottom_right).performClick();
        // Confirms the finish question with the positive answer.
        answer(detail, true);
        await(detail::isFinishing);
        JsonObject done = order(81003);
        assertEquals(5, done.get("orderStatus").getAsInt());
        assertEquals("13.30", done.get("actualAmount").getAsString());
        // Row 2 on screen maps to lines[1] of the stored order, and its delivered count is the
        // edited 1.
        assertEquals(1, done.getAsJsonArray("lines").get(1).getAsJsonObject().get("actualDeliveringNum").getAsInt());
        // The finished order now sits at position 2 of the 全部 tab; its edited line totals 1 × 2.40
        // = ¥2.40.
        View line = row(openDetail(page(list, 2), 2).findViewById(R.id.recyclerView), 2);
        assertEquals("¥2.40", ((TextView) line.findViewById(R.id.tv_total_price)).getText().toString());

        // 81002 is set to accepted at the server, so its detail loads in that state; there the
        // left button records a user refusal, which leaves status 3.
        order(81002).addProperty("orderStatus", 1);
        OnlineOrderDetailActivity other = openDetail(page(list, 0), 0);
        other.findViewById(R.id.tv_bottom_left).performClick();
        answer(other, true);
        await(other::isFinishing);
        assertEquals(3, order(81002).get("orderStatus").getAsInt());
    }

    /** Paging: 20 a page; pulling up at the end of the list loads the next page after them. */
    @Test
    public void pullUpLoadsNextPage() throws Exception {
        // 22 copies of order 81004 get ids 82000 to 82021 and times 1 ms apart going back, so they
        // sort newest first; with the 5 seeded orders the 全部 tab holds 27, of which the first page
        // of 20 shows and the pull-up brings the other 7.
        for (int i = 0; i < 22; i++) {
            JsonObject old = order(81004).deepCopy();
            old.addProperty("orderId", 82000 + i);
            old.addProperty("orderTime", 1765000000000L - i);
            server.state().table("onlineOrders").insert(old);
        }
        OnlineOrderActivity list = orderList().get();
        RecyclerView all = tab(list, 2);
        await(() -> all.getAdapter().getItemCount() == 20);
        pull(page(list, 2), false); // the pages slide to 全部, where the finger pulls
        await(() -> all.getAdapter().getItemCount() == 27);
    }

    /** Starts the registered push service with each event the push host handed it, as Android would. */
    static void runPushService() {
        Intent started;
        // Drains every service start queued so far; only starts of DemoIntentService are run, and
        // the rest are dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (DemoIntentService.class.getName().equals(started.getComponent().getClassName())) {
                // Builds the service with the queued Intent and delivers it as one start command
                // (flags 0, start id 1).
                Robolectric.buildService(DemoIntentService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** A new order at the server arrives as a push (the way the host delivers it); answers its notification. */
    static Notification push(String title, String text, int messageType) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Snapshot of the notifications already posted, so exactly the one this push adds can be
        // picked out.
        java.util.List<Notification> before = shadowOf(manager).getAllNotifications();
        // Title and text go into the JSON unescaped, so they must not contain quotes or
        // backslashes.
        String payload = "{\"title\":\"" + title + "\",\"text\":\"" + text + "\",\"messageType\":\"" + messageType + "\"}";
        // The message id grows with the notifications already posted (msg0, msg1, …), so each
        // delivery in a test carries a different id.
        PushManager.getInstance().deliverTransmitMessage("task1", "msg" + before.size(), payload.getBytes(StandardCharsets.UTF_8));
        runPushService();
        java.util.List<Notification> after = shadowOf(manager).getAllNotifications();
        // removeAll leaves only the notifications added by this push; the test requires exactly
        // one.
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0);
    }

    /** Job 3: a push becomes a notification and updates the overview; its tap opens the list; the banner there. */
    @Test
    public void pushNotifiesAndTapOpensOrders() throws Exception {
        OnlineFragment online = overview();
        // Runs the service starts queued while the overview came up; after that the store alias,
        // which includes store id 1001, is expected to be bound.
        runPushService();
        assertTrue(PushManager.getInstance().getBoundAliases(RuntimeEnvironment.getApplication())
                .contains("getui_onlineOrder_storeId_1001"));
        // The overview's tab 1 count starts at 2, the two waiting orders.
        await(() -> online.getAdapter().tabs.get(1).number == 2);
        // A copy of 81002 is stored as new order 81006 before the push, so a reload that the push
        // triggers finds 3 waiting orders.
        JsonObject placed = order(81002).deepCopy();
        placed.addProperty("orderId", 81006);
        placed.addProperty("orderCode", "XS202612160006");
        server.state().table("onlineOrders").insert(placed);
        Notification n = push("新订单", "您有新的线上订单", 1);
        assertEquals("新订单", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.push, n.getSmallIcon().getResId());
        // The sound URI is matched on its last path part, the resource id of the neworder raw
        // file.
        assertTrue(String.valueOf(n.sound), String.valueOf(n.sound).endsWith("/" + R.raw.neworder));
        await(() -> online.getAdapter().tabs.get(1).number == 3);

        // Tapping the notification while the overview is up opens the order list.
        n.contentIntent.send();
        OnlineOrderActivity list = openNext(OnlineOrderActivity.class);
        await(() -> tab(list, 0).getAdapter().getItemCount() == 3);

        // 81001 is cancelled at the server before the cancellation push, so the banner's tap can
        // reload the waiting tab down to 2.
        order(81001).addProperty("orderStatus", 2);
        Notification cancelled = push("订单取消", "用户取消了订单", 2);
        View banner = list.findViewById(R.id.rl_new_order);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("订单取消\n用户取消了订单\n", texts(banner));
        cancelled.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // A cancellation's tap lands on tab 2, 全部, where the cancelled order is listed.
        assertEquals(2, ((TabLayout) list.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        banner.performClick();
        await(() -> tab(list, 0).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** A tap while no screen is open starts the app, which goes on to the list's 全部 tab for a cancellation. */
    @Test
    public void tapWithNoScreenStartsAppAtOrders() throws Exception {
        overview();
        runPushService();
        // Closes every screen that ActivityManager tracks, so the tap finds nothing open.
        com.ixvoro.fstorenew.view.manager.ActivityManager.getInstance().finishAll();
        Notification n = push("订单取消", "用户取消了订单", 2);
        n.contentIntent.send();
        openNext(WelcomeActivity.class);
        // Moves the clock 1.6 s so the welcome screen's delayed step to MainActivity runs; the
        // list follows from there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        openNext(MainActivity.class);
        OnlineOrderActivity list = openNext(OnlineOrderActivity.class);
        assertEquals(2, ((TabLayout) list.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        // The 全部 tab then shows the 5 seeded orders.
        await(() -> tab(list, 2).getAdapter().getItemCount() == 5);
    }
}
