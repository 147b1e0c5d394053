// Stand-in for net.gotev.speech.Speech (android-speech library), which no registry serves. Only
// text to speech is covered: text is handed on to Android's TextToSpeech, and its progress is
// reported to a TextToSpeechCallback on the main thread.
package net.gotev.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class Speech {
    private static final String TAG = "Speech";
    private static final int STARTED = 0;
    private static final int DONE = 1;
    private static final int FAILED = 2;
    private static final int STOPPED = 3;

    private static Speech instance;

    private final Context context;
    private final TextToSpeech textToSpeech;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The fields below are guarded by this.
    private boolean engineReady;
    private boolean shutdown;
    private Locale locale;
    /**
     * The utterance being spoken, null when nothing is. A new say() replaces it.
     */
    private String utteranceId;
    private TextToSpeechCallback callback;
    /**
     * Text said before the engine was bound. It is spoken once the engine is ready.
     */
    private String pendingMessage;

    /**
     * Creates the engine. Calling it again with the same application keeps the engine unless it
     * was shut down.
     */
    public static synchronized void init(Context context, String callingPackage) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance != null && !instance.isShutdown() && instance.context == app) {
            return;
        }
        if (instance != null) {
            instance.shutdown();
        }
        Log.i(TAG, "init for " + callingPackage);
        instance = new Speech(app);
    }

    public static synchronized Speech getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Speech.init has not been called");
        }
        return instance;
    }

    private Speech(Context context) {
        this.context = context;
        textToSpeech = new TextToSpeech(context, this::onEngineInit);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                report(id, STARTED);
            }

            @Override
            public void onDone(String id) {
                report(id, DONE);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onError(String id) {
                report(id, FAILED);
            }

            @Override
            public void onStop(String id, boolean interrupted) {
                report(id, STOPPED);
            }
        });
    }

    /**
     * Speaks message, replacing what is being spoken. callback hears of the start, the end or an
     * error of this message only.
     */
    public void say(String message, TextToSpeechCallback callback) {
        String id = UUID.randomUUID().toString();
        synchronized (this) {
            utteranceId = id;
            this.callback = callback;
            pendingMessage = null;
        }
        int result = textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, id);
        if (result == TextToSpeech.SUCCESS) {
            return;
        }
        synchronized (this) {
            if (!engineReady && !shutdown && id.equals(utteranceId)) {
                // Not bound yet: spoken from onEngineInit.
                pendingMessage = message;
                return;
            }
        }
        report(id, FAILED);
    }

    public synchronized boolean isSpeaking() {
        return utteranceId != null;
    }

    /**
     * Stops speaking. The callback of the stopped message hears nothing more.
     */
    public void stopTextToSpeech() {
        synchronized (this) {
            utteranceId = null;
            callback = null;
            pendingMessage = null;
        }
        textToSpeech.stop();
    }

    public void setLocale(Locale locale) {
        synchronized (this) {
            this.locale = locale;
        }
        textToSpeech.setLanguage(locale);
    }

    public void shutdown() {
        stopTextToSpeech();
        synchronized (this) {
            shutdown = true;
        }
        textToSpeech.shutdown();
    }

    /**
     * A new mutable list each call, empty when the engine reports none.
     */
    public List<Voice> getSupportedTextToSpeechVoices() {
        Set<Voice> voices = textToSpeech.getVoices();
        return voices == null ? new ArrayList<>() : new ArrayList<>(voices);
    }

    public Voice getTextToSpeechVoice() {
        return textToSpeech.getVoice();
    }

    private synchronized boolean isShutdown() {
        return shutdown;
    }

    private void onEngineInit(int status) {
        Locale wanted;
        String message;
        String id;
        synchronized (this) {
            engineReady = status == TextToSpeech.SUCCESS;
            wanted = locale;
            message = pendingMessage;
            id = utteranceId;
            pendingMessage = null;
        }
        if (status != TextToSpeech.SUCCESS) {
            Log.e(TAG, "text to speech engine failed: " + status);
            if (message != null) {
                report(id, FAILED);
            }
            return;
        }
        // Settings made before the engine was bound did not reach it.
        if (wanted != null) {
            textToSpeech.setLanguage(wanted);
        }
        if (message != null && textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, id)
                != TextToSpeech.SUCCESS) {
            report(id, FAILED);
        }
    }

    /**
     * Hands an utterance's progress to its callback on the main thread, unless another message
     * replaced it or it was stopped meanwhile.
     */
    private void report(String id, int what) {
        Runnable task = () -> {
            TextToSpeechCallback target;
            synchronized (this) {
                if (id == null || !id.equals(utteranceId)) {
                    return;
                }
                target = callback;
                if (what != STARTED) {
                    utteranceId = null;
                    callback = null;
                }
            }
            if (target == null) {
                return;
            }
            if (what == STARTED) {
                target.onStart();
            } else if (what == DONE) {
                target.onCompleted();
            } else if (what == FAILED) {
                target.onError();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
