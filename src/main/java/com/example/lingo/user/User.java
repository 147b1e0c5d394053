/*
 * Keeps one app-wide holder for the signed-in cloud user's profile and for this device's free-time
 * allowance, both backed by LCUser and LCObject records. The enum singleton builds it once, and
 * construction reads the locally stored token and then syncs with the current LCUser through
 * updateUserDeviceInfo. Password login, third-party login and registration all end the same way: a
 * fresh token is saved both locally and on the user record, and updateUserDeviceInfo runs again.
 * When the record's token no longer matches the local one, the device is logged out.
 * loadDeviceFreeTime and httpUsedFreeTime read and write the FreeDevice record for this device id,
 * and changes are announced by posting LoginRefreshEvent on the EventBus.
 */
package com.example.lingo.user;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lingo.GettingStartedApp;
import com.example.lingo.mine.LoginFragment;
import com.example.lingo.utils.DeviceUtil;
import com.example.lingo.utils.StorageHelper;
import com.tapsdk.lc.LCException;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCQuery;
import com.tapsdk.lc.LCUser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class User {

    /**
     * The FreeDevice record for this device, filled in by loadDeviceFreeTime; updateUserDeviceInfo
     * links it onto the user record only once it is non-null.
     */
    public LCObject device;

    public String userId = "";
    public String username = "";
    public String nickname = "";
    public String logoUrl = "";
    public Boolean hasFreeTime = false;
    /**
     * Remaining free allowance in seconds; httpUsedFreeTime subtracts elapsed whole seconds, so
     * the value can drop below zero.
     */
    public Integer freeTime = 0;
    /**
     * Defaults to the creation time, so getVip stays false until a later vipEndAt is loaded.
     */
    public Date vipEndDate = new Date();
    /**
     * Per-login session token, persisted under "lingo_user_token" and compared with the "token"
     * field of the user record.
     */
    public String token = "";
    private final String deviceId = DeviceUtil.INSTANCE.getDeviceId();

    /**
     * The token must be read before updateUserDeviceInfo runs, because that method compares it
     * with the record's token.
     */
    private User() {
        token = StorageHelper.getStorageTrendsTypeString("lingo_user_token");
        updateUserDeviceInfo();

    }

    public static User getInstance() {
        return UserEnum.INSTANCE.getInstance();
    }

    public Boolean getLogin() {
        return LCUser.getCurrentUser() != null;
    }

    /**
     * A record without vipEndAt leaves this null, which counts as not VIP.
     */
    public Boolean getVip() {
        if (vipEndDate == null) {
            return false;
        }
        return new Date().before(vipEndDate);
    }

    public Boolean getHasFreeTime() {
        return freeTime > 0;
    }

    /**
     * Looks up the FreeDevice record by device id and copies its freeTime into the singleton. If
     * no record exists, it creates one with device details and calls itself again after the save
     * finishes or fails, so the next pass takes the existing-record branch. When the query itself
     * fails, it retries every 3 seconds with no limit.
     */
    public static void loadDeviceFreeTime() {
        LCQuery<LCObject> query = new LCQuery<>("FreeDevice");
        query.whereEqualTo("deviceId", User.getInstance().deviceId);
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(List<LCObject> devices) {
                if (devices.isEmpty()) {
                    LCObject deviceFreeTime = new LCObject("FreeDevice");
                    deviceFreeTime.put("deviceId", User.getInstance().deviceId);
                    deviceFreeTime.put("channel", "huawei");
                    deviceFreeTime.put("appVersion", DeviceUtil.getVersionName(GettingStartedApp.getAppContext()));
                    deviceFreeTime.put("systemVersion", DeviceUtil.getBuildVersion());
                    deviceFreeTime.put("phoneModel", DeviceUtil.getPhoneBrand() + DeviceUtil.getPhoneModel());
                    deviceFreeTime.saveInBackground().subscribe(new Observer<LCObject>() {
                        public void onSubscribe(Disposable disposable) {
                        }

                        public void onNext(LCObject savedDevice) {
                            User.getInstance().device = savedDevice;
                        }

                        public void onError(Throwable throwable) {
                            User.loadDeviceFreeTime();
                        }

                        public void onComplete() {
                            User.loadDeviceFreeTime();
                        }
                    });
                } else {
                    // If several records share this device id, only the first one returned is
                    // used.
                    LCObject deviceFreeTime = devices.get(0);
                    User.getInstance().device = deviceFreeTime;
                    User.getInstance().freeTime = deviceFreeTime.getInt("freeTime");
                    EventBus.getDefault().post(new LoginRefreshEvent());
                }
            }

            // Each retry runs on a new plain thread, so the 3-second wait does not block the
            // callback thread.
            public void onError(Throwable throwable) {
                new Thread(() -> {
                    try {
                        Thread.sleep(3000);
                        User.loadDeviceFreeTime();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag, and the retry is abandoned.
                        Thread.currentThread().interrupt();
                    }
                }).start();

            }

            public void onComplete() {
            }
        });
    }

    /**
     * Returns true straight away when signed in; otherwise it shows the LoginFragment dialog and
     * returns false, so callers should stop their action and wait for the user.
     */
    public static Boolean checkAndLogin(AppCompatActivity context) {
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            LoginFragment login = new LoginFragment();
            login.show(context.getSupportFragmentManager(), "LoginFragment");
        }
        return (user != null);
    }

    /**
     * The callback receives null on success or the LCException on failure. On success it fires
     * before the new token is created and the profile is synced.
     */
    public static void login(String userName, String password, Callback callback) {
        LCUser.logIn(userName, password).subscribe(new Observer<LCUser>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(LCUser user) {
                if (callback != null) {
                    callback.onResult(null);
                }
                generateNewToken(user);
                User.getInstance().updateUserDeviceInfo();
            }

            public void onError(Throwable throwable) {
                LCException e = (LCException) throwable;
                if (callback != null) {
                    callback.onResult(e);
                }
            }

            public void onComplete() {
            }
        });
    }

    /**
     * Same success path as login, but the session comes from the given platform's auth data
     * instead of a password.
     */
    public static void thirdLogin(Map<String, Object> user, String platform, Callback callback) {
        LCUser.loginWithAuthData(user, platform).subscribe(new Observer<LCUser>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(LCUser lcUser) {
                System.out.println("成功登录");
                if (callback != null) {
                    callback.onResult(null);
                }
                generateNewToken(lcUser);
                User.getInstance().updateUserDeviceInfo();
            }

            @Override
            public void onError(Throwable throwable) {
                System.out.println("尝试使用第三方帐号登录，发生错误。");
                LCException e = (LCException) throwable;
                if (callback != null) {
                    callback.onResult(e);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The token is stored locally and on the singleton first, then on the user record. The result
     * of the remote save is ignored, so a failed save leaves the record holding the older token.
     */
    private static void generateNewToken(LCUser user) {
        String token = UUID.randomUUID().toString();
        StorageHelper.saveStorageTrendsTypeString("lingo_user_token", token);
        User.getInstance().token = token;
        user.put("token", User.getInstance().token);
        user.saveInBackground().subscribe(new Observer<LCObject>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(LCObject object) {
            }

            public void onError(Throwable throwable) {

            }

            public void onComplete() {
            }
        });
    }

    /**
     * After sign-up succeeds, it logs in with the same credentials so the new account gets a token
     * and device info. The callback then receives the login's result, or the sign-up error if
     * sign-up fails.
     */
    public static void register(String userName, String password, Callback callback) {
        LCUser user = new LCUser();
        user.setUsername(userName);
        user.setPassword(password);
        user.signUpInBackground().subscribe(new Observer<LCUser>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(LCUser newUser) {
                System.out.println("注册成功。objectId：" + newUser.getObjectId());
                User.login(userName, password, new Callback() {
                    @Override
                    public void onResult(LCException e) {
                        if (callback != null) {
                            callback.onResult(e);
                        }
                    }
                });
            }

            public void onError(Throwable throwable) {
                LCException e = (LCException) throwable;
                if (callback != null) {
                    callback.onResult(e);
                }
            }

            public void onComplete() {
            }
        });
    }

    /**
     * Charges the time elapsed since asrBegin against the free allowance. Nothing is charged for a
     * null start time or a VIP user. For example, a 90,900 ms session divides to 90, so 600
     * becomes 510.
     */
    public static void httpUsedFreeTime(Date asrBegin) {
        if (asrBegin == null) {
            return;
        }
        User user = User.getInstance();
        if (user.getVip()) {
            return;
        }
        Date asrEnd = new Date();
        long diff = (asrEnd.getTime() - asrBegin.getTime()) / 1000;
        // The local value is lowered before the query runs, so it drops even when the remote
        // update later fails.
        user.freeTime = user.freeTime - (int) diff;

        LCQuery<LCObject> query = new LCQuery<>("FreeDevice");
        query.whereEqualTo("deviceId", user.deviceId);
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            public void onSubscribe(Disposable disposable) {
            }

            public void onNext(List<LCObject> devices) {
                // The remote value is written only if a FreeDevice record already exists for this
                // device, and save errors are ignored.
                if (!devices.isEmpty()) {
                    LCObject deviceFreeTime = devices.get(0);
                    // Reads user.freeTime when the query returns, so any deductions made in the
                    // meantime are included.
                    deviceFreeTime.put("freeTime", user.freeTime);
                    deviceFreeTime.saveInBackground().subscribe(new Observer<LCObject>() {
                        public void onSubscribe(Disposable disposable) {
                        }

                        public void onNext(LCObject savedDevice) {
                        }

                        public void onError(Throwable throwable) {
                        }

                        public void onComplete() {
                        }
                    });
                }
            }

            public void onError(Throwable throwable) {
            }

            public void onComplete() {
            }
        });
    }

    /**
     * Does nothing when signed out. If the record's token differs from the local one, it logs out
     * and clears the profile fields. Otherwise it pushes device details, copies the profile, and
     * posts LoginRefreshEvent in both cases. It works on this rather than getInstance() because
     * the constructor calls it while the singleton is still being built.
     */
    private void updateUserDeviceInfo() {
        LCUser user = LCUser.getCurrentUser();
        if (user != null) {
            String userToken = user.getString("token");
            // A record with no token yet counts as matching, so it goes down the sync branch.
            if (userToken != null && !userToken.equals(token)) {
                LCUser.logOut();
                this.userId = "";
                this.username = "";
                this.nickname = "";
                this.logoUrl = "";
                // Resetting to now makes getVip false straight after logout; freeTime is left as
                // it was.
                this.vipEndDate = new Date();
            } else {

                user.put("deviceId", deviceId);
                user.put("appVersion", DeviceUtil.getVersionName(GettingStartedApp.getAppContext()));
                user.put("systemVersion", DeviceUtil.getBuildVersion());
                user.put("phoneModel", DeviceUtil.getPhoneBrand() + DeviceUtil.getPhoneModel());
                // Stays unset until loadDeviceFreeTime has stored a record.
                if (device != null) {
                    user.put("device", device);
                }
                user.saveInBackground().subscribe(new Observer<LCObject>() {
                    public void onSubscribe(Disposable disposable) {
                    }

                    public void onNext(LCObject savedUser) {
                    }

                    public void onError(Throwable throwable) {

                    }

                    public void onComplete() {
                    }
                });

                // The profile is read from the locally held record without waiting for the save
                // above to finish.
                this.userId = user.getString("shortId");
                this.username = user.getString("username");
                this.nickname = user.getString("nickname");
                this.logoUrl = user.getString("logo");
                this.vipEndDate = user.getDate("vipEndAt");
            }
            EventBus.getDefault().post(new LoginRefreshEvent());
        }
    }

    /**
     * Refetches the user record, then reruns updateUserDeviceInfo on completion. A newer token
     * written by a login elsewhere therefore logs this device out. A failed fetch changes nothing.
     */
    public void fetchUserInfo() {
        if (getInstance().getLogin()) {
            LCUser currentUser = LCUser.getCurrentUser();
            currentUser.fetchInBackground().subscribe(new Observer<LCObject>() {
                public void onSubscribe(Disposable disposable) {
                }

                public void onNext(LCObject fetchedUser) {
                }

                public void onError(Throwable throwable) {

                }

                public void onComplete() {
                    User.getInstance().updateUserDeviceInfo();
                }
            });
        }
    }

    /**
     * Enum-based singleton: the JVM creates INSTANCE exactly once, on first use, so the private
     * User constructor runs a single time.
     */
    enum UserEnum {
        INSTANCE;

        private final User user;

        UserEnum() {
            user = new User();
        }

        public User getInstance() {
            return user;
        }
    }
}
