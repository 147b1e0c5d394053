/*
 * Drives MainActivity's chat list under Robolectric, with rows saved straight into
 * ChatItemDatabase before each launch. The tests cover four behaviours: paging in older history
 * when a drag reaches the top, word-by-word playback and highlighting from a row's WAV,
 * text-to-speech of a row's content, and the detail page with its text modes, player, seek bar and
 * share. The helpers build rows and silent WAV files, lay the list out at a fixed 480x400 so view
 * holders exist, and step playback by advancing the main looper's clock.
 */
package com.example.lingo.main;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.example.lingo.AppTestCase;
import com.example.lingo.R;
import com.example.lingo.main.detail.DetailActivity;
import com.example.lingo.main.nui.PcmToWavUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import net.gotev.speech.Speech;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

public class ChatListTest extends AppTestCase {
    /**
     * Set by launch, which every test calls before touching these fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView list;

    /** A scroll reaching the top inserts the next older page above, a further one the next; then nothing. */
    @Test
    public void scrollAtTopLoadsOlderPages() {
        // 45 rows load in pages of 20, 20 and 5, so the count goes 20, 40, 45, and a fourth load
        // finds nothing.
        for (int i = 1; i <= 45; i++) row(0, "s" + i, null, null);
        launch();
        ChatListAdapter adapter = (ChatListAdapter) list.getAdapter();
        drag(200);
        // Waiting for the loading flag to clear keeps the next drag from landing while a load is
        // still running.
        waitFor("no load", () -> !loading());
        assertEquals(20, adapter.getItemCount());
        drag(4000);
        waitFor("the older page", () -> adapter.getItemCount() == 40 && !loading());
        drag(4000);
        waitFor("the page after", () -> adapter.getItemCount() == 45 && !loading());
        drag(4000);
        waitFor("the empty load", () -> !loading());
        assertEquals(45, adapter.getItemCount());
        // Older pages go above, so the list ends oldest first: index 0 holds s1 and index 44 holds
        // s45.
        for (int i = 0; i < 45; i++) assertEquals("s" + (i + 1), adapter.mDatas.get(i).speakerName);
    }

    /** The name icon plays the WAV from the first word, highlights each word in turn, stops at the last word's end; another row's icon plays that row to its own end; the screen's end releases the player. */
    @Test
    public void nameIconPlaysAndHighlightsWords() throws Exception {
        // A 3000 ms WAV, long enough to cover every word time used below.
        String wav = wav(3000);
        row(1, null, "09:00", null);
        // "go and go" has words at 1200–1500, 1600–1900 and 2000–2400 ms, which cover characters
        // [0,2), [3,6) and [7,9) of the name.
        row(0, "go and go", null, wav, 1200, 1500, 1600, 1900, 2000, 2400);
        row(0, "no file", null, null, 0, 100, 200, 300);
        row(0, "no words", null, wav);
        row(0, "so", null, wav, 0, 1500);
        launch();
        // Row 2 has no file and row 3 has no words, and both hide the name icon.
        for (int i = 2; i <= 3; i++) assertEquals(View.INVISIBLE, view(i, R.id.rc_gif_name).getVisibility());
        ImageView icon = view(1, R.id.rc_gif_name);
        TextView name = view(1, R.id.rc_tv_speakername);
        MediaPlayer player = (MediaPlayer) getField(list.getAdapter(), "mediaPlayer");

        icon.performClick();
        idle();
        assertTrue(player.isPlaying());
        // Playback starts at the first word's start of 1200 ms, within 100 ms.
        assertEquals(1200, player.getCurrentPosition(), 100);
        waitFor("the playing icon", () -> icon.getDrawable() instanceof GifDrawable);
        assertHighlight(name, 0, 2);
        // Each 400 ms step moves one word on: 1200→1600 reaches "and", 1600→2000 reaches the
        // second "go", and 2000→2400 passes the last end, which stops playback.
        advance(400);
        assertHighlight(name, 3, 6);
        advance(400);
        assertHighlight(name, 7, 9);
        advance(400);
        assertFalse(player.isPlaying());
        // 0, 0 asserts that no highlight span remains once playback ends.
        assertHighlight(name, 0, 0);
        assertEquals(R.mipmap.title_speak_stic, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        idle();
        waitFor("the playing icon", () -> icon.getDrawable() instanceof GifDrawable);
        assertTrue(player.isPlaying());
        // A tap while playing stops playback and restores the static icon.
        icon.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.title_speak_stic, shadowOf(icon.getDrawable()).getCreatedFromResId());
        CharSequence shown = name.getText();
        advance(2000);
        // The same text object after 2 s shows that nothing keeps updating the highlight after the
        // stop.
        assertSame(shown, name.getText());

        icon.performClick();
        idle();
        advance(600);
        // Row 1 has played for 600 ms when row 4 ("so", 0–1500 ms) is tapped, and playback
        // switches to row 4 from its start.
        view(4, R.id.rc_gif_name).performClick();
        idle();
        advance(1000);
        assertTrue(player.isPlaying());
        advance(600);
        // 1000 + 600 ms passes row 4's end at 1500, so playback stops there and not at row 1's
        // end.
        assertFalse(player.isPlaying());

        view(4, R.id.rc_gif_name).performClick();
        idle();
        // a released player throws, as on a phone
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Advancing after destroy checks that no queued task still touches the released player.
        advance(2000);
    }

