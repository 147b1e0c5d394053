/*
 * Runs the user profile screen. It shows the avatar, display name and membership or trial status
 * read from the User singleton, and a list of actions. User info is fetched at each start and the
 * header is redrawn whenever a LoginRefreshEvent arrives, between EventBus registration in
 * onCreate and unregistration in onDestroy. It also runs the Huawei account sign-in that
 * LoginFragment asks for: hwSignIn launches it, onActivityResult turns the result into a
 * third-party login, and the dialog tagged "LoginFragment" is dismissed on success.
 */
package com.example.lingo.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.user.Callback;
import com.example.lingo.user.LoginRefreshEvent;
import com.example.lingo.user.User;
import com.example.lingo.utils.AppNewVersion;
import com.example.lingo.utils.StorageHelper;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.tapsdk.lc.LCException;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCQuery;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.gotev.speech.Speech;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        EventBus.getDefault().register(this);

        ImageButton toolbarSettingBack = findViewById(R.id.toolbar_setting_back);
        toolbarSettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Fills the header from whatever User holds now; later changes arrive through
        // onMessageEvent.
        updateUserInfo();

        TextView userButton = findViewById(R.id.mine_usr_login);
        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag "LoginFragment" is what onActivityResult uses to find and dismiss this
                // dialog.
                new LoginFragment().show(getSupportFragmentManager(),"LoginFragment");
            }
        });

        Button chargeButton = findViewById(R.id.mine_usr_charge);
        chargeButton.setOnClickListener(view -> {
            // When checkAndLogin returns false, the charge screen is not shown.
            if (!User.checkAndLogin(this)) {
                return;
            }

            Charge.showCharge(this);
        });

        // Defaults to true, so the conversation-mode switch starts on when nothing is stored.
        Boolean state = StorageHelper.getStorageTrendsTypeBool(MineListItem.CONVERSATION_MODE_KEY, true);
        MineListItem[] data = {
            new MineListItem(MineListItem.TYPE_TEXT, getString(R.string.share_app)),
            new MineListItem(MineListItem.TYPE_TEXT, getString(R.string.contact_us_title)),
            new MineListItem(MineListItem.TYPE_SWITCH, getString(R.string.conversation_mode), state),
            new MineListItem(MineListItem.TYPE_TEXT, getString(R.string.about_us_title)),
            new MineListItem(MineListItem.TYPE_TEXT, getString(R.string.check_update)),
        };
        MineListAdapter adapter = new MineListAdapter(this, data);
        ListView listView = findViewById(R.id.mine_listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows are dispatched by comparing their title with string resources, not by
                // position, so reordering the data array does not change the actions.
                String title = data[position].text;
                if (title.equals(getString(R.string.share_app))) {
                    shareClick(title);
                } else if (title.equals(getString(R.string.contact_us_title))) {
                    Intent intent = new Intent(MineActivity.this, ContactUsActivity.class);
                    startActivity(intent);
                } else if (title.equals(getString(R.string.about_us_title))) {
                    Intent intent = new Intent(MineActivity.this, AboutUsActivity.class);
                    startActivity(intent);
                }else if (title.equals(getString(R.string.check_update))) {
                    AppNewVersion.checkNewVersionWithToast(true, MineActivity.this);
                }else if (title.equals(getString(R.string.list_of_speakers))) {
                    onSetTextToSpeechVoice();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible. The header changes only when onMessageEvent
        // calls updateUserInfo.
        User.getInstance().fetchUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginRefreshEvent event) {
        updateUserInfo();
    }

    private void updateUserInfo() {
        ImageView avatarImageView = findViewById(R.id.mine_usr_logo);
        String url = User.getInstance().logoUrl;
        if (url != null && !url.isEmpty()) {
            Uri uri = Uri.parse(url);
            Glide.with(this).load(uri).into(avatarImageView);
        } else {
            avatarImageView.setImageResource(R.mipmap.default_logo);
        }

        TextView nameTextView = findViewById(R.id.mine_usr_name);
        // The base label is chosen in order VIP, then logged-in, then not logged in. A non-empty
        // nickname, username or userId replaces it.
        String name = getString(R.string.not_login);
        if (User.getInstance().getVip()) {
            name = getString(R.string.member_user);
        } else if (User.getInstance().getLogin()){
            name = getString(R.string.non_member_user);
        }

        String nickName = User.getInstance().nickname;
        // Falls back from nickname to username to userId. For example, a null nickname, an empty
        // username and userId "abc" show "abc". The username and userId must be non-null here.
        if (nickName == null || nickName.isEmpty()) {
            nickName = User.getInstance().username;
            if (nickName.isEmpty()) {
                nickName = User.getInstance().userId;
            }
        }
        if (!nickName.isEmpty()) {
            name = nickName;
        }
        nameTextView.setText(name);

        ImageView levelImageView = findViewById(R.id.mine_usr_vip_image);
        TextView sentenceTextView = findViewById(R.id.mine_usr_subTitle);
        // Non-members see the remaining trial seconds. For example, freeTime 30 gives surplus, "
        // 30 ", then seconds_trial_time.
        String subtitle = getString(R.string.surplus) + String.format(" %d ", User.getInstance().freeTime)+ getString(R.string.seconds_trial_time);
        if (User.getInstance().getVip()) {
            // VIP members see the end date in yyyy-MM-dd form instead, a gold name and the VIP
            // badge.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            subtitle = getString(R.string.will_be) + simpleDateFormat.format(User.getInstance().vipEndDate) + getString(R.string.expire);
            nameTextView.setTextColor(this.getResources().getColor(R.color.textGold));
            levelImageView.setVisibility(View.VISIBLE);
        } else {
            nameTextView.setTextColor(this.getResources().getColor(R.color.textBlack));
            levelImageView.setVisibility(View.GONE);
        }
        sentenceTextView.setText(subtitle);

        if (User.getInstance().getLogin()) {
            TextView userButton = findViewById(R.id.mine_usr_login);
            userButton.setText(getString(R.string.usr_switch));
        }
    }

    private void onSetTextToSpeechVoice() {
        // The voice list is sorted in place by language code only, so voices with the same
        // language keep no defined country order.
        List<Voice> voices = Speech.getInstance().getSupportedTextToSpeechVoices();
        Collections.sort(voices, (v1, v2) -> {
            return v1.getLocale().getLanguage().compareTo(v2.getLocale().getLanguage());
        });

        CharSequence[] v = new CharSequence[voices.size()];
        int idx = 0;
        for (Voice voice : voices) {
            // Each label is language:country, for example "en:US".
            v[idx] = voice.getLocale().getLanguage() + ":" + voice.getLocale().getCountry();
            ++idx;
        }

        // The device default locale is shown when no voice is set.
        String ttsDefault = Locale.getDefault().getLanguage() + ":" + Locale.getDefault().getCountry();
        Voice curVoice = Speech.getInstance().getTextToSpeechVoice();
        String curName = ttsDefault;
        if (curVoice != null) {
            curName = curVoice.getLocale().getLanguage() + ":" + curVoice.getLocale().getCountry();
        }

        // The items have no click listener, so choosing one only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Current: " + curName).setItems(v, null).setPositiveButton("Cancel", null).create();
        dialog.show();
    }

    /**
     * Public so that LoginFragment can start the sign-in. It asks for an ID token along with the
     * default parameters.
     */
    public void hwSignIn() {
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setIdToken()
            .createParams();
        AccountAuthService service = AccountAuthManager.getService(this, authParams);
        Intent signInIntent = service.getSignInIntent();
        // The request code must match the check in onActivityResult, or the result is ignored.
        startActivityForResult(signInIntent, 8888);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 8888) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if(authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                // Only whether an ID token arrived is logged, not the token itself.
                Log.i("MineActivity", "idToken received: " + (authAccount.getIdToken() != null));
                Log.i("MineActivity", "accountFlag:" + authAccount.getAccountFlag());
                Toast.makeText(this, getString(R.string.errcode_success), Toast.LENGTH_LONG).show();

                // Passes the expiry, openid and access token to User.thirdLogin under the "huawei"
                // provider.
                Map<String, Object> authData = new HashMap<>();
                authData.put("expires_in", authAccount.getExpirationTimeSecs());
                authData.put("openid", authAccount.getOpenId());
                authData.put("access_token", authAccount.getAccessToken());

                User.thirdLogin(authData, "huawei", new Callback() {
                    @Override
                    public void onResult(LCException e) {
                        if (e != null) {
                            String info = e.toString() + ":" + String.valueOf(e.getCode());
                            Toast.makeText(MineActivity.this, info, Toast.LENGTH_LONG).show();
                        } else {
                            // the dialog on screen, whether the login entry or User.checkAndLogin showed it
                            LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginFragment");
                            if (loginFragment != null) {
                                loginFragment.dismiss();
                            }
                        }
                    }
                });
            } else {
                // This assumes the failure is an ApiException in order to read its status code.
                Log.e("MineActivity", "sign in failed : " + ((ApiException) authAccountTask.getException()).getStatusCode());
                Toast.makeText(this, authAccountTask.getException().toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void shareClick(String title) {
        // Uses the url field of the first ShareUrl record as the shared text, with the row title
        // as the chooser title.
        LCQuery<LCObject> query = LCQuery.getQuery("ShareUrl");
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCObject> list) {
                // An empty result shares nothing.
                if (list.size() > 0) {
                    String url = list.get(0).getString("url");
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    startActivity(Intent.createChooser(shareIntent, title));
                }
            }

            // Query errors are ignored, so a failed lookup shows nothing.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
