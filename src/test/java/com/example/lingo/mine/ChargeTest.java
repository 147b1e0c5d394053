/*
 * Drives the charging flow from the profile screen against the stub server: routing by login state
 * and the ShowHuaweiCharge flag, the product lists on both charge screens, and payment through
 * Alipay, WeChat Pay and Huawei IAP. The helper login() seeds the user, two products and the flag
 * row, and stores them with the profile screen in instance fields. charge(), order() and
 * paidOrder() read those fields, so a test calls login() before them. paidOrder() then checks that
 * a paid order shows up in that same profile screen's subtitle.
 */
package com.example.lingo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.AppTestCase;
import com.example.lingo.R;
import com.example.lingo.mine.huaweiCharge.huaweiChargeActivity;
import com.example.lingo.wxapi.WXPayEntryActivity;
import com.example.lingo.wxapi.WechatUtil;
import com.huawei.hms.iap.Iap;
import com.tapsdk.lc.core.LeanCloud;
import com.tapsdk.lc.core.LeanService;
import com.tapsdk.lc.core.PaasClient;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChargeTest extends AppTestCase {
    /**
     * Row returned by loginAs; order() compares its shortId with the order's userId.
     */
    private Map<String, Object> user;
    /**
     * The yearly product p2, inserted with selected true; productListsSelectOnePackage clears that
     * flag through its objectId.
     */
    private Map<String, Object> product;
    /**
     * The ShowHuaweiCharge row that charge() rewrites before each tap on the charge button.
     */
    private Map<String, Object> shown;
    /**
     * Profile screen from the latest login(); paidOrder() waits for its subtitle to show the new
     * expiry.
     */
    private MineActivity mine;

    /**
     * Inserts the monthly product p1 (not selected) and the yearly product p2 (selected), so every
     * order a test places is for p2.
     */
    private MineActivity login() {
        user = loginAs("ann", "pw", Collections.emptyMap());
        server.insert("ChargeProducts", Map.of("productName", "月卡", "productId", "p1", "productPrice", "30", "origin", "60", "selected", false, "days", 30));
        product = server.insert("ChargeProducts", Map.of("productName", "年卡", "productId", "p2", "productPrice", "198", "origin", "360", "selected", true, "days", 365));
        shown = server.insert("ShowHuaweiCharge", Map.of("show", true));
        return mine = Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    /** The screen the profile screen's charge button starts, built from the started intent. */
    private Activity charge(MineActivity mine, boolean huawei) throws Exception {
        // Set before the click so the charge button's query reads the new show value.
        server.update("ShowHuaweiCharge", (String) shown.get("objectId"), Map.of("show", huawei));
        mine.findViewById(R.id.mine_usr_charge).performClick();
        Intent started = next(mine);
        // Builds the activity class named by the started intent, passing that intent so the screen
        // sees its extras.
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    private static Intent next(Activity a) {
        // One-element array lets the polling lambda hand the intent back out.
        Intent[] started = new Intent[1];
        waitFor("a started activity", () -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Points the SDK's client at another server: it builds its client once, for the first URL. */
    private static void backend(String url) throws Exception {
        // The SDK client is built once for the first URL. Clearing apiService forces a rebuild, so
        // the next request goes to the new address.
        LeanCloud.setServer(LeanService.API, url);
        setStatic(PaasClient.class, "apiService", null);
    }

    private static View row(Activity a, int i) {
        RecyclerView list = a.findViewById(R.id.charge_product_list);
        waitFor("the products", () -> list.getAdapter() != null);
        // Measuring and laying out the list at 1080x1920 creates the view holders; without this,
        // findViewHolderForAdapterPosition has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void pay(Activity a) {
        // Waits for the product adapter first, so the pay tap does not happen before the list is
        // loaded.
        row(a, 0);
        a.findViewById(R.id.charge_btn).performClick();
    }

    private static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Yields null when no dialog exists or the latest one was dismissed, so waitFor keeps
        // polling until a message is shown.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private String order(String channel) {
        // Waits for exactly one order; the checks below expect product p2, the preselected one.
        waitFor("the order", () -> server.rows("OrderList").size() == 1);
        Map<String, Object> order = server.rows("OrderList").get(0);
        assertEquals(List.of(channel, "p2", user.get("shortId")), List.of(order.get("channel"), order.get("productId"), order.get("userId")));
        return (String) order.get("orderId");
    }

    /** Polls the order until the test marks it paid: the screen closes and the profile shows the product's days. */
    private void paidOrder(Activity a, String orderId) {
        waitToast(a.getString(R.string.querying_please_wait));
        server.markPaid(orderId);
        waitFor("the screen to close", a::isFinishing);
        // Expected expiry is now plus 365 days, the days of p2, formatted as yyyy-MM-dd to match
        // the profile header.
        String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365 * 86_400_000L));
        String header = mine.getString(R.string.will_be) + end + mine.getString(R.string.expire);
        waitFor("the member header", () -> header.equals(((TextView) mine.findViewById(R.id.mine_usr_subTitle)).getText().toString()));
    }

    /** Routing: login first, then ShowHuaweiCharge's show picks the screen; a failed query picks Huawei. */
    @Test
    public void chargeButtonRoutes() throws Exception {
        // Not logged in: the tap must open the login fragment and start no activity.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.mine_usr_charge).performClick();
        idle();
        assertTrue(mine.getSupportFragmentManager().findFragmentByTag("LoginFragment") != null);
        assertNull(shadowOf(mine).getNextStartedActivity());

        mine = login();
        assertTrue(charge(mine, true) instanceof huaweiChargeActivity);
        assertTrue(charge(mine, false) instanceof ChargeActivity);
        // Nothing listens on loopback port 1, so the flag query fails; the route then falls back
        // to the Huawei screen. The finally block points the client back at the stub server.
        backend("http://127.0.0.1:1");
        try {
            assertTrue(charge(mine, false) instanceof huaweiChargeActivity);
        } finally {
            backend(server.url());
        }
    }

    /** Both screens list the products, preselect the marked one, select another on a tap, and ask for one. */
    @Test
    public void productListsSelectOnePackage() throws Exception {
        MineActivity mine = login();
        for (boolean huawei : new boolean[] {false, true}) {
            Activity a = charge(mine, huawei);
            View first = row(a, 0);
            // Row 0 is p1: title, origin price 60 and the CNY price 30 joined by spaces.
            assertEquals("月卡 60 CNY￥30", text(first, R.id.charge_product_title) + " " + text(first, R.id.charge_product_price) + " " + text(first, R.id.charge_product_dayPrice));
            Spanned origin = (Spanned) ((TextView) first.findViewById(R.id.charge_product_price)).getText();
            // The strikethrough span covers the first two characters, the crossed-out origin price
            // "60".
            assertEquals(1, origin.getSpans(0, 2, StrikethroughSpan.class).length);
            assertFalse(first.isSelected());
            assertTrue(row(a, 1).isSelected());
            assertEquals("支付 198 元", text(a.getWindow().getDecorView(), R.id.charge_btn));

            first.performClick();
            assertTrue(row(a, 0).isSelected());
            assertFalse(row(a, 1).isSelected());
            assertEquals("支付 30 元", text(a.getWindow().getDecorView(), R.id.charge_btn));
        }
        // With no product marked selected, pay shows choose_a_package and leaves both rows
        // unselected.
        server.update("ChargeProducts", (String) product.get("objectId"), Map.of("selected", false));
        for (boolean huawei : new boolean[] {false, true}) {
            Activity a = charge(mine, huawei);
            pay(a);
            assertEquals(a.getString(R.string.choose_a_package), ShadowToast.getTextOfLatestToast());
            assertFalse(row(a, 0).isSelected() || row(a, 1).isSelected());
        }
    }

    /** Alipay: pay orders through the pay function, shows Alipay's failure, and polls a paid answer's order. */
    @Test
    public void alipayOrdersAndPollsPaidOrder() throws Exception {
        Activity a = charge(login(), false);
        pay(a);
        String orderId = order("alipay");
        // Alipay cannot pay in the test, so pay ends in a payment_failed alert followed by a colon
        // and Alipay's reason.
        waitFor("Alipay's refusal", () -> alert() != null && alert().startsWith(a.getString(R.string.payment_failed) + ":"));

        // resultStatus 9000 with out_trade_no set to the order id, a paid answer handed straight
        // to the screen's handler as message 1.
        Map<String, String> paid = Map.of("resultStatus", "9000", "memo", "",
                "result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + orderId + "\"}}");
        // With checkPayStatusCount preset to 3, the paid answer gives the manually-refresh toast
        // and the screen stays open.
        setField(a, "checkPayStatusCount", 3);
        ((Handler) getField(a, "mHandler")).obtainMessage(1, paid).sendToTarget();
        waitToast(a.getString(R.string.manually_refresh_later));
        assertFalse(a.isFinishing());

        // A fresh screen starts with its own count and handles the same answer by polling until
        // the order is paid.
        Activity again = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ((Handler) getField(again, "mHandler")).obtainMessage(1, paid).sendToTarget();
        paidOrder(again, orderId);
    }

    /** WeChat Pay: wxpay's answer goes out as a PayReq; WeChat's answer fails with its reason or polls the order. */
    @Test
    public void wechatPaySendsPayReqAndTakesAnswer() throws Exception {
        List<BaseReq> sent = new ArrayList<>();
        // Proxy records each sendReq argument and returns true, returns true for every other
        // boolean method and null for the rest, so the pay flow runs without WeChat.
        WechatUtil.iwxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((BaseReq) args[0]) : method.getReturnType() == boolean.class ? true : null);
        Activity a = charge(login(), false);
        a.findViewById(R.id.charge_wxpay).performClick();
        pay(a);
        String orderId = order("wxpay");
        waitFor("the PayReq", () -> sent.size() == 1);
        PayReq req = (PayReq) sent.get(0);
        // The order id travels in extData, and the response below carries it back.
        assertEquals(List.of(orderId, "stubserver", "Sign=WXPay"), List.of(req.extData, req.partnerId, req.packageValue));
        assertTrue(req.prepayId.startsWith("wx") && req.sign != null && req.nonceStr != null && req.timeStamp != null);

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "cancelled";
        resp.extData = orderId;
        // A cancel response shows payment_failed with WeChat's errStr. The same response with
        // ERR_OK then leads to polling.
        entry.onResp(resp);
        waitFor("the failure", () -> (a.getString(R.string.payment_failed) + ":cancelled").equals(alert()));
        resp.errCode = PayResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        paidOrder(a, orderId);
    }

    /** Huawei IAP: owned purchases checked at start; pay starts the purchase; all failures end unpaid. */
    @Test
    public void huaweiPurchaseStaysUnpaidUnlessSigned() throws Exception {
        // Owned purchase with payload "old" and signature "c2ln"; the check at start must fail
        // signature verification and show that toast.
        Iap.setTestOwnedPurchases(List.of("{\"developerPayload\":\"old\",\"purchaseState\":0}"), List.of("c2ln"));
        Activity a = charge(login(), true);
        assertEquals(a.getString(R.string.verify_signature_fail), ShadowToast.getTextOfLatestToast());
        Iap.clearTestOwnedPurchases();
        pay(a);
        String orderId = order("huawei");
        // The purchase intent carries the order id as developerPayload and the product id p2.
        Intent purchase = next(a);
        assertEquals(List.of(Iap.ACTION_PURCHASE, orderId, "p2"),
                List.of(purchase.getAction(), purchase.getStringExtra("developerPayload"), purchase.getStringExtra("productId")));

        // A canceled result shows the cancel toast and places nothing further.
        shadowOf(a).receiveResult(purchase, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Order has been canceled!", ShadowToast.getTextOfLatestToast());
        // OK result whose payload matches the order but whose signature fails: only the toast
        // shows, with no alert, and the screen stays open.
        Iap.setTestPurchaseResult(0, "{\"developerPayload\":\"" + orderId + "\",\"purchaseState\":0}", "c2ln");
        shadowOf(a).receiveResult(purchase, Activity.RESULT_OK, new Intent());
        assertEquals(a.getString(R.string.verify_signature_fail), ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(alert());
        assertFalse(a.isFinishing());

        // Environment failure 60050 starts the sign-in intent; 60054 gives the unsupported-region
        // toast.
        Iap.setTestEnvReadyFailure(60050);
        pay(a);
        assertEquals(Iap.ACTION_SIGN_IN, next(a).getAction());
        Iap.setTestEnvReadyFailure(60054);
        pay(a);
        waitToast("In-app purchases are not supported in your HUAWEI ID's region!");
    }
}