    /** The content icon speaks the content in the row's toCode language; a second tap while speaking stops it. */
    @Test
    public void contentIconSpeaksInRowLanguage() {
        // The row helper sets toCode "cn", which must come out as a zh speech language.
        row(0, "你好", null, null);
        launch();
        View icon = view(0, R.id.rc_gif_content);
        icon.performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("译你好", shadowOf(tts).getLastSpokenText());
        assertEquals("zh", shadowOf(tts).getCurrentLanguage().getLanguage());
        // The first tap speaks; the second, while still speaking, stops it.
        assertTrue(Speech.getInstance().isSpeaking());
        icon.performClick();
        assertFalse(Speech.getInstance().isSpeaking());
        assertTrue(shadowOf(tts).isStopped());
        idle();
        icon.performClick();
        idle();
        assertFalse(Speech.getInstance().isSpeaking());
        // The third tap, after the stop has settled, speaks again instead of stopping, so two
        // utterances are recorded.
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
    }

    /** A sentence row or a header opens its session's detail page, whose text, player, seek bar and share work. */
    @Test
    public void rowsOpenDetailPage() throws Exception {
        String wav = wav(10000);
        // Positions: 0 is the 09:00 header, 1 "one", 2 "two", 3 the 10:00 header, 4 "three" with
        // path b.wav.
        row(1, null, "09:00", null);
        row(0, "one", null, wav, 500, 900);
        row(0, "two", null, wav, 1500, 1900);
        row(1, null, "10:00", null);
        row(0, "three", null, "b.wav", 100, 200);
        launch();
        // A header opens its own session, so only the rows under 10:00 are passed: the title,
        // b.wav and ["three"].
        view(3, R.id.rc_header_time).performClick();
        Intent header = shadowOf(main).getNextStartedActivity();
        assertEquals("10:00", header.getStringExtra("title"));
        assertEquals("b.wav", header.getStringExtra("filePath"));
        assertEquals(Arrays.asList("three"), header.getStringArrayListExtra("textFromList"));
        view(2, R.id.rc_content).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Clicking "two" opens the 09:00 session, and timeList holds each sentence's first word
        // start, 500 and 1500 ms.
        assertEquals(Arrays.asList(500, 1500), intent.getIntegerArrayListExtra("timeList"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        SeekBar seek = detail.findViewById(R.id.detail_seekBar);
        assertEquals("09:00", text(detail, R.id.toolbar_detail_title));
        String[] shown = {"one\n译one\n\ntwo\n译two", "one\n\ntwo", "译one\n\n译two"};
        int[] labels = {R.string.detail_btn_all, R.string.detail_btn_ori, R.string.detail_btn_trs};
        // Four passes with a click after each cycle the text mode through all, original and
        // translation, then back to all.
        for (int i = 0; i < 4; i++, click(detail, R.id.detail_btn_type)) {
            assertEquals(shown[i % 3], text(detail, R.id.detail_tv));
            assertEquals(detail.getString(labels[i % 3]), text(detail, R.id.detail_btn_type));
        }

        // The total time comes from the 10000 ms registered for the WAV.
        assertEquals("00:10", text(detail, R.id.detail_tvTotalTime));
        // The seek bar starts at the clicked row's start, 1500 ms.
        assertEquals(1500, seek.getProgress());
        click(detail, R.id.detail_play_btn);
        idle();
        advance(2000);
        // 1500 + 2000 ms of playback gives 3500; the time label shows whole seconds, 00:03.
        assertEquals(3500, seek.getProgress());
        assertEquals("00:03", text(detail, R.id.detail_tvCurrentTime));
        click(detail, R.id.detail_add5_btn);
        // +5 s takes 3500 to 8500.
        assertEquals(8500, seek.getProgress());
        click(detail, R.id.detail_minus5_btn);
        click(detail, R.id.detail_minus5_btn);
        // Two −5 s steps from 8500 would give −1500, which is held at 0.
        assertEquals(0, seek.getProgress());
        // A second tap on play pauses.
        click(detail, R.id.detail_play_btn);
        MediaPlayer player = (MediaPlayer) getField(detail, "mediaPlayer");
        assertFalse(player.isPlaying());
        // DPAD_RIGHT moves the seek bar by its key increment, which defaults to max/20, here
        // 10000/20 = 500, and the player follows it.
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertEquals(500, seek.getProgress());
        assertEquals(500, player.getCurrentPosition());

        click(detail, R.id.detail_btn_share);
        // The share starts a chooser, and the actual send intent sits inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is whatever the current mode displays, and the stream is the WAV's
        // FileProvider uri.
        assertEquals(text(detail, R.id.detail_tv), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(FileProvider.getUriForFile(app(), "com.example.lingo.fileprovider", new File(wav)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        click(detail, R.id.toolbar_detail_back);
        assertTrue(detail.isFinishing());
    }

    /** Saves a header (type 1) or a sentence; ms holds each word's start and end. */
    private static void row(int type, String text, String time, String wav, int... ms) {
        ChatItem item = new ChatItem();
        item.type = type;
        item.speakerName = text;
        // Content is the name prefixed with 译, so assertions can tell content from name.
        item.speakContent = text == null ? null : "译" + text;
        item.speakTime = time;
        item.colorId = 1;
        item.audioFilePath = wav;
        item.toCode = "cn";
        // Without ms the row's words stay null, as in the "no words" row.
        if (ms.length > 0) item.words = new ArrayList<>();
        for (int i = 0; i < ms.length / 2; i++) {
            ChatItemWord word = new ChatItemWord();
            // Word i takes the i-th space-separated part of text, so ms needs two values per word.
            word.text = text.split(" ")[i];
            word.startTime = ms[2 * i];
            word.endTime = ms[2 * i + 1];
            item.words.add(word);
        }
        ChatItemDatabase.getInstance(app()).insert(item);
    }

    private static String wav(int ms) throws Exception {
        File pcm = new File(app().getFilesDir(), "s.pcm");
        // 16000 Hz mono 16-bit audio is 32000 bytes a second, or 32 bytes a ms, so 3000 ms gives
        // 96000 zero bytes.
        Files.write(pcm.toPath(), new byte[ms * 32]);
        String path = new File(app().getFilesDir(), "s.wav").getPath();
        new PcmToWavUtil(16000, 1, AudioFormat.ENCODING_PCM_16BIT, 0).pcmToWav(pcm.getPath(), path, true);
        // The shadow player does not read the file; registering MediaInfo with this duration and a
        // preparation delay of 0 lets it prepare and report that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return path;
    }

    private void launch() {
        controller = launchMain();
        main = controller.get();
        list = main.findViewById(R.id.rc_chatlist);
        layOut();
    }

    private void layOut() {
        // With an exact 480x400 size only the rows that fit are bound.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(400, EXACTLY));
        list.layout(0, 0, 480, 400);
    }

    private <T extends View> T view(int position, int id) {
        list.scrollToPosition(position);
        layOut();
        // The scroll and layout above bind the target row, without which the holder would be null.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A finger drawn down the list by dy pixels, held still at the end so no fling follows. */
    private void drag(int dy) {
        layOut();
        long t = SystemClock.uptimeMillis();
        // drag(200), for example, presses at y 10, moves at y 50, 90, 130 and 170, and lifts at y
        // 200 a second later.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= dy; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + dy + 1000, MotionEvent.ACTION_UP, 100, dy, 0));
    }

    private boolean loading() {
        // Reads isLoading from the first item-touch listener registered on the list, the one the
        // paging check needs at index 0.
        return (boolean) getField(((ArrayList<?>) getField(list, "mOnItemTouchListeners")).get(0), "isLoading");
    }

    private static void advance(long ms) {
        // idleFor moves the paused main looper's clock forward and runs whatever falls due, which
        // advances the shadow player and the playback timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The name shows one highlight over [start, end), or none when start == end. */
    private static void assertHighlight(TextView view, int start, int end) {
        SpannableString text = new SpannableString(view.getText());
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        // For example, assertHighlight(name, 3, 6) needs exactly one BackgroundColorSpan covering
        // "and" in "go and go".
        assertEquals(start == end ? 0 : 1, spans.length);
        if (spans.length > 0) assertEquals(start + "-" + end, text.getSpanStart(spans[0]) + "-" + text.getSpanEnd(spans[0]));
    }
}
