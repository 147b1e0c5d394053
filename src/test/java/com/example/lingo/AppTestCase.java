package com.example.lingo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.idst.nui.NativeNui;
import com.example.lingo.main.ChatItemDatabase;
import com.example.lingo.main.MainActivity;
import com.example.lingo.main.tingwu.Tingwu;
import com.example.lingo.user.User;
import com.huawei.hms.iap.Iap;
import com.tapsdk.lc.LCUser;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stubs' server, one server for the whole run, emptied
 * after each test together with the app's singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start();
        }
    }

    @Before
    public void grantMicrophone() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // marks the trial time unloaded: the start's own load of it is still in flight
        User.getInstance().freeTime = -1;
    }

    @After
    public void resetApp() throws Exception {
        NativeNui.GetInstance().release();
        Iap.resetTestHooks();
        LCUser.logOut();
        User user = User.getInstance();
        user.freeTime = 0;
        user.vipEndDate = new Date();
        user.userId = "";
        user.username = "";
        user.nickname = "";
        user.logoUrl = "";
        Tingwu.meetingUrlCache.clear();
        ChatItemDatabase.getInstance(app()).close();
        setStatic(ChatItemDatabase.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        server.clear();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    /** The field of an object, or the static field when owner is a Class. */
    protected static Object getField(Object owner, String name) {
        try {
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void setField(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: the backend and the recogniser answer on
     * their own threads and hand their results to the main thread.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** MainActivity as the launcher starts it: through the manifest's MAIN/LAUNCHER entry. */
    protected static ActivityController<MainActivity> launchMain() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** This device's FreeDevice row on the server, once the app has saved it. */
    protected static Map<String, Object> deviceRow() throws Exception {
        Object deviceId = getField(User.getInstance(), "deviceId");
        waitFor("the FreeDevice row", () -> server.rows("FreeDevice").stream().anyMatch(r -> deviceId.equals(r.get("deviceId"))));
        return server.rows("FreeDevice").stream().filter(r -> deviceId.equals(r.get("deviceId"))).findFirst().get();
    }

    /** Gives this device trial time on the server and lets the app load it as it does at start. */
    protected static void giveTrialTime(int seconds) throws Exception {
        // the start's load would otherwise overwrite what is set here when it answers late
        waitFor("the start's trial time", () -> User.getInstance().freeTime != -1);
        Map<String, Object> fields = new HashMap<>();
        fields.put("freeTime", seconds);
        server.update("FreeDevice", (String) deviceRow().get("objectId"), fields);
        // unloaded again: the start may have loaded the same value already
        User.getInstance().freeTime = -1;
        User.loadDeviceFreeTime();
        waitFor("the trial time", () -> User.getInstance().freeTime == seconds);
    }

    /** A user on the server, logged in through User.login as the login dialog does. */
    protected static Map<String, Object> loginAs(String name, String password, Map<String, Object> extra) {
        Map<String, Object> fields = new HashMap<>(extra);
        fields.put("username", name);
        fields.put("password", password);
        Map<String, Object> row = server.insert("_User", fields);
        User.login(name, password, null);
        waitFor("the login", () -> User.getInstance().getLogin() && name.equals(User.getInstance().username));
        return row;
    }
}
