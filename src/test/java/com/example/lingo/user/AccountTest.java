/*
 * Exercises the account flows behind the `User` singleton: the device row with its trial time
 * saved on first start, password login and registration through the profile's login dialog, the
 * header's three states, the one-device-per-account check, and saving used trial time. Inherited
 * helpers seed and read server rows (`server`, `deviceRow`, `loginAs`, `giveTrialTime`) and wait
 * on asynchronous work (`idle`, `waitFor`). Most assertions read `User.getInstance()` directly, so
 * each check runs after the relevant `waitFor` has seen the expected state.
 */
package com.example.lingo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.example.lingo.AppTestCase;
import com.example.lingo.R;
import com.example.lingo.main.MainActivity;
import com.example.lingo.mine.MineActivity;
import com.example.lingo.utils.DeviceUtil;
import com.tapsdk.lc.LCUser;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {
    private static MineActivity mine() {
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    private static String text(MineActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only fills the name and password fields and sets the terms box; clicking the login button is
     * left to the caller.
     */
    private static DialogFragment openLogin(MineActivity a, String name, String pwd, boolean tick) {
        a.findViewById(R.id.mine_usr_login).performClick();
        idle();
        DialogFragment login = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        View v = login.getView();
        ((EditText) v.findViewById(R.id.login_name_et)).setText(name);
        ((EditText) v.findViewById(R.id.login_pwd_et)).setText(pwd);
        ((CheckBox) v.findViewById(R.id.login_agree_terms)).setChecked(tick);
        return login;
    }

    /**
     * Wraps the checked exception of `deviceRow` so this can be called inside a `waitFor` lambda.
     */
    private static int freeTimeSaved() {
        try {
            return ((Number) deviceRow().get("freeTime")).intValue();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean closed(MineActivity a) {
        // The dialog counts as closed once no fragment is attached under the tag "LoginFragment".
        return a.getSupportFragmentManager().findFragmentByTag("LoginFragment") == null;
    }

    /** Device trial time: the first start saves this device's row; the profile shows the default trial time. */
    @Test
    public void firstStartSavesDeviceAndProfileShowsTrialTime() throws Exception {
        MainActivity main = launchMain().get();
        Map<String, Object> row = deviceRow();
        // The first start saves exactly one `FreeDevice` row, carrying channel, app version,
        // system version and brand plus model.
        assertEquals(1, server.rows("FreeDevice").size());
        assertEquals("huawei", row.get("channel"));
        assertNotNull(row.get("appVersion"));
        assertEquals(DeviceUtil.getVersionName(app()), row.get("appVersion"));
        assertEquals(Build.VERSION.RELEASE, row.get("systemVersion"));
        assertEquals(Build.BRAND + Build.MODEL, row.get("phoneModel"));
        // `freeTime` is -1 until the trial time has loaded, so the header is read only after this
        // wait.
        waitFor("the trial time", () -> User.getInstance().freeTime != -1);
        main.findViewById(R.id.toolbar_mine).performClick();
        // The profile is built from the intent that `MainActivity` started, so any extras it
        // passes arrive as they would in the app.
        MineActivity a = Robolectric.buildActivity(MineActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The default trial time is 120 seconds, shown as surplus + " 120 " +
        // `seconds_trial_time`.
        assertEquals(a.getString(R.string.surplus) + " 120 " + a.getString(R.string.seconds_trial_time),
                text(a, R.id.mine_usr_subTitle));
    }

    /** Password login from the profile's login dialog; terms unticked and empty fields stop it. */
    @Test
    public void passwordLogin() {
        server.insert("_User", Map.of("username", "anna", "password", "pw1"));
        MineActivity a = mine();
        DialogFragment login = openLogin(a, "anna", "", true);
        View btn = login.getView().findViewById(R.id.login_btn);
        // An empty password keeps the login button disabled.
        assertFalse(btn.isEnabled());
        ((EditText) login.getView().findViewById(R.id.login_pwd_et)).setText("pw1");
        ((CheckBox) login.getView().findViewById(R.id.login_agree_terms)).setChecked(false);
        // The button's state follows only the two fields; the terms box is checked on click, not
        // here.
        assertTrue(btn.isEnabled());
        EditText nameEt = login.getView().findViewById(R.id.login_name_et);
        nameEt.setText("");
        assertFalse(btn.isEnabled());
        nameEt.setText("anna");
        btn.performClick();
        idle();
        // With the terms box unticked, the click only toasts `read_term_first` and does not log
        // in.
        assertEquals(a.getString(R.string.read_term_first), ShadowToast.getTextOfLatestToast());
        assertFalse(User.getInstance().getLogin());
        ((CheckBox) login.getView().findViewById(R.id.login_agree_terms)).setChecked(true);
        btn.performClick();
        waitFor("login and close", () -> User.getInstance().getLogin() && closed(a));
        waitFor("header", () -> text(a, R.id.mine_usr_name).equals("anna"));
        assertEquals(a.getString(R.string.usr_switch), text(a, R.id.mine_usr_login));
    }

    /** Register: an unknown name brings the register question; yes creates the account and logs in. */
    @Test
    public void unknownNameRegisters() {
        MineActivity a = mine();
        openLogin(a, "newbie", "pw2", true).getView().findViewById(R.id.login_btn).performClick();
        waitFor("register question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.not_exist_register), shadowOf(ask).getMessage().toString());
        // An unknown name asks first; no `_User` row exists until the user confirms.
        assertTrue(server.rows("_User").isEmpty());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("registered, logged in, closed", () -> User.getInstance().getLogin() && closed(a));
        assertEquals("newbie", server.rows("_User").get(0).get("username"));
        assertEquals("pw2", server.rows("_User").get(0).get("password"));
        assertEquals("newbie", User.getInstance().username);
    }

    /** Profile header: not logged in, logged in without membership, member. */
    @Test
    public void profileHeader() {
        MineActivity a = mine();
        TextView name = a.findViewById(R.id.mine_usr_name);
        assertEquals(a.getString(R.string.not_login), name.getText().toString());
        // Logging in with no extra fields, so no `vipEndAt`, gives the plain header: black name
        // and hidden member badge.
        loginAs("bob", "pw", Collections.emptyMap());
        idle();
        assertEquals("bob", name.getText().toString());
        assertEquals(a.getColor(R.color.textBlack), name.getCurrentTextColor());
        assertEquals(View.GONE, a.findViewById(R.id.mine_usr_vip_image).getVisibility());
        LCUser.logOut();
        // The membership ends 30 days ahead. The long literal keeps 30 × 86,400,000 =
        // 2,592,000,000 ms from overflowing an int.
        Date end = new Date(System.currentTimeMillis() + 30L * 86400_000);
        loginAs("vip", "pw", Map.of("vipEndAt", end, "nickname", "Vivi"));
        MineActivity b = mine();
        waitFor("member header", () -> b.findViewById(R.id.mine_usr_vip_image).getVisibility() == View.VISIBLE);
        assertEquals("Vivi", text(b, R.id.mine_usr_name));
        assertEquals(b.getColor(R.color.textGold), ((TextView) b.findViewById(R.id.mine_usr_name)).getCurrentTextColor());
        // A member's subtitle is `will_be` + the end date as yyyy-MM-dd + `expire`.
        assertEquals(b.getString(R.string.will_be) + new SimpleDateFormat("yyyy-MM-dd").format(end)
                + b.getString(R.string.expire), text(b, R.id.mine_usr_subTitle));
    }

    /** One device per account: a token on the server other than this device's logs the user out. */
    @Test
    public void otherDeviceTokenLogsOut() {
        Map<String, Object> row = loginAs("carl", "pw", Collections.emptyMap());
        // Waits until login has written this device's token into the user's row, so the later
        // token change is the only difference.
        waitFor("token saved", () -> User.getInstance().token.equals(server.rows("_User").get(0).get("token")));
        String id = (String) row.get("objectId");
        server.update("_User", id, Map.of("nickname", "Cee"));
        MineActivity a = mine();
        // A new profile fetches the user again and picks up nickname "Cee"; the token still
        // matches, so the user stays logged in.
        waitFor("fetched, still logged in", () -> text(a, R.id.mine_usr_name).equals("Cee"));
        assertTrue(User.getInstance().getLogin());
        // A token other than the local one makes the next fetch log out.
        server.update("_User", id, Map.of("token", "another-device"));
        MineActivity b = mine();
        waitFor("logged out", () -> !User.getInstance().getLogin());
        assertEquals(b.getString(R.string.not_login), text(b, R.id.mine_usr_name));
    }

    /** Trial time used: seconds since start come off freeTime and are saved; a member's are not. */
    @Test
    public void usedTrialTimeIsSaved() throws Exception {
        giveTrialTime(120);
        // The start was 30 s ago, so 120 − 30 = 90 seconds remain, both locally and in the saved
        // device row.
        User.httpUsedFreeTime(new Date(System.currentTimeMillis() - 30_000));
        waitFor("saved", () -> freeTimeSaved() == 90);
        assertEquals(90, (int) User.getInstance().freeTime);
        loginAs("dora", "pw", Map.of("vipEndAt", new Date(System.currentTimeMillis() + 86400_000)));
        assertTrue(User.getInstance().getVip());
        // For a member whose `vipEndAt` lies a day ahead, the used seconds are not deducted, so
        // both values stay at 90.
        User.httpUsedFreeTime(new Date(System.currentTimeMillis() - 30_000));
        assertEquals(90, (int) User.getInstance().freeTime);
        assertEquals(90, freeTimeSaved());
    }
}
