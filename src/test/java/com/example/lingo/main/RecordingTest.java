package com.example.lingo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.NativeNui;
import com.example.lingo.AppTestCase;
import com.example.lingo.R;
import com.example.lingo.main.nui.Auth;
import com.example.lingo.main.nui.SpeechTranscriber;
import com.example.lingo.main.nui.Utils;
import com.example.lingo.main.nui.token.AccessToken;
import com.example.lingo.main.tingwu.Tingwu;
import com.example.lingo.mine.ChargeActivity;
import com.example.lingo.mine.MineListItem;
import com.example.lingo.mine.SwitchEvent;
import com.example.lingo.user.User;
import com.example.lingo.utils.StorageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/**
 * Recording from MainActivity through SpeechTranscriber, the NUI stand-in and the stubs' server.
 * The app starts after the server holds the key pair, as it does on a phone.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordingTest extends AppTestCase {
    private static final String AK_ID = "LTAI-test-id";
    private static final int BTN = R.id.main_bottom_record_btn;
    private static final int BTN2 = R.id.main_bottom_record_btn2;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

    /** The key pair stored on the server only, before the app starts, and none in the process yet. */
    @Before
    @Override
    public void grantMicrophone() {
        server.insert("AliAccessKey", Map.of("akId", AK_ID, "akSecret", "test-secret"));
        setField(Auth.INSTANCE, "STS_AK_ID", null);
        super.grantMicrophone();
    }

    @After
    public void endDialog() {
        ((NativeNui) getField(SpeechTranscriber.INSTANCE, "nui_instance")).stopDialog();
        ShadowAudioRecord.clearSource();
    }

    /**
     * Speaker 1: without the microphone the start still sets up the transcriber, and a tap asks
     * for it and stays idle; once granted, partial text, header and sentence rows with word
     * timings, the WAV and the trial time used.
     */
    @Test
    public void recordsSpeakerOne() throws Exception {
        giveTrialTime(120);
        Object handler = prepare();
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity a = launchMain().get();
        waitFor("the start's request", () -> shadowOf(a).getLastRequestedPermission() != null);
        Object asked = shadowOf(a).getLastRequestedPermission();
        a.findViewById(BTN).performClick();
        idle();
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        assertEquals(0, getField(a, "recordingSpeaker"));
        assertEquals(R.drawable.ic_record_record, shadowOf(((ImageButton) a.findViewById(BTN)).getDrawable()).getCreatedFromResId());
        ready(a, handler);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<String> shown = new ArrayList<>();
        ((TextView) a.findViewById(R.id.main_bottom_textView)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int i, int c, int n) {}
            public void onTextChanged(CharSequence s, int i, int b, int c) {}
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        List<ChatItem> rows = record(a, BTN, "你好世界。", "How are you?");

        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("你好", "How are")));
        assertEquals(3, ((List<?>) getField(a, "chatItems")).size());
        StringBuilder text = new StringBuilder();
        double last = 0;
        for (ChatItem row : rows) {
            text.append(row.type).append(row.colorId).append(row.speakerName).append(':');
            for (ChatItemWord w : row.type == 0 ? row.words : Collections.<ChatItemWord>emptyList()) {
                assertTrue(last <= w.startTime && w.startTime < w.endTime);
                last = w.endTime;
                text.append(w.text).append(' ');
            }
            assertEquals(rows.get(0).audioFilePath, row.audioFilePath);
        }
        assertEquals("10null:01你好世界。:你 好 世 界。 01How are you?:How are you? ", text.toString());

        byte[] wav = Files.readAllBytes(new File(rows.get(0).audioFilePath).toPath());
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFFWAVEfmt data", new String(wav, 0, 4) + new String(wav, 8, 8) + new String(wav, 36, 4));
        assertEquals((wav.length - 8) + " 16 1 1 16000 32000 2 16 " + (wav.length - 44), h.getInt(4) + " " + h.getInt(16)
                + " " + h.getShort(20) + " " + h.getShort(22) + " " + h.getInt(24) + " " + h.getInt(28) + " "
                + h.getShort(32) + " " + h.getShort(34) + " " + h.getInt(40));
        assertArrayEquals(pcm.toByteArray(), Arrays.copyOfRange(wav, 44, wav.length));
        assertTrue(last <= (wav.length - 44) / 32.0);

        waitFor("the used seconds", () -> freeTime() < 120);
        assertEquals((int) User.getInstance().freeTime, freeTime());
        assertTrue(freeTime() > 100);
    }

    /** Conversation mode: speaker 2's button shows; the switch's event and stored setting hide it. */
    @Test
    public void conversationMode() throws Exception {
        MainActivity a = launchMain().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_bottom_record_layout2).getVisibility());

        StorageHelper.saveStorageTrendsTypeBool(MineListItem.CONVERSATION_MODE_KEY, false);
        EventBus.getDefault().post(new SwitchEvent(false));
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.main_bottom_record_layout2).getVisibility());
        assertEquals(View.GONE, launchMain().get().findViewById(R.id.main_bottom_record_layout2).getVisibility());
    }

    /** Token: a signed CreateToken gives the token and expiry the server issued; a wrong key pair gets none. */
    @Test
    public void accessTokenSignsCreateToken() throws Exception {
        AccessToken token = new AccessToken(AK_ID, "test-secret", null);
        token.apply();
        AccessToken wrong = new AccessToken(AK_ID, "other-secret", null);
        wrong.apply();
        Map<String, Object> issued = server.rows("NlsToken").get(0);
        assertEquals(issued.get("Id") + " " + issued.get("ExpireTime") + " null 0", token.getToken() + " "
                + token.getExpireTime() + " " + wrong.getToken() + " " + wrong.getExpireTime());
        assertEquals(1, server.rows("NlsToken").size());
    }

    /** No token to be had (the service no longer knows the key pair): the tap's init fails with a message and the button goes idle. */
    @Test
    public void noTokenEndsTheTap() throws Exception {
        giveTrialTime(120);
        MainActivity a = start();
        // the recogniser not yet initialised, as in a new process
        setField(SpeechTranscriber.INSTANCE, "mInit", false);
        server.clear();
        a.findViewById(BTN).performClick();
        waitFor("idle buttons", () -> (int) getField(a, "recordingSpeaker") == 0);
        assertEquals("try again later " + Utils.getMsgWithErrorCode(240004, "init"), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_record_record, shadowOf(((ImageButton) a.findViewById(BTN)).getDrawable()).getCreatedFromResId());
    }

    /** A microphone error restarts the recorder: the audio goes on. */
    @Test
    public void micErrorRestartsRecorder() throws Exception {
        giveTrialTime(120);
        MainActivity a = start();
        tap(a, BTN);
        SpeechTranscriber.INSTANCE.onNuiEventCallback(Constants.NuiEvent.EVENT_MIC_ERROR, 240999, 0, null, null);
        int had = pcm.size();
        waitFor("audio after the error", () -> pcm.size() >= had + 16000);
    }

    /** Speaker 2 records through Tingwu's English key: init uses the meeting URL from tingwuCreateUrl. */
    @Test
    public void speakerTwoRecordsThroughTingwu() throws Exception {
        giveTrialTime(120);
        MainActivity a = start();
        record(a, BTN2, "Good morning.");
        Map<String, Object> task = server.rows("TingwuTask").get(0);
        JSONObject init = JSON.parseObject(NativeNui.initParams());
        assertEquals(task.get("meetingJoinUrl") + " en default default", init.getString("url") + " "
                + task.get("sourceLanguage") + " " + init.getString("app_key") + " " + init.getString("token"));
        List<?> shown = (List<?>) getField(a, "chatItems");
        assertEquals(2, shown.size());
        assertEquals("Good morning.2", ((ChatItem) shown.get(1)).speakerName + ((ChatItem) shown.get(1)).colorId);
    }

    /** No trial time and no membership: the tap does not record; logged in it opens charging, else the login dialog. */
    @Test
    public void trialCheck() throws Exception {
        giveTrialTime(0);
        MainActivity a = launchMain().get();
        a.findViewById(BTN).performClick();
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("LoginFragment"));

        loginAs("ann", "secret", Collections.emptyMap());
        server.insert("ShowHuaweiCharge", Collections.singletonMap("show", false));
        a.findViewById(BTN).performClick();
        Intent[] next = new Intent[1];
        waitFor("the charge screen", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(ChargeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(0, getField(a, "recordingSpeaker"));
    }

    /**
     * Recogniser error: the message shows, the buttons go idle, the time used is charged and the
     * cached meeting URL is dropped; the next tap fetches a new one, and records when that fails.
     */
    @Test
    public void recogniserError() throws Exception {
        giveTrialTime(120);
        MainActivity a = start();
        String[] languages = (String[]) getField(Tingwu.class, "tingwuSourceLanguages");
        try {
            tap(a, BTN2);
            int had = pcm.size();
            waitFor("a second of audio", () -> pcm.size() >= had + 32000);
            assertTrue(!Tingwu.meetingUrlWithAppKey("YOUR_TINGWU_APPKEY_3").isEmpty());
            assertTrue(NativeNui.fail(240008));
            waitFor("idle buttons", () -> (int) getField(a, "recordingSpeaker") == 0);
            assertEquals("event error " + Utils.getMsgWithErrorCode(240008, "start"), ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.ic_record_record, shadowOf(((ImageButton) a.findViewById(BTN2)).getDrawable()).getCreatedFromResId());
            assertEquals("", Tingwu.meetingUrlWithAppKey("YOUR_TINGWU_APPKEY_3"));
            waitFor("the used seconds", () -> freeTime() < 120);
            assertEquals((int) User.getInstance().freeTime, freeTime());

            languages[2] = "none";
            assertEquals(3, record(a, BTN2, "Again.").size());
            assertEquals(1, server.rows("TingwuTask").size());
            assertEquals("", JSON.parseObject(NativeNui.initParams()).getString("url"));
        } finally {
            languages[2] = "en";
        }
    }

    /** The same button records again; an empty sentence adds no row, and as the last one saves no WAV. */
    @Test
    public void emptyLastSentenceSavesNoWav() throws Exception {
        giveTrialTime(120);
        MainActivity a = start();
        record(a, BTN, "Hello.");
        List<ChatItem> rows = record(a, BTN, "Hi.", "");
        assertEquals(4, rows.size());
        assertEquals(4, ((List<?>) getField(a, "chatItems")).size());
        assertTrue(new File(rows.get(1).audioFilePath).isFile());
        for (ChatItem row : rows.subList(2, 4)) {
            assertNull(row.audioFilePath);
        }
        assertEquals(1, a.getExternalFilesDir(Environment.DIRECTORY_MUSIC).listFiles((d, n) -> n.endsWith(".wav")).length);
    }

    /** MainActivity with the transcriber set up and the key pair loaded, and a microphone whose bytes go to pcm. */
    private MainActivity start() {
        Object handler = prepare();
        return ready(launchMain().get(), handler);
    }

    /** The microphone; returns the transcriber's handler before the start. */
    private Object prepare() {
        Random random = new Random(7);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                byte[] chunk = new byte[size];
                random.nextBytes(chunk);
                System.arraycopy(chunk, 0, b, offset, size);
                pcm.write(chunk, 0, size);
                return size;
            }
        });
        return getField(SpeechTranscriber.INSTANCE, "mHandler");
    }

    /** Waits for the transcriber and for the key pair that the app's start loads. */
    private MainActivity ready(MainActivity a, Object handler) {
        waitFor("the transcriber", () -> SpeechTranscriber.INSTANCE.activity == a
                && getField(SpeechTranscriber.INSTANCE, "mHandler") != handler);
        waitFor("the key pair", () -> AK_ID.equals(getField(Auth.INSTANCE, "STS_AK_ID")));
        return a;
    }

    /** Taps the button and waits for half a second of audio. */
    private void tap(MainActivity a, int button) {
        int had = pcm.size();
        a.findViewById(button).performClick();
        waitFor("audio", () -> pcm.size() >= had + 16000);
    }

    /** A session handed these sentences, half a second of audio apart; then the saved rows, oldest first. */
    private List<ChatItem> record(MainActivity a, int button, String... sentences) {
        tap(a, button);
        for (String sentence : sentences) {
            assertTrue(NativeNui.speak(sentence));
            int had = pcm.size();
            waitFor("audio", () -> pcm.size() >= had + 16000);
        }
        a.findViewById(button).performClick();
        waitFor("the end", () -> (int) getField(a, "recordingSpeaker") == 0);
        List<ChatItem> rows = ChatItemDatabase.getInstance(a).fetchRecentData(0);
        Collections.reverse(rows);
        return rows;
    }

    private static int freeTime() {
        return ((Number) server.rows("FreeDevice").get(0).get("freeTime")).intValue();
    }
}
