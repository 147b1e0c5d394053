/*
 * Drives the profile screen under Robolectric through its settings rows and its login dialog.
 * Tests seed rows through the inherited `server`, click list rows or header buttons, and then
 * check the started intents, toasts, alert dialogs, stored `_User` rows and the `User` singleton.
 * The helpers build a freshly set-up `MineActivity` on each call, click a row by position, or open
 * the login fragment and find it by the tag "LoginFragment". Background work is settled with
 * `idle` or `waitFor`. `shareApp` alone replaces RxJava's io scheduler and restores it before
 * asserting.
 */
package com.example.lingo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.lingo.AppTestCase;
import com.example.lingo.R;
import com.example.lingo.main.MainActivity;
import com.example.lingo.user.User;
import com.example.lingo.wxapi.WXEntryActivity;
import com.example.lingo.wxapi.WechatUtil;
import com.huawei.hms.support.account.AccountAuthManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen's settings rows and the WeChat and Huawei sign-ins of its login dialog. */
public class ProfileTest extends AppTestCase {
    /** The installed package's version, as the installer gives it (the manifest names none). */
    @Before
    public void installedVersion() {
        // Writes `versionName` straight into the shadow package info, so `AboutUsActivity` reads
        // 1.9.3 (shown as "V1.9.3") and `checkUpdate` compares the server rows against 1.9.3.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.9.3";
    }

    private static MineActivity mine() {
        // `setup()` runs create, start and resume, so the list and header views are laid out
        // before a test touches them.
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    private static void row(MineActivity mine, int position) {
        ListView list = mine.findViewById(R.id.mine_listView);
        // `getChildAt` counts laid-out children, so positions map to the rows as the tests use
        // them: 0 share, 1 contact us, 2 conversation switch, 3 about us, 4 check update.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static LoginFragment openLogin(MineActivity mine, int button) {
        mine.findViewById(button).performClick();
        // The fragment transaction is committed only after `idle`; without it the lookup by tag
        // returns null.
        idle();
        return (LoginFragment) mine.getSupportFragmentManager().findFragmentByTag("LoginFragment");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Switch switchOf(MineActivity mine) {
        ListView list = mine.findViewById(R.id.mine_listView);
        // The switch lives inside the third row's view, position 2.
        return list.getChildAt(2).findViewById(R.id.mine_list_switchButton);
    }

    /** Share app: the ShareUrl row's url goes to the chooser titled share_app; no row opens nothing. */
    @Test
    public void shareApp() {
        MineActivity mine = mine();
        // Trampoline runs io-scheduled work on the calling thread, so the share-url fetch finishes
        // within `idle` instead of on a pool thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            row(mine, 0);
            idle();
            // With no ShareUrl row on the server, the click starts no activity at all.
            assertNull(shadowOf(mine).getNextStartedActivity());
            server.insert("ShareUrl", Map.of("url", "https://lingo.example/app"));
            row(mine, 0);
            idle();
        } finally {
            // Reset in `finally`, so a failing step does not leave the trampoline in place for
            // later tests.
            RxJavaPlugins.reset();
        }
        Intent chooser = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(mine.getString(R.string.share_app), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser only wraps the real `ACTION_SEND` intent, which carries the url as
        // `EXTRA_TEXT`.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://lingo.example/app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Contact us and about us: each row opens its screen, whose views work; back closes. */
    @Test
    public void contactUsAndAboutUs() {
        MineActivity mine = mine();
        row(mine, 1);
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), intent.getComponent().getClassName());
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
        assertTrue(((TextView) contact.findViewById(R.id.contactUs_contact)).getText().toString().endsWith("@app-terms.example"));
        contact.findViewById(R.id.contactUs_okButton).performClick();
        // With the content empty, OK only toasts `input_question` and sends nothing.
        assertEquals(contact.getString(R.string.input_question), toast());
        ((TextView) contact.findViewById(R.id.contactUs_content)).setText("Where is my minute?");
        ((TextView) contact.findViewById(R.id.contactUs_email)).setText("me@mail.example");
        contact.findViewById(R.id.contactUs_okButton).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Where is my minute?\n\nme@mail.example", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(contact.isFinishing());
        // A fresh instance is built because the first one is already finishing after sending, so
        // its back button would prove nothing.
        contact = Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
        contact.findViewById(R.id.toolbar_contactUs_back).performClick();
        assertTrue(contact.isFinishing());

        row(mine, 3);
        intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals("V1.9.3", ((TextView) about.findViewById(R.id.setting_aboutUs_version)).getText().toString());
        about.findViewById(R.id.setting_aboutUs_private).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().endsWith("index_private.html"));
        about.findViewById(R.id.toolbar_aboutUs_back).performClick();
        assertTrue(about.isFinishing());
    }

