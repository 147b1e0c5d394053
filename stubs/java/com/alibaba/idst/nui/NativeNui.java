// Stand-in for com.alibaba.idst.nui.NativeNui from Alibaba's NUI speech SDK, which no registry
// serves. It recognises nothing itself: a running dialog pulls audio from the callback at about
// real time, and reports as heard the sentences handed to speak(), and errors handed to fail().
package com.alibaba.idst.nui;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NativeNui {
    // Error codes as the SDK documents them.
    private static final int SUCCESS = 0;
    private static final int ILLEGAL_PARAM = 240002;
    private static final int ILLEGAL_INIT_PARAM = 240003;
    private static final int NECESSARY_PARAM_LACK = 240004;
    private static final int NULL_LISTENER_ERROR = 240006;
    private static final int SDK_NOT_INIT = 240011;
    private static final int DIALOG_INVALID_STATE = 240013;

    /**
     * 20 ms of 16 kHz mono 16-bit audio, which is 32 bytes per ms.
     */
    private static final int CHUNK_BYTES = 640;
    private static final int BYTES_PER_MS = 32;
    /**
     * How long speak, fail and stopDialog wait at most.
     */
    private static final long WAIT_MS = 10_000;

    private static final Object sLock = new Object();
    private static NativeNui sInstance;
    /**
     * The dialog that speak and fail hand their input to. Guarded by sLock.
     */
    private static Dialog sRunning;
    private static volatile String sInitParams;

    private INativeNuiCallback callback;
    private boolean initialized;
    private Dialog dialog;

    public static NativeNui GetInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new NativeNui();
            }
            return sInstance;
        }
    }

    public String GetVersion() {
        return "stand-in-1.0";
    }

    /**
     * Returns 0, or an error code when the params are not JSON or lack a token. Tingwu sessions,
     * whose app_key is "default", need no token.
     */
    public synchronized int initialize(INativeNuiCallback callback, String params,
                                       Constants.LogLevel level, boolean saveLog) {
        if (callback == null) {
            return NULL_LISTENER_ERROR;
        }
        JSONObject json = parse(params);
        if (json == null) {
            return ILLEGAL_INIT_PARAM;
        }
        String token = json.getString("token");
        boolean tingwu = "default".equals(json.getString("app_key"));
        if (!tingwu && (token == null || token.isEmpty())) {
            return NECESSARY_PARAM_LACK;
        }
        this.callback = callback;
        initialized = true;
        sInitParams = params;
        return SUCCESS;
    }

    /**
     * Test hook: the params of the last successful initialize, of any instance.
     */
    public static String initParams() {
        return sInitParams;
    }

    public synchronized int setParams(String params) {
        if (!initialized) {
            return SDK_NOT_INIT;
        }
        return parse(params) == null ? ILLEGAL_PARAM : SUCCESS;
    }

    /**
     * Starts a dialog on its own thread and returns at once. All callbacks come from that thread.
     */
    public int startDialog(Constants.VadMode vadMode, String params) {
        Dialog started;
        synchronized (this) {
            if (!initialized) {
                return SDK_NOT_INIT;
            }
            if (dialog != null && !dialog.isEnded()) {
                return DIALOG_INVALID_STATE;
            }
            if (params != null && !params.isEmpty() && parse(params) == null) {
                return ILLEGAL_PARAM;
            }
            dialog = new Dialog(callback);
            started = dialog;
        }
        started.start();
        return SUCCESS;
    }

    /**
     * Ends the dialog: what was handed in before is still reported, then the audio pauses and
     * EVENT_TRANSCRIBER_COMPLETE follows. Returns once that was delivered.
     */
    public int stopDialog() {
        Dialog running;
        synchronized (this) {
            running = dialog;
        }
        if (running == null || !running.stop(false)) {
            return DIALOG_INVALID_STATE;
        }
        return SUCCESS;
    }

    /**
     * Ends any running dialog without further callbacks, then closes the audio of an initialized
     * instance (STATE_CLOSE). initialize is needed again afterwards.
     */
    public int release() {
        Dialog running;
        INativeNuiCallback closing;
        synchronized (this) {
            running = dialog;
            closing = initialized ? callback : null;
            dialog = null;
            callback = null;
            initialized = false;
        }
        if (running != null) {
            running.stop(true);
        }
        if (closing != null) {
            closing.onNuiAudioStateChanged(Constants.AudioState.STATE_CLOSE);
        }
        return SUCCESS;
    }

    /**
     * Test hook: reports sentence as recognised by the running dialog, as partial results with
     * growing prefixes and then a sentence end. Waits up to 10 s for a dialog to run, and returns
     * true once all its events were delivered (at once when called from a callback). Returns false
     * when no dialog ran or it ended first.
     */
    public static boolean speak(String sentence) {
        return handIn(new Command(Command.SENTENCE, sentence == null ? "" : sentence, 0));
    }

    /**
     * Test hook: reports EVENT_ASR_ERROR with code from the running dialog, which then ends: the
     * audio pauses and no EVENT_TRANSCRIBER_COMPLETE follows. Waits as speak does.
     */
    public static boolean fail(int code) {
        return handIn(new Command(Command.ERROR, null, code));
    }

    private static boolean handIn(Command command) {
        Dialog running;
        try {
            synchronized (sLock) {
                long deadline = System.currentTimeMillis() + WAIT_MS;
                while (sRunning == null) {
                    long remaining = deadline - System.currentTimeMillis();
                    if (remaining <= 0) {
                        return false;
                    }
                    sLock.wait(remaining);
                }
                running = sRunning;
                // Queued under sLock, so a dialog that ends later still sees and releases it.
                running.queue.add(command);
            }
            if (Thread.currentThread() == running.thread) {
                return true;
            }
            return command.done.await(WAIT_MS, TimeUnit.MILLISECONDS) && command.delivered;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static JSONObject parse(String params) {
        try {
            return params == null ? null : JSON.parseObject(params);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Splits text into word spans [start, end): on whitespace, and each Chinese or Japanese
     * character is a word of its own. Punctuation stays with the word before it.
     */
    private static List<int[]> tokenize(String text) {
        List<int[]> spans = new ArrayList<>();
        int[] last = null;
        boolean extendable = false;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int next = i + Character.charCount(cp);
            if (Character.isWhitespace(cp)) {
                last = null;
            } else if (isCjk(cp)) {
                last = new int[]{i, next};
                spans.add(last);
                extendable = false;
            } else if (last != null && (extendable || !Character.isLetterOrDigit(cp))) {
                last[1] = next;
            } else {
                last = new int[]{i, next};
                spans.add(last);
                extendable = true;
            }
            i = next;
        }
        return spans;
    }

    private static boolean isCjk(int cp) {
        Character.UnicodeScript script = Character.UnicodeScript.of(cp);
        return script == Character.UnicodeScript.HAN
                || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA;
    }

    private static final class Command {
        static final int SENTENCE = 0;
        static final int ERROR = 1;
        static final int STOP = 2;
        static final int STOP_QUIETLY = 3;

        final int kind;
        final String text;
        final int code;
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean delivered;

        Command(int kind, String text, int code) {
            this.kind = kind;
            this.text = text;
            this.code = code;
        }
    }

    private static final class Dialog implements Runnable {
        final INativeNuiCallback callback;
        final LinkedBlockingQueue<Command> queue = new LinkedBlockingQueue<>();
        final Thread thread;
        final String taskId = UUID.randomUUID().toString().replace("-", "");
        // Guarded by sLock.
        private boolean ended;
        // Used on the dialog thread only.
        private long bytesRead;
        private long sentenceStartBytes;
        private int sentenceIndex;

        Dialog(INativeNuiCallback callback) {
            this.callback = callback;
            thread = new Thread(this, "NativeNui-dialog");
            thread.setDaemon(true);
        }

        void start() {
            synchronized (sLock) {
                sRunning = this;
                sLock.notifyAll();
            }
            thread.start();
        }

        boolean isEnded() {
            synchronized (sLock) {
                return ended;
            }
        }

        /**
         * Returns false when the dialog had already ended. Otherwise waits for it to end, unless
         * called from one of its callbacks.
         */
        boolean stop(boolean quietly) {
            synchronized (sLock) {
                if (ended) {
                    return false;
                }
                queue.add(new Command(quietly ? Command.STOP_QUIETLY : Command.STOP, null, 0));
            }
            if (Thread.currentThread() != thread) {
                try {
                    thread.join(WAIT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return true;
        }

        @Override
        public void run() {
            try {
                callback.onNuiAudioStateChanged(Constants.AudioState.STATE_OPEN);
                byte[] buffer = new byte[CHUNK_BYTES];
                long due = System.nanoTime();
                while (true) {
                    // Waits until the next chunk is due, serving what is handed in meanwhile.
                    long wait = due - System.nanoTime();
                    Command command = wait > 0 ? queue.poll(wait, TimeUnit.NANOSECONDS) : queue.poll();
                    if (command != null) {
                        boolean goOn = false;
                        try {
                            goOn = handle(command);
                        } finally {
                            // Ended before the waiter wakes, so stopDialog right after sees it.
                            if (!goOn) {
                                markEnded();
                            }
                            command.done.countDown();
                        }
                        if (!goOn) {
                            return;
                        }
                        continue;
                    }
                    int read = callback.onNuiNeedAudioData(buffer, CHUNK_BYTES);
                    if (read > 0) {
                        bytesRead += read;
                    }
                    due += (read > 0 ? read : CHUNK_BYTES) * 1_000_000L / BYTES_PER_MS;
                    // After a stall the pace restarts from now rather than catching up.
                    long now = System.nanoTime();
                    if (due < now - TimeUnit.MILLISECONDS.toNanos(200)) {
                        due = now;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                markEnded();
                Command left;
                while ((left = queue.poll()) != null) {
                    left.done.countDown();
                }
            }
        }

        private void markEnded() {
            synchronized (sLock) {
                ended = true;
                if (sRunning == this) {
                    sRunning = null;
                }
            }
        }

        /**
         * Delivers the command's events. Returns false when the dialog ends with it.
         */
        private boolean handle(Command command) {
            switch (command.kind) {
                case Command.SENTENCE:
                    deliverSentence(command.text);
                    command.delivered = true;
                    return true;
                case Command.ERROR:
                    JSONObject payload = new JSONObject(true);
                    callback.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, command.code, 0,
                            null, result("TaskFailed", command.code, payload));
                    command.delivered = true;
                    callback.onNuiAudioStateChanged(Constants.AudioState.STATE_PAUSE);
                    return false;
                case Command.STOP:
                    callback.onNuiAudioStateChanged(Constants.AudioState.STATE_PAUSE);
                    callback.onNuiEventCallback(Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE, 0, 0,
                            null, result("TranscriptionCompleted", 20000000, new JSONObject(true)));
                    return false;
                default:
                    return false;
            }
        }

        /**
         * The words share evenly the audio read since the previous sentence end (ms = bytes / 32).
         */
        private void deliverSentence(String text) {
            List<int[]> spans = tokenize(text);
            long beginMs = sentenceStartBytes / BYTES_PER_MS;
            long endMs = bytesRead / BYTES_PER_MS;
            sentenceStartBytes = bytesRead;
            sentenceIndex++;

            int count = spans.size();
            List<JSONObject> words = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                JSONObject word = new JSONObject(true);
                word.put("text", text.substring(spans.get(i)[0], spans.get(i)[1]));
                word.put("startTime", beginMs + (endMs - beginMs) * i / count);
                word.put("endTime", beginMs + (endMs - beginMs) * (i + 1) / count);
                words.add(word);
            }

            for (int i = 0; i < count; i++) {
                JSONObject payload = payload(text.substring(0, spans.get(i)[1]),
                        words.subList(0, i + 1), beginMs, endMs);
                callback.onNuiEventCallback(Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT, 0, 0, null,
                        result("TranscriptionResultChanged", 20000000, payload));
            }
            callback.onNuiEventCallback(Constants.NuiEvent.EVENT_SENTENCE_END, 0, 0, null,
                    result("SentenceEnd", 20000000, payload(text, words, beginMs, endMs)));
        }

        private JSONObject payload(String text, List<JSONObject> words, long beginMs, long endMs) {
            JSONObject payload = new JSONObject(true);
            payload.put("index", sentenceIndex);
            payload.put("time", endMs);
            payload.put("begin_time", beginMs);
            payload.put("result", text);
            payload.put("words", new JSONArray(new ArrayList<>(words)));
            return payload;
        }

        private AsrResult result(String name, int status, JSONObject payload) {
            JSONObject header = new JSONObject(true);
            header.put("namespace", "SpeechTranscriber");
            header.put("name", name);
            header.put("status", status);
            header.put("message_id", UUID.randomUUID().toString().replace("-", ""));
            header.put("task_id", taskId);
            JSONObject event = new JSONObject(true);
            event.put("header", header);
            event.put("payload", payload);
            AsrResult result = new AsrResult();
            result.asrResult = event.toJSONString();
            return result;
        }
    }
}
