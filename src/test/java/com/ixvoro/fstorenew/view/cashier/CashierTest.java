package com.ixvoro.fstorenew.view.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ixvoro.android.bscan.core.decoder.BDecoder;
import com.ixvoro.fstorenew.AppTest;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bscan.ScanPreview;
import com.ixvoro.fstorenew.view.MainActivity;
import com.ixvoro.fstorenew.widget.BottomBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The till (MainActivity tab 1): codes from the camera or the scanner into the cart, checkout, pay. */
public class CashierTest extends AppTest {

    @Before
    public void emptyCart() {
        CashierCart.getInstance().clearCart();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** Logged in as store01, main screen, tab 1 tapped, camera surface up: the till fragment. */
    static CashierFragment2 till(MainActivity main) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap((BottomBar) main.findViewById(R.id.activity_main_bottom_bar), 1);
        CashierFragment2 till = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CashierFragment2) {
                till = (CashierFragment2) f;
            }
        }
        assertNotNull(till);
        cameraUp(main.findViewById(R.id.scanPreview));
        return till;
    }

    static MainActivity main() throws Exception {
        server.state().settings().remove("apk");
        login("store01");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The camera sees an EAN-13 barcode upright in the till's scan frame (16, 96, 328 x 144 dp on the screen). */
    static void showBarcode(ScanPreview preview, String code) throws Exception {
        showCode(preview, BarcodeFormat.EAN_13, code, 30, 116, 300, 100);
    }

    /** The camera sees a code upright at this place of the screen, in dp (portrait scene to landscape NV21). */
    static void showCode(ScanPreview preview, BarcodeFormat format, String code, int x0, int y0, int w, int h) throws Exception {
        android.util.DisplayMetrics screen = preview.getResources().getDisplayMetrics();
        float dp = screen.density;
        showCode(preview, format, code, (int) (x0 * dp), (int) (y0 * dp), (int) (w * dp), (int) (h * dp), screen.widthPixels, screen.heightPixels);
    }

    /** The hardware scanner: the code's keys, then Enter (down and up). */
    static void type(MainActivity main, String code) {
        EditText search = main.findViewById(R.id.etSearch);
        search.setText(code);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Job 1 (a phone screen, 1080 x 1920): a camera frame and a typed code are looked up and go into the cart; checkout shows. */
    @Test
    public void scannedAndTypedCodesGoIntoTheCart() throws Exception {
        MainActivity main = main();
        till(main);
        showBarcode(main.findViewById(R.id.scanPreview), "6901234567892");
        await(() -> CashierCart.getInstance().getSkus().size() == 1);
        type(main, "6901234567908");
        await(() -> CashierCart.getInstance().getSkus().size() == 2);
        settle(); // one read, one lookup: the line is not added twice
        assertEquals(View.VISIBLE, main.findViewById(R.id.imCash).getVisibility());
        String shown = texts(main.findViewById(R.id.recyclerView));
        assertTrue(shown, shown.contains("矿泉水 550ml") && shown.contains("冰红茶 500ml"));
        assertEquals("¥5.50", ((TextView) main.findViewById(R.id.tvCurrentPrice)).getText().toString());
    }

    /** The scan sound's player fails while it plays: it is released, and the next scan sounds through a new one. */
    @Test
    public void scanSoundIsBuiltAgainAfterItsPlayerFails() throws Exception {
        java.util.concurrent.atomic.AtomicInteger players = new java.util.concurrent.atomic.AtomicInteger();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo sound = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0);
            if (players.incrementAndGet() == 1) {
                sound.scheduleErrorAtOffset(100, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return sound;
        });
        MainActivity main = main();
        till(main);
        showBarcode(main.findViewById(R.id.scanPreview), "6901234567892");
        await(() -> CashierCart.getInstance().getSkus().size() == 1 && players.get() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        showBarcode(main.findViewById(R.id.scanPreview), "6901234567908");
        await(() -> CashierCart.getInstance().getSkus().size() == 2 && players.get() == 2);
    }

    /** The camera sees a barcode held at 45 degrees in a scan frame taller than wide (a square frame on a 16:10 tablet): it is read. */
    @Test
    public void tiltedBarcodeInATallFrameIsRead() throws Exception {
        BitMatrix bars = new MultiFormatWriter().encode("6901234567892", BarcodeFormat.EAN_13, 340, 100);
        byte[] gray = new byte[400 * 700];
        double c = Math.cos(Math.PI / 4), s = Math.sin(Math.PI / 4);
        for (int y = 0; y < 700; y++) {
            for (int x = 0; x < 400; x++) {
                int u = (int) Math.round((x - 200) * c + (y - 350) * s + 170), v = (int) Math.round((y - 350) * c - (x - 200) * s + 50);
                gray[y * 400 + x] = u >= 0 && u < 340 && v >= 0 && v < 100 && bars.get(u, v) ? 0x10 : (byte) 0xF0;
            }
        }
        assertEquals("6901234567892", String.valueOf(new BDecoder().decode(gray, 400, 700).zxingResult));
    }

    /** Jobs 4-5: checkout button, 现金 tab, tendered 10, pay: the sale is at the server, stock down. */
    @Test
    public void cashSaleIsRecordedAtTheServer() throws Exception {
        int sales = server.state().table("sales").size();
        MainActivity main = main();
        till(main);
        add(main, "6901234567892");
        main.findViewById(R.id.imCash).performClick();
        PayActivity pay = openNext(PayActivity.class);
        CashFragment cash = null;
        for (Fragment f : pay.getSupportFragmentManager().getFragments()) {
            if (f instanceof CashFragment && f.getView().isShown()) {
                cash = (CashFragment) f;
            }
        }
        assertNotNull(cash);
        cash.editMoney.setText("10");
        assertTrue(texts(cash.getView()), texts(cash.getView()).contains("¥8.0"));
        cash.tvSure.performClick();
        await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sales + 1, server.state().table("sales").size());
        JsonObject sale = server.state().table("sales").all().get(sales);
        assertEquals(1, sale.get("payStatus").getAsInt());
        assertEquals(119, goods("6901234567892").get("stockNum").getAsInt());
        assertEquals(0, CashierCart.getInstance().getSkus().size());
    }

    /** Job 2: a typed member phone binds the member (member price shown); cancel drops it. */
    @Test
    public void memberIsBoundWithMemberPriceAndCleared() throws Exception {
        MainActivity main = main();
        till(main);
        add(main, "6901234567892");
        type(main, "13800000001");
        await(() -> main.findViewById(R.id.llMemberNumber).getVisibility() == View.VISIBLE);
        assertEquals("当前会员：张三", ((TextView) main.findViewById(R.id.tvMemberNumber)).getText().toString());
        assertEquals("会员价：", ((TextView) main.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals("¥1.90", ((TextView) main.findViewById(R.id.tvCurrentPrice)).getText().toString());
        main.findViewById(R.id.tvMemberCancel).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.llMemberNumber).getVisibility());
        assertEquals(-1L, CashierCart.getInstance().getMemberId());
        assertEquals("¥2.00", ((TextView) main.findViewById(R.id.tvCurrentPrice)).getText().toString());
    }

    /** Job 8: a WeChat pay code typed at the till opens the pay order; confirm, pending, polled to paid. */
    @Test
    public void payOrderFromAPayCodeIsPolledToPaid() throws Exception {
        MainActivity main = main();
        till(main);
        add(main, "6901234567908");
        type(main, "134567890123456789");
        PayOrderActivity order = openNext(PayOrderActivity.class);
        assertEquals("¥3.50", ((TextView) order.findViewById(R.id.tvMoneySum)).getText().toString());
        order.findViewById(R.id.btnConfirm).performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            return "支付成功".equals(ShadowToast.getTextOfLatestToast());
        });
        JsonObject sale = server.state().table("sales").find("tradeUUID", order.getIntent().getStringExtra("TradeUuid"));
        assertEquals(1, sale.get("payStatus").getAsInt());
        assertEquals(6, sale.getAsJsonArray("payMethods").get(0).getAsJsonObject().get("payMethod").getAsInt());
        assertEquals(79, goods("6901234567908").get("stockNum").getAsInt());
    }

    /** Job 8: the pay order's pay is refused (its goods left the server meanwhile); once 撤单 shows, the trade is cancelled at the server. */
    @Test
    public void refusedPayOrderIsCancelled() throws Exception {
        MainActivity main = main();
        till(main);
        add(main, "6901234567908");
        type(main, "134567890123456789");
        PayOrderActivity order = openNext(PayOrderActivity.class);
        JsonObject tea = goods("6901234567908");
        server.state().table("goods").deleteWhere(g -> g == tea);
        order.findViewById(R.id.btnConfirm).performClick();
        View back = cancelWhenOffered(order);
        String trade = order.getIntent().getStringExtra("TradeUuid");
        await(() -> server.state().table("sales").find("tradeUUID", trade) != null && !back.isShown());
        assertEquals(2, server.state().table("sales").find("tradeUUID", trade).get("payStatus").getAsInt());
    }

    /** Job 9: a payment code read by the camera while the member code is expired; 取消 on the rescan prompt, and the camera reads the next code. */
    @Test
    public void cameraReadsOnAfterTheExpiredMemberPromptIsCancelled() throws Exception {
        MainActivity main = main();
        till(main);
        add(main, "6901234567892");
        CashierCart.getInstance().setMemberCodeExpire(true);
        ScanPreview preview = main.findViewById(R.id.scanPreview);
        showCode(preview, BarcodeFormat.CODE_128, "134567890123456789", 30, 116, 300, 100);
        answer(main, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        showBarcode(preview, "6901234567908");
        await(() -> CashierCart.getInstance().getSkus().size() == 2);
    }

    /** Clicks the view showing this text in the screen's alert (laid over the window). */
    static void press(android.app.Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
    }

    /** Job 10: 退货 from the till, goods searched into the return cart, submit, confirm: the refund is at the server. */
    @Test
    public void refundIsRecordedAtTheServer() throws Exception {
        MainActivity main = main();
        till(main);
        main.findViewById(R.id.llReCash).performClick();
        ReturnActivity refund = openNext(ReturnActivity.class);
        EditText search = refund.findViewById(R.id.activity_return_edt_search);
        search.setText("6901234567892");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> texts(refund.findViewById(R.id.activity_return_rv_goods)).contains("矿泉水 550ml"));
        refund.findViewById(R.id.activity_return_tv_sure).performClick();
        press(refund, "确定");
        await(() -> "退款成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.state().table("sales").findAll("tradeType", 3).size());
        assertEquals(121, goods("6901234567892").get("stockNum").getAsInt());
    }

    /** Job 3: typed count, delete a line, clear the cart: totals, checkout button and bottom bar follow. */
    @Test
    public void cartLinesAreEditedDeletedAndCleared() throws Exception {
        MainActivity main = main();
        till(main);
        add(main, "6901234567892");
        type(main, "6901234567908");
        await(() -> CashierCart.getInstance().getSkus().size() == 2);
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.recyclerView);
        View first = row(list, 0); // the latest line is on top: 冰红茶 3.50
        ((EditText) first.findViewById(R.id.etCount)).setText("3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, CashierCart.getInstance().getTotalCount());
        assertEquals("¥12.50", ((TextView) main.findViewById(R.id.tvCurrentPrice)).getText().toString());
        row(list, 1).findViewById(R.id.ivDelete).performClick();
        press(main, "确认");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CashierCart.getInstance().getSkus().size());
        main.findViewById(R.id.imClear).performClick();
        press(main, "确定");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, CashierCart.getInstance().getTotalCount());
        assertEquals(View.GONE, main.findViewById(R.id.imCash).getVisibility());
        assertEquals(0, ((BottomBar) main.findViewById(R.id.activity_main_bottom_bar)).getState());
    }

    /** A barcode scanned into a line's count box by mistake: leaving the box sets the count back to 1. */
    @Test
    public void countPastTheIntRangeIsSetBackToOneWhenTheBoxLosesFocus() throws Exception {
        MainActivity main = main();
        till(main);
        add(main, "6901234567892");
        EditText count = row(main.findViewById(R.id.recyclerView), 0).findViewById(R.id.etCount);
        count.requestFocus();
        count.setText("6901234567908");
        count.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", count.getText().toString());
        assertEquals(1, CashierCart.getInstance().getTotalCount());
    }

    /** A code typed at the till puts the first line into the cart; the till is ready for the next code. */
    static void add(MainActivity main, String code) throws Exception {
        type(main, code);
        await(() -> CashierCart.getInstance().getSkus().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    /** Checkout from the till with one line of these goods: the pay screen. */
    static PayActivity checkout(MainActivity main, String barCode) throws Exception {
        add(main, barCode);
        main.findViewById(R.id.imCash).performClick();
        return openNext(PayActivity.class);
    }

    /** The 支付宝/微信 tab tapped. */
    static void online(PayActivity pay) {
        ((View) pay.tabPayType.getTabAt(1).getCustomView().getParent()).performClick();
    }

    static <T extends Fragment> T page(PayActivity pay, Class<T> type) {
        for (Fragment f : pay.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Checks out 矿泉水 from the till and opens the 支付宝/微信 tab with its camera up. */
    private static PayScanFragment scanTab(MainActivity main) throws Exception {
        till(main);
        PayActivity pay = checkout(main, "6901234567892");
        online(pay);
        PayScanFragment scan = page(pay, PayScanFragment.class);
        cameraUp(scan.scanPreview);
        return scan;
    }

    /** Job 6: store payment on; the camera reads the customer's Alipay code on the 支付宝/微信 tab: pending, polled to paid. */
    @Test
    public void scannedAlipayCodePaysTheSale() throws Exception {
        server.state().table("stores").get(1001).addProperty("storePayment", 1);
        java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = main();
        PayScanFragment scan = scanTab(main);
        PayActivity pay = (PayActivity) scan.getActivity();
        assertTrue(texts(scan.getView()), texts(scan.getView()).contains("2.00"));
        // the fragment's scan frame: 40, 238 (280 x 280 dp)
        showCode(scan.scanPreview, BarcodeFormat.QR_CODE, "281234567890123456", 80, 278, 200, 200);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            return "支付成功".equals(ShadowToast.getTextOfLatestToast());
        });
        JsonObject sale = server.state().table("sales").find("tradeUUID", pay.getIntent().getStringExtra("TradeUuid"));
        assertEquals(1, sale.get("payStatus").getAsInt());
        JsonObject method = sale.getAsJsonArray("payMethods").get(0).getAsJsonObject();
        assertEquals(7, method.get("payMethod").getAsInt());
        assertEquals("281234567890123456", method.get("paymentCode").getAsString());
        assertEquals(119, goods("6901234567892").get("stockNum").getAsInt());
        assertEquals(View.GONE, main.findViewById(R.id.imCash).getVisibility());
        // the scan sound's player is released when the success sound takes its place
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, players.get(players.size() - 2).getState());
    }

    /** Job 5/6: a scanned payment still pending when 撤单 shows (30 s) is cancelled: cancelled at the server, stock and cart kept. */
    @Test
    public void pendingScannedPaymentIsCancelled() throws Exception {
        server.state().settings().addProperty("scanPayPolls", 100);
        MainActivity main = main();
        PayScanFragment scan = scanTab(main);
        PayActivity pay = (PayActivity) scan.getActivity();
        showCode(scan.scanPreview, BarcodeFormat.QR_CODE, "281234567890123456", 80, 278, 200, 200);
        cancelWhenOffered(pay);
        await(() -> "撤单成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sale = server.state().table("sales").find("tradeUUID", pay.getIntent().getStringExtra("TradeUuid"));
        assertEquals(2, sale.get("payStatus").getAsInt());
        assertEquals(120, goods("6901234567892").get("stockNum").getAsInt());
        assertEquals(1, CashierCart.getInstance().getSkus().size());
    }

    /** Job 7: no store payment; 支付宝/微信 tab, 微信 pressed: the WeChat transfer is recorded paid. */
    @Test
    public void wechatTransferIsRecordedAtTheServer() throws Exception {
        server.state().table("stores").get(1001).addProperty("storePayment", 0);
        MainActivity main = main();
        till(main);
        PayActivity pay = checkout(main, "6901234567908");
        online(pay);
        WechatOrAlipayFragment transfer = page(pay, WechatOrAlipayFragment.class);
        assertEquals("¥3.50", transfer.tvMoneySum.getText().toString());
        transfer.tvWechat.performClick();
        await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sale = server.state().table("sales").find("tradeUUID", pay.getIntent().getStringExtra("TradeUuid"));
        assertEquals(1, sale.get("payStatus").getAsInt());
        assertEquals(5, sale.getAsJsonArray("payMethods").get(0).getAsJsonObject().get("payMethod").getAsInt());
        assertEquals(79, goods("6901234567908").get("stockNum").getAsInt());
        assertEquals(View.GONE, main.findViewById(R.id.imCash).getVisibility());
    }

    /** Job 9: checkout with an expired member code asks to rescan; 会员收银 finds the member by code, the till shows it. */
    @Test
    public void expiredMemberCodeIsLookedUpAgain() throws Exception {
        server.state().table("members").get(70002).addProperty("memberCode", "880000000000000002");
        MainActivity main = main();
        till(main);
        add(main, "6901234567892");
        type(main, "13800000002");
        await(() -> main.findViewById(R.id.llMemberNumber).getVisibility() == View.VISIBLE);
        // what the pay pages set after a refused member-code payment (no pay path of this build sends one)
        CashierCart.getInstance().setMemberCodeExpire(true);
        main.findViewById(R.id.imCash).performClick();
        press(main, "确定");
        VipCashActivity vip = openNext(VipCashActivity.class);
        vip.etInput.setText("880000000000000002");
        vip.findViewById(R.id.activity_vip_tv_check).performClick();
        await(vip::isFinishing);
        assertEquals("当前会员：880000000000000002", ((TextView) main.findViewById(R.id.tvMemberNumber)).getText().toString());
        assertEquals("¥1.96", ((TextView) main.findViewById(R.id.tvCurrentPrice)).getText().toString());
        assertEquals(70002L, CashierCart.getInstance().getMemberId());
        assertEquals(false, CashierCart.getInstance().isMemberCodeExpire());
    }

    /** Lets the pay-loading window's minutes pass until 撤单 shows, taps it and confirms; returns 撤单. */
    static View cancelWhenOffered(android.app.Activity screen) throws Exception {
        View[] back = new View[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            back[0] = screen.getWindow().getDecorView().findViewById(R.id.view_pay_loading_tv_back);
            return back[0] != null && back[0].isShown();
        });
        back[0].performClick();
        answer(screen, true);
        return back[0];
    }
}