    /** Check update: the newest AppVersion row, if newer, offers the download; the same version toasts the newest. */
    @Test
    public void checkUpdate() throws Exception {
        server.insert("AppVersion", Map.of("version", "1.9.0", "url", "https://lingo.example/old"));
        // The short sleep keeps the two inserts apart in time, so the 1.10 row is the newer one.
        // 1.10 counts as newer than 1.9.3 only when the parts compare as numbers (10 > 9); as
        // strings "1.10" sorts before "1.9.3".
        Thread.sleep(5);
        Map<String, Object> version = server.insert("AppVersion", Map.of("version", "1.10", "url", "https://lingo.example/apk"));
        MineActivity mine = mine();
        row(mine, 4);
        // The check runs off the main thread, so the test polls until a dialog appears rather than
        // asserting right away.
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("1.10"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://lingo.example/apk", shadowOf(mine).getNextStartedActivity().getDataString());

        // Setting the newest row to the installed 1.9.3 makes the versions equal, so the second
        // check toasts the up-to-date text instead of offering a download.
        server.update("AppVersion", (String) version.get("objectId"), Map.of("version", "1.9.3"));
        row(mine, 4);
        waitFor("the newest toast", () -> "已经是最新版本".equals(toast()));
    }

    /** Conversation mode: the switch shows the stored state (default on); toggling stores it and MainActivity follows. */
    @Test
    public void conversationMode() {
        MainActivity main = launchMain().get();
        View second = main.findViewById(R.id.main_bottom_record_layout2);
        // With nothing stored the mode defaults to on, which shows the second record layout.
        assertEquals(View.VISIBLE, second.getVisibility());
        Switch toggle = switchOf(mine());
        assertTrue(toggle.isChecked());
        // `MainActivity` stays alive while the switch is clicked in another activity, so hiding
        // its layout at once shows the change reaches it. A new `MineActivity` then reads back the
        // stored off state.
        toggle.performClick();
        assertEquals(View.GONE, second.getVisibility());
        assertFalse(switchOf(mine()).isChecked());
    }

    /** WeChat sign-in: auth request (terms ticked), code traded for a token, "weixin" login, nickname and avatar shown. */
    @Test
    public void wechatSignIn() {
        List<Object> sent = new ArrayList<>();
        // A dynamic proxy takes the place of the WeChat API: it records each `sendReq` argument
        // and answers `false` for boolean methods and null otherwise, so no WeChat app is needed.
        WechatUtil.iwxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
            (p, m, a) -> {
                if (m.getName().equals("sendReq")) {
                    sent.add(a[0]);
                }
                return m.getReturnType() == boolean.class ? false : null;
            });
        MineActivity mine = mine();
        LoginFragment login = openLogin(mine, R.id.mine_usr_login);
        login.requireView().findViewById(R.id.login_wx).performClick();
        assertEquals(mine.getString(R.string.read_term_first), toast());
        // With the terms box unticked, the click only toasts, and no auth request is sent.
        assertTrue(sent.isEmpty());
        ((CheckBox) login.requireView().findViewById(R.id.login_agree_terms)).setChecked(true);
        login.requireView().findViewById(R.id.login_wx).performClick();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        String avatar = server.url() + "/avatar.png";
        // Registers on the server what the code "wx-code" resolves to: openid, nickname and avatar
        // URL.
        server.wechatCode("wx-code", "wx-openid", "小林", avatar);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code";
        // Delivers the auth response with `errCode` 0 straight to `WXEntryActivity.onResp`, the
        // way the WeChat app would after the user agrees.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        waitFor("the WeChat user", () -> "小林".equals(User.getInstance().nickname));
        // A successful sign-in dismisses the login dialog.
        assertFalse(login.isAdded());
        Map<String, Object> user = server.rows("_User").get(0);
        // The openid is stored under `authData.weixin.openid` of the single `_User` row.
        assertEquals("wx-openid", ((Map<?, ?>) ((Map<?, ?>) user.get("authData")).get("weixin")).get("openid"));
        assertEquals(avatar, user.get("logo"));
        assertEquals("小林", ((TextView) mine.findViewById(R.id.mine_usr_name)).getText().toString());
        // Glide keeps its pending request in this view tag, so checking that the request's text
        // contains the avatar URL shows the avatar load was started.
        Object request = mine.findViewById(R.id.mine_usr_logo).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(String.valueOf(request).contains(avatar));
    }

    /** Huawei sign-in from the charge button's login dialog: the sign-in intent; a failure shows the error; an account logs in with "huawei" and the dialog closes. */
    @Test
    public void huaweiSignIn() {
        MineActivity mine = mine();
        // The charge button opens the same login dialog when no one is logged in.
        LoginFragment login = openLogin(mine, R.id.mine_usr_charge);
        ((CheckBox) login.requireView().findViewById(R.id.login_agree_terms)).setChecked(true);
        login.requireView().findViewById(R.id.login_hw).performClick();
        // The Huawei sign-in is started for a result, and that result is fed back below through
        // `receiveResult`.
        Intent signIn = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(AccountAuthManager.ACTION_SIGN_IN, signIn.getAction());

        shadowOf(mine).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        // A cancelled result with empty data toasts an error containing 2012 and leaves the user
        // logged out.
        assertTrue(toast().contains("2012"));
        assertFalse(User.getInstance().getLogin());

        Intent data = new Intent().putExtra(AccountAuthManager.EXTRA_OPEN_ID, "hw-openid")
            .putExtra(AccountAuthManager.EXTRA_ACCESS_TOKEN, "hw-token");
        shadowOf(mine).receiveResult(signIn, Activity.RESULT_OK, data);
        // An OK result carrying openid and access token logs in. The test waits for both the login
        // and the dialog's removal, since the login completes asynchronously.
        waitFor("the Huawei login", () -> User.getInstance().getLogin() && !login.isAdded());
        Map<?, ?> huawei = (Map<?, ?>) ((Map<?, ?>) server.rows("_User").get(0).get("authData")).get("huawei");
        assertEquals("hw-openid", huawei.get("openid"));
        assertEquals("hw-token", huawei.get("access_token"));
    }
}
