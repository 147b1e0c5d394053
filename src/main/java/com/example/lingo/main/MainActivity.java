/*
 * Main chat screen: on start it loads the newest page of stored rows, shows them with the oldest
 * at the top, scrolls to the end and wires the two record buttons. A button tap checks VIP or free
 * time and the microphone permission, then starts the shared SpeechTranscriber on a worker thread;
 * the recogniser reports back through the SpeechTranscriberCallback methods, which each hop to the
 * UI thread. A begin event adds a header row, each final result adds a sentence row, and the end
 * event writes the WAV path onto the session's rows before charging the used time and resetting
 * the buttons. The second speaker's controls follow a stored setting and SwitchEvent.
 */
package com.example.lingo.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.main.nui.SpeechTranscriber;
import com.example.lingo.main.nui.SpeechTranscriberCallback;
import com.example.lingo.mine.Charge;
import com.example.lingo.mine.MineActivity;
import com.example.lingo.mine.MineListItem;
import com.example.lingo.mine.SwitchEvent;
import com.example.lingo.user.User;
import com.example.lingo.utils.StorageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat list and the two record buttons: each recording session adds a header row and one row
 * per recognised sentence, kept in ChatItemDatabase.
 */
public class MainActivity extends BaseActivity implements SpeechTranscriberCallback {
    /**
     * The recogniser's app key and language code of speaker 1 and speaker 2; speaker 2 records
     * through Tingwu's English key.
     */
    private static final String[] SPEAKER_APP_KEYS = {"YOUR_NLS_APPKEY_CN", "YOUR_TINGWU_APPKEY_3"};
    private static final String[] SPEAKER_LANGUAGES = {"cn", "en"};

    /**
     * Read by addItem: while true, new rows are added without scrolling the list to the end.
     */
    public boolean rc_is_touching = false;

    private RecyclerView recyclerView;
    private ChatListAdapter adapter;
    private final List<ChatItem> chatItems = new ArrayList<>();
    private ImageButton[] recordButtons;
    private TextView[] recordTextViews;
    /**
     * 1 or 2 while that speaker records, 0 when idle.
     */
    private int recordingSpeaker = 0;
    /**
     * Start time of the running session, handed to User.httpUsedFreeTime when the session ends.
     */
    private Date sessionBegin;
    /**
     * Id of the session's header row; every row from it onward gets the recording path.
     */
    private long sessionFirstId;
    /**
     * Rows added in the current session, kept so their in-memory copies get the path too without
     * reloading from the database.
     */
    private final List<ChatItem> sessionItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        List<ChatItem> recent = ChatItemDatabase.getInstance(this).fetchRecentData(0);
        // fetchRecentData returns the newest first; inserting each at index 0 reverses the order,
        // so ids 40, 39 … 21 end up as 21 … 40 with the oldest at the top.
        for (ChatItem item : recent) {
            chatItems.add(0, item);
        }
        recyclerView = findViewById(R.id.rc_chatlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatListAdapter(this, chatItems);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecycleViewTouchListener(this, recyclerView));
        if (!chatItems.isEmpty()) {
            recyclerView.scrollToPosition(chatItems.size() - 1);
        }

        findViewById(R.id.toolbar_mine).setOnClickListener(v -> startActivity(new Intent(this, MineActivity.class)));

        recordButtons = new ImageButton[]{findViewById(R.id.main_bottom_record_btn), findViewById(R.id.main_bottom_record_btn2)};
        recordTextViews = new TextView[]{findViewById(R.id.main_bottom_textView), findViewById(R.id.main_bottom_textView2)};
        for (int i = 0; i < recordButtons.length; i++) {
            final int speaker = i + 1;
            recordButtons[i].setImageResource(R.drawable.ic_record_record);
            recordButtons[i].setOnClickListener(v -> onRecordClick(speaker));
        }
        // Defaults to true: the second speaker is shown until the setting is turned off.
        showSecondSpeaker(StorageHelper.getStorageTrendsTypeBool(MineListItem.CONVERSATION_MODE_KEY, true));

