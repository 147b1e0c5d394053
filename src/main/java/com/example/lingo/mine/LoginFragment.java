/*
 * Holds the full-screen login dialog. It offers three ways to sign in: name and password, WeChat
 * authorisation, and a Huawei account sign-in handed to the host MineActivity. Each route first
 * requires the terms checkbox to be ticked. Results arrive through asynchronous callbacks, so each
 * callback checks isAdded before touching the UI. The fragment registers with EventBus from
 * onCreate to onDestroy so that onMessageEvent can finish a WeChat login. After a successful
 * WeChat login, a static Handler fetches the nickname and avatar and saves them to the current
 * user.
 */
package com.example.lingo.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.lingo.R;
import com.example.lingo.user.Callback;
import com.example.lingo.user.User;
import com.example.lingo.utils.LGEvent;
import com.example.lingo.wxapi.NetworkUtil;
import com.example.lingo.wxapi.WXLoginResponseEvent;
import com.example.lingo.wxapi.WechatUtil;
import com.tapsdk.lc.LCException;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCUser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends DialogFragment {
    /**
     * Static, and a static nested class, so it holds no reference to any fragment instance. The
     * nickname request it answers can therefore finish after this dialog has been dismissed.
     */
    private static final UserInfoHandler handler = new UserInfoHandler();
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        LGEvent.addAction("login_show", null);

        ImageButton btn = view.findViewById(R.id.toolbar_login_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        EditText userET = view.findViewById(R.id.login_name_et);
        EditText pwdET = view.findViewById(R.id.login_pwd_et);
        CheckBox checkBox = view.findViewById(R.id.login_agree_terms);
        TextView termsText = view.findViewById(R.id.login_agree_terms_text);

        // The sentence must contain the privacy_policy and user_agreement strings exactly, or
        // indexOf returns -1 and setSpan rejects the range. For example, if "Privacy Policy"
        // starts at index 15 of the sentence, the span covers 15 to 29.
        String sentenceWithLinks = getString(R.string.i_agree_to_the_terms_and_conditions);
        SpannableString spannableString = new SpannableString(sentenceWithLinks);
        spannableString.setSpan(
            new URLSpan("https://www.app-terms.example/lingo/index_private.html"),
            sentenceWithLinks.indexOf(getString(R.string.privacy_policy)),
            sentenceWithLinks.indexOf(getString(R.string.privacy_policy)) + getString(R.string.privacy_policy).length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(
            new URLSpan("https://www.app-terms.example/lingo/index_agreement.html"),
            sentenceWithLinks.indexOf(getString(R.string.user_agreement)),
            sentenceWithLinks.indexOf(getString(R.string.user_agreement)) + getString(R.string.user_agreement).length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        termsText.setText(spannableString);
        // Without LinkMovementMethod the URLSpans are drawn but taps on them are not delivered to
        // the links.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());


        Button loginBtn = view.findViewById(R.id.login_btn);
        // The button starts disabled and stays disabled until both watchers below see a non-empty
        // name and password.
        loginBtn.setEnabled(false);
        userET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers recompute from both fields rather than from s, so edit order does
                // not matter. For example, name "a" with an empty password keeps the button
                // disabled.
                int userLen = userET.getText().length();
                int pwdLen = pwdET.getText().length();
                loginBtn.setEnabled(userLen > 0 && pwdLen > 0);
            }
        });

        pwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int userLen = userET.getText().length();
                int pwdLen = pwdET.getText().length();
                loginBtn.setEnabled(userLen > 0 && pwdLen > 0);
            }
        });


        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms check runs before any credential is read, so nothing is sent until the
                // box is ticked.
                if (!checkBox.isChecked()) {
                    Toast.makeText(getActivity(), getString(R.string.read_term_first), Toast.LENGTH_LONG).show();
                    return;
                }

                String userName = String.valueOf(userET.getText());
                String pwd = String.valueOf(pwdET.getText());
                if (userName.isEmpty() || pwd.isEmpty()) {
                    return;
                }
                User.login(userName, pwd, new Callback() {
                    @Override
                    public void onResult(LCException e) {
                        // The login can complete after the dialog is closed. A detached fragment
                        // has no activity, and getString would throw, so the result is dropped.
                        if (!isAdded()) {
                            return;
                        }

                        if (e != null) {
                            // unknown user: offer to register with the entered credentials
                            if (e.getCode() == 211) {
                                alertToRegister(userName, pwd);
                            } else {
                                // Other errors are shown as the exception text, a colon, then the
                                // numeric code.
                                String info = e.toString() + ":" + String.valueOf(e.getCode());
                                Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dismiss();
                        }
                    }
                });
            }
        });

        ImageView wxBtn = view.findViewById(R.id.login_wx);
        wxBtn.setOnClickListener(v -> {
            if (!checkBox.isChecked()) {
                Toast.makeText(getActivity(), getString(R.string.read_term_first), Toast.LENGTH_LONG).show();
                return;
            }
            // Only the authorisation request starts here. The login continues only when a
            // WXLoginResponseEvent reaches onMessageEvent.
            WechatUtil.sendAuthRequest();
        });

        TextView hwBtn = view.findViewById(R.id.login_hw);
        hwBtn.setOnClickListener(v -> {
            if (!checkBox.isChecked()) {
                Toast.makeText(getActivity(), getString(R.string.read_term_first), Toast.LENGTH_LONG).show();
                return;
            }

            // The Huawei route works only when this dialog is hosted by MineActivity; its result
            // comes back in MineActivity.onActivityResult, not here.
            if (getActivity() != null && getActivity() instanceof MineActivity) {
                MineActivity mine = (MineActivity) getActivity();
                mine.hwSignIn();
            }
        });

        // A DialogFragment creates its dialog before onCreateView, so getDialog() has a window
        // here. The anim_dialog style is assigned as that window's animation.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.anim_dialog;

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with the no-padding theme removes the default dialog frame, so the layout
        // fills the window.
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentNoPaddingStyle);
        // Registering is paired with unregistering in onDestroy. Events are received for the
        // fragment's whole life, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window size is set at each start to MATCH_PARENT on both axes, which makes the
        // dialog full screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery lets the callback below show Toasts and call dismiss without switching
     * threads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WXLoginResponseEvent event) {
        // Carries the authorisation fields from the event to User.thirdLogin under the "weixin"
        // provider.
        Map<String, Object> authData = new HashMap<>();
        authData.put("expires_in", event.expires_in);
        authData.put("openid", event.openId);
        authData.put("access_token", event.accessToken);
        authData.put("refresh_token", event.refreshToken);
        authData.put("scope", event.scope);

        User.thirdLogin(authData, "weixin", new Callback() {
            @Override
            public void onResult(LCException e) {
                if (!isAdded()) {
                    return;
                }

                if (e != null) {
                    String info = e.toString() + ":" + String.valueOf(e.getCode());
                    Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                } else {
                    // The profile request is started before dismissing. Its reply goes to the
                    // static handler and the current user, so it does not need this fragment.
                    requestWXnickName(event);
                    dismiss();
                }
            }
        });
    }

    /**
     * Asks whether to register the name and password that failed login with an unknown-user error.
     * Registering happens only on the positive button.
     */
    private void alertToRegister(String userName, String pwd) {
        if (!isAdded()) {
            return;
        }

        // The context is captured once while the fragment is attached, and the register callback
        // reuses it.
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getString(R.string.register))
            .setMessage(getString(R.string.not_exist_register))
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    User.register(userName, pwd, new Callback() {
                        @Override
                        public void onResult(LCException e) {
                            if (!isAdded()) {
                                return;
                            }

                            if (e != null) {
                                String info = e.toString() + ":" + String.valueOf(e.getCode());
                                Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                                if (context != null) {
                                    dismiss();
                                }
                            }
                        }
                    });
                }
            })
            .setNegativeButton(getString(R.string.errcode_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling closes only this alert; the login dialog stays open for another
                    // try.
                    dialog.cancel();
                }
            });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Requests the WeChat user profile with the token and openid from the login event. The
     * response is handed to the shared static handler.
     */
    private void requestWXnickName(WXLoginResponseEvent event) {
        // The 4 passed below is the message what value UserInfoHandler matches; change both together.
        String url = String.format("%s/sns/userinfo?access_token=%s&openid=%s", WechatUtil.apiUrl(), event.accessToken, event.openId);
        NetworkUtil.sendWxAPI(handler, url, 4);
    }

    /**
     * Handles the user-info response on the handler's thread and writes the nickname and avatar
     * URL onto the signed-in user.
     */
    private static class UserInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 4) {
                Bundle data = msg.getData();
                try {
                    // A missing "result", "nickname" or "headimgurl" value throws JSONException,
                    // which is only logged, so nothing is saved.
                    JSONObject jsonObject = new JSONObject(data.getString("result"));
                    String iso8859s1 = jsonObject.getString("nickname");
                    // the nickname arrives as UTF-8 bytes read as ISO-8859-1; re-decode it
                    String nickName = new String(iso8859s1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    String logoUrl = jsonObject.getString("headimgurl");

                    // With no signed-in user the profile data is dropped.
                    LCUser currentUser = LCUser.getCurrentUser();
                    if (currentUser != null) {
                        // saved on its own handle: the sign-in's token and device saves of the
                        // current user clear its pending changes when they answer
                        LCObject profile = LCObject.createWithoutData("_User", currentUser.getObjectId());
                        profile.put("nickname", nickName);
                        profile.put("logo", logoUrl);
                        profile.saveInBackground().subscribe(new Observer<LCObject>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(LCObject avObject) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                                // The local user info is refreshed only after the save completes.
                                // On error nothing is refreshed.
                                User.getInstance().fetchUserInfo();
                            }
                        });
                    }

                } catch (JSONException e) {
                    Log.e("WXEntryActivity", e.getMessage());
                }
            }
        }
    }
}