        SpeechTranscriber.INSTANCE.callback = this;
        // copies the recogniser's files, so it runs off the main thread
        new Thread(() -> SpeechTranscriber.INSTANCE.onCreateWithActivity(this)).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered so the bus keeps no reference to the destroyed screen.
        EventBus.getDefault().unregister(this);
        adapter.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SwitchEvent event) {
        showSecondSpeaker(event.isChecked());
    }

    private void showSecondSpeaker(boolean show) {
        findViewById(R.id.main_bottom_record_layout2).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onRecordClick(int speaker) {
        // A tap on the recording speaker's own button stops the recogniser; the end or error
        // callback then sets the screen idle.
        if (recordingSpeaker == speaker) {
            SpeechTranscriber.INSTANCE.stop();
            return;
        }
        // While the other speaker records, the tap is ignored.
        if (recordingSpeaker != 0) {
            return;
        }
        User user = User.getInstance();
        // With neither VIP nor free time left, the charge sheet opens only if checkAndLogin
        // returns true, and recording never starts.
        if (!user.getVip() && !user.getHasFreeTime()) {
            if (User.checkAndLogin(this)) {
                Charge.showCharge(this);
            }
            return;
        }
        // without the microphone nothing would start: ask again and stay idle
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 321);
            return;
        }
        // Marked as recording before the worker starts, so a second tap during start-up counts as
        // stop, or is ignored on the other button.
        recordingSpeaker = speaker;
        recordButtons[speaker - 1].setImageResource(R.drawable.ic_record_pause);
        SpeechTranscriber.INSTANCE.callback = this;
        String appKey = SPEAKER_APP_KEYS[speaker - 1];
        // fetching the token blocks, so the recogniser starts off the main thread
        new Thread(() -> SpeechTranscriber.INSTANCE.initAndStart(appKey)).start();
    }

    /**
     * When already idle this only resets the field; otherwise it restores the active speaker's
     * icon and clears its partial text.
     */
    private void setIdle() {
        if (recordingSpeaker != 0) {
            recordButtons[recordingSpeaker - 1].setImageResource(R.drawable.ic_record_record);
            recordTextViews[recordingSpeaker - 1].setText("");
        }
        recordingSpeaker = 0;
    }

    /**
     * Inserts first so item.id is set before speechTranscribeBegin reads it; the adapter is told
     * only of the new last position.
     */
    private void addItem(ChatItem item) {
        ChatItemDatabase.getInstance(this).insert(item);
        sessionItems.add(item);
        chatItems.add(item);
        adapter.notifyItemInserted(chatItems.size() - 1);
        if (!rc_is_touching) {
            recyclerView.scrollToPosition(chatItems.size() - 1);
        }
    }

    @Override
    public void speechTranscribeBegin() {
        runOnUiThread(() -> {
            sessionBegin = new Date();
            sessionItems.clear();
            ChatItem header = new ChatItem();
            header.type = 1;
            // Header rows carry only the session start time, formatted as year-month-day
            // hours:minutes:seconds in the device locale.
            header.speakTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(sessionBegin);
            addItem(header);
            sessionFirstId = header.id;
        });
    }

    @Override
    public void speechTranscribeError(String errorMsg) {
        // An error ends the session with no path stored, but the time since sessionBegin is still
        // charged.
        runOnUiThread(this::endSession);
    }

    @Override
    public void speechTranscribePartialResult(String partialResult) {
        runOnUiThread(() -> {
            if (recordingSpeaker != 0) {
                recordTextViews[recordingSpeaker - 1].setText(partialResult);
            }
        });
    }

    @Override
    public void speechTranscribeSuccessResult(String result, List<ChatItemWord> words) {
        runOnUiThread(() -> {
            // A result arriving after setIdle is shown under speaker 1, so the array index stays
            // valid.
            int speaker = recordingSpeaker == 0 ? 1 : recordingSpeaker;
            recordTextViews[speaker - 1].setText("");
            // An empty result only clears the partial text and adds no row.
            if (result.isEmpty()) {
                return;
            }
            ChatItem item = new ChatItem();
            item.type = 0;
            item.speakerName = result;
            item.speakContent = result;
            item.words = words;
            item.colorId = speaker;
            // no translation step: the content bubble reads the sentence in its own language
            item.toCode = SPEAKER_LANGUAGES[speaker - 1];
            addItem(item);
        });
    }

    @Override
    public void speechTranscribeEnd(String filePath) {
        runOnUiThread(() -> {
            // An empty path means no recording file came back, and the rows keep no path.
            if (!filePath.isEmpty()) {
                ChatItemDatabase.getInstance(this).updateAudioFilePath(sessionFirstId, filePath);
                for (ChatItem item : sessionItems) {
                    item.audioFilePath = filePath;
                }
                // Full refresh, since every row of the session changed.
                adapter.notifyDataSetChanged();
            }
            endSession();
        });
    }

    /**
     * Charges the session's time and sets the buttons idle.
     */
    private void endSession() {
        User.httpUsedFreeTime(sessionBegin);
        sessionBegin = null;
        setIdle();
    }
}
