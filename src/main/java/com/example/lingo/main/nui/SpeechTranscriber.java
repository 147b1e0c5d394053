/*
 * Runs streaming speech recognition through the NUI native SDK as one shared instance and relays
 * its results to one SpeechTranscriberCallback. onCreateWithActivity must run first. initAndStart
 * then initializes the SDK for an app key, fetching a meeting URL first for Tingwu keys, and opens
 * a dialog; stop ends it on a background handler thread. The SDK drives the rest through the
 * overridden callbacks: it asks for audio, which is read from the microphone and also appended to
 * a PCM cache file, and it reports partial and sentence-final text. On completion the cache
 * becomes a WAV file if the last sentence had text, and its path goes to the callback.
 */
package com.example.lingo.main.nui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.alibaba.idst.nui.NativeNui;
import com.example.lingo.BaseActivity;
import com.example.lingo.main.ChatItemWord;
import com.example.lingo.main.tingwu.Tingwu;
import com.example.lingo.main.tingwu.TingwuCreateUrlCallback;
import com.example.lingo.user.User;
import com.example.lingo.utils.DeviceUtil;
import com.example.lingo.utils.ProgressDialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public enum SpeechTranscriber implements INativeNuiCallback {
    INSTANCE;

    /**
     * Reused across app keys: initAndStart releases it before each fresh initialize.
     */
    NativeNui nui_instance = new NativeNui();

    private static final String TAG = "MainActivity";
    /**
     * 16 kHz mono 16-bit PCM is 2 bytes per sample, so one second of audio is 32000 bytes;
     * BUFFER_SIZE is the platform minimum for this format.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
    public BaseActivity activity;


    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private final AtomicBoolean vadMode = new AtomicBoolean(false);

    private AudioRecord mAudioRecorder;
    /**
     * True only after a successful initialize; start does nothing while it is false.
     */
    private boolean mInit = false;

    /**
     * Key of the last init; initAndStart compares against it to skip re-initializing, and an ASR
     * error clears it to force a fresh init.
     */
    private String selectedAppKey;
    private String appKey;

    private final String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Receives results and state changes; each use checks it for null, so it may be left unset.
     */
    public SpeechTranscriberCallback callback;

    /**
     * Must run before initAndStart. It sets activity, asks for RECORD_AUDIO, and creates the
     * handler thread that stop() posts to.
     */
    public void onCreateWithActivity(BaseActivity activity) {

        this.activity = activity;

        if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(permissions, 321);
        }
        // Nothing here waits for the answer: doInit checks the permission before recording.

        boolean ret = CommonUtils.copyAssetsData(activity);
        if (ret) {
            Log.i(TAG, "copy assets data done");
        } else {
            Log.i(TAG, "copy assets failed");
            // When the copy fails, no handler thread is created on this call, so mHandler can stay
            // null and stop() then returns without stopping the dialog.
            return;
        }

        Log.i(TAG, "current sdk version: " + NativeNui.GetInstance().GetVersion());
        mHandlerThread = new HandlerThread("process_thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public void initAndStart(final String appKey) {
        this.appKey = appKey;

        // initialize
        Log.i(TAG, "init:" + appKey);
        // Same key as the last successful init: the SDK is already set up, so only a new dialog is
        // opened.
        if(mInit && Objects.equals(appKey, selectedAppKey)){
            start();
            return;
        }
        selectedAppKey = appKey;
        if (nui_instance != null) {
            nui_instance.release();
        }
        // Ordinary keys initialize at once; Tingwu keys need a meeting URL first, which
        // genInitParams uses as the SDK url.
        if (!Tingwu.isTingWu(appKey)) {
            doInit(appKey);
            start();
            return;
        }
        // An empty cached URL must be fetched; init and start then run in the callback once it
        // arrives, with a progress dialog shown meanwhile only while the activity is alive.
        if (Tingwu.meetingUrlWithAppKey(appKey).isEmpty()) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                ProgressDialogUtils.showProgressDialog(activity, "");
            }
            Tingwu.getMeetingJoinUrl(appKey, new TingwuCreateUrlCallback() {
                @Override
                public void onUrl() {
                    doInit(appKey);
                    start();
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        ProgressDialogUtils.hideProgressDialog();
                    }
                }
            });
        } else {
            doInit(appKey);
            start();
        }
    }

    private void doInit(final String appKey) {

        String asrcachepath = CommonUtils.getModelPath(activity);
        Log.i(TAG, "doinit use workspace " + asrcachepath);
        // Each init gets its own debug folder, named by the current time in milliseconds.
        String genDir = activity.getExternalCacheDir().getAbsolutePath() + "/debug_" + System.currentTimeMillis();
        Utils.createDir(genDir);

        // Without microphone permission no recorder is made and mInit stays false, so the start()
        // that follows returns silently.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            mInit = false;
            return;
        }

        // A recorder left by an earlier init that no audio close released is released first.
        if (mAudioRecorder != null) {
            mAudioRecorder.release();
        }
        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, BUFFER_SIZE);
        // This enum is passed as the SDK callback, so the overrides below are what the SDK calls
        // during the dialog.
        int ret = nui_instance.initialize(this, genInitParams(asrcachepath, genDir, appKey),  Constants.LogLevel.LOG_LEVEL_ERROR, true);
        Log.i(TAG, "result = " + ret);
        if (ret == 0) {
            // Session parameters from genParams are applied only after a successful initialize.
            nui_instance.setParams(genParams());
            mInit = true;
        } else {
            String msg = Utils.getMsgWithErrorCode(ret, "init");
            ToastText("try again later " + msg);
            mInit = false;
            // No session starts, so the callback is told instead of waiting for one.
            if (callback != null) {
                callback.speechTranscribeError(msg);
            }
        }
    }

    private String genInitParams(String workpath, String debugpath, String appKey) {
        String str = "";

        try {
            // The ticket holds a token only if the access keys were already loaded and a token
            // came back within 5 seconds; without one, a toast is shown but initialization still
            // goes ahead.
            JSONObject initParams = Auth.getTicket();
            if (!initParams.containsKey("token")) {
                Log.e(TAG, "Cannot get token!!!");
                ToastText("Cannot get token, try again later");
            }
            initParams.put("app_key", appKey);
            initParams.put("device_id", DeviceUtil.INSTANCE.getDeviceId());
            initParams.put("url", "wss://nls-gateway.aliyuncs.com/ws/v1");
            // For Tingwu keys, app_key and token become "default" and url becomes the meeting URL,
            // so the token fetched above is not used.
            if (Tingwu.isTingWu(appKey)) {
                initParams.put("app_key", "default");
                initParams.put("token", "default");
                initParams.put("url", Tingwu.meetingUrlWithAppKey(appKey));
            }

            initParams.put("workspace", workpath);
            initParams.put("debug_path", debugpath);
            initParams.put("service_mode", "1");
            // On a JSONException the empty string is returned and passed to initialize.
            str = initParams.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG,"InsideUserContext:" + str);
        return str;
    }

    private String genParams() {
        String params = "";
        try {
            JSONObject nlsConfig = new JSONObject();
            // Tingwu gets only the raw audio format and rate; other keys get intermediate results,
            // punctuation, word timings and a 1200 ms silence that closes a sentence.
            if (Tingwu.isTingWu(appKey)) {
                nlsConfig.put("sr_format", "pcm");
                nlsConfig.put("sample_rate", SAMPLE_RATE);
            } else {
                nlsConfig.put("enable_intermediate_result", true);
                nlsConfig.put("enable_punctuation_prediction", true);
                nlsConfig.put("max_sentence_silence", 1200); // ms
                // Word timings are what fill payload.words, read at each sentence end.
                nlsConfig.put("enable_words", true);
            }

            JSONObject paramsObject = new JSONObject();
            paramsObject.put("nls_config", nlsConfig);
            paramsObject.put("service_type", 4);
            params = paramsObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void start() {
        if (!mInit) {
            return;
        }
        JSONObject dialogParams = new JSONObject();
        if (!Tingwu.isTingWu(appKey)) {
            dialogParams.put("app_key", appKey);
            // The token goes into the dialog params only when this returns true; the call also
            // regenerates Auth's token when its stored expiry, kept in seconds, has passed.
            if (Auth.tokenIfExpired()) {
                dialogParams.put("token", Auth.INSTANCE.token);
            }
        }
        String json = dialogParams.toString();
        //1. 启动语音识别
        int ret = nui_instance.startDialog(Constants.VadMode.TYPE_P2T, json);
        // A non-zero code means no dialog started; only a toast reports it, and the callback gets
        // no error.
        if (ret != 0) {
            ToastText("start error " + Utils.getMsgWithErrorCode(ret, "start"));
        }
        Log.i(TAG, "start done with " + ret);
    }

    public void stop() {
        // stop
        if (mHandler == null)
            return;
        // stopDialog runs on the handler thread from onCreateWithActivity, so the caller does not
        // wait for it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long ret = nui_instance.stopDialog();
                Log.i(TAG, "cancel dialog " + ret + " end");
            }
        });
    }

    private void ToastText(final String str) {
        // Toasts must be shown on the UI thread, so this helper works from any calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
            }
        });
    }

    //3. 回调
    @Override
    public void onNuiEventCallback(Constants.NuiEvent event, final int resultCode, int arg2, KwsResult kwsResult, AsrResult asrResult) {
        Log.i(TAG, "event=" + event + " resultCode=" + resultCode);

        if (event == Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE) {
            // endSave gives the WAV path, or an empty string when the last sentence had no text;
            // the callback gets it either way.
            String filePath = endSave();
            if(callback != null) {
                callback.speechTranscribeEnd(filePath);
            }
        }else if (event == Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT
                || event == Constants.NuiEvent.EVENT_SENTENCE_END) {

            // 识别结果，包括ASR中间及最终结果
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            // Gson parses JSON numbers as Double, which is why startTime and endTime are cast to
            // Double below.
            Map<String, Object> resultMap = gson.fromJson(asrResult.asrResult, type);
            Map<String, Object> payload = (Map<String, Object>) resultMap.get("payload");
            String asr_result = "";
            if (payload != null) {
                asr_result = (String) payload.get("result"); //  识别结果
            }
            if (event == Constants.NuiEvent.EVENT_SENTENCE_END) {
                Log.i(TAG, "asr_Result=" + asrResult.asrResult);//  识别结果
                // A sentence with text marks the recording for saving, and an empty one clears the
                // mark, so the last sentence before completion decides.
                shouldSaveWav = !asr_result.isEmpty();

                if (callback != null && payload != null) {

                    List<Map<String, Object>> aWords = (List<Map<String, Object>>) payload.get("words"); //  词信息
                    List<ChatItemWord> cWords = new ArrayList<>();
                    for (Map<String, Object> aWord: aWords) {
                        ChatItemWord cWord = new ChatItemWord();
                        cWord.text = (String)aWord.get("text");
                        cWord.startTime = (Double)aWord.get("startTime");
                        cWord.endTime = (Double)aWord.get("endTime");
                        cWords.add(cWord);
                    }

                    callback.speechTranscribeSuccessResult(asr_result, cWords);
                }
            } else {
                if(callback != null) {
                    // Partial text goes to the callback without word timings.
                    callback.speechTranscribePartialResult(asr_result);
                }
            }
        } else if (event == Constants.NuiEvent.EVENT_RESULT_TRANSLATED) {
            // 翻译结果
            Log.i(TAG, "trans_Result=" + asrResult.asrResult);
        } else if (event == Constants.NuiEvent.EVENT_ASR_ERROR) {
            final String msg_text = "event error " + Utils.getMsgWithErrorCode(resultCode, "start");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg_text, Toast.LENGTH_LONG).show();
                }
            });
            if (callback != null) {
                callback.speechTranscribeError(msg_text);
            }
            // Clearing the cached meeting URL and the selected key makes the next initAndStart
            // release the SDK, fetch a new URL for a Tingwu key and initialize again.
            Tingwu.deleteMeetingUrlWithAppKey(selectedAppKey);
            selectedAppKey = "";
        } else if (event == Constants.NuiEvent.EVENT_MIC_ERROR) {
            final String msg_text = Utils.getMsgWithErrorCode(resultCode, "start");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg_text, Toast.LENGTH_LONG).show();
                }
            });
            // The recorder is restarted; a released one could not start again.
            try {
                // Any exception from this restart is ignored, leaving the toast as the only report
                // of the mic error.
                mAudioRecorder.stop();
                mAudioRecorder.startRecording();
            } catch (Exception e) {
            }
        } else if (event == Constants.NuiEvent.EVENT_DIALOG_EX) {
            Log.i(TAG, "dialog extra message = " + asrResult.asrResult);
        }
    }

    //2. 提供音频数据
    @Override
    public int onNuiNeedAudioData(final byte[] buffer, final int len) {
        // Returning -1 tells the SDK no audio was read; this happens once the recorder has been
        // released on audio close.
        if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "audio recorder not init");
            return -1;
        }
        // A negative result is an AudioRecord error code and is passed back to the SDK unchanged.
        int ret = mAudioRecorder.read(buffer, 0, len);
        // A copy of the ret bytes read is appended to the cache file; an error code writes nothing.
        saveToPcmFromBuffer(Arrays.copyOf(buffer, Math.max(ret, 0)), ret);
        return ret;
    }

    @Override
    public void onNuiAudioStateChanged(Constants.AudioState state) {
        Log.i(TAG, "onNuiAudioStateChanged");
        // The microphone and a fresh, empty cache file are started before the begin callback, so a
        // new session's audio is not appended to the previous one.
        if (state == Constants.AudioState.STATE_OPEN) {
            Log.i(TAG, "audio recorder start");
            try {
                mAudioRecorder.startRecording();
            } catch(Exception e) {
            }
            createFileOutputStream();
            Log.i(TAG, "audio recorder start done");
            if (callback != null) {
                callback.speechTranscribeBegin();
            }
        } else if (state == Constants.AudioState.STATE_CLOSE) {
            Log.i(TAG, "audio recorder close");
            // A released recorder cannot be reused; the next doInit creates a new one, and audio
            // requests before then return -1.
            mAudioRecorder.release();
        } else if (state == Constants.AudioState.STATE_PAUSE) {
            Log.i(TAG, "audio recorder pause");
            try {
                // Pause stops capture but keeps the recorder, so a later open can start it again.
                mAudioRecorder.stop();
            } catch(Exception e) {
            }
        }
    }

    @Override
    public void onNuiAudioRMSChanged(float val) {
    }

    @Override
    public void onNuiVprEventCallback(Constants.NuiVprEvent event) {
        Log.i(TAG, "onNuiVprEventCallback event " + event);
    }

    // 临时pcm地址
    private String audioCachePcmFilePath;
    // 临时缓存文件流
    private FileOutputStream fos;
    // 语音生成
    private boolean shouldSaveWav = false;

    /**
     * The cache file has one fixed path, so deleting and recreating it makes each session start
     * from an empty file.
     */
    private void createFileOutputStream() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        audioCachePcmFilePath = Objects.requireNonNull(dir).getAbsolutePath() + "/lingo_audio_cache.pcm";
        File file = new File(audioCachePcmFilePath);
        Log.i(TAG, "audio cache pcm file path:" + audioCachePcmFilePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // The previous stream is closed, as a session that saved no WAV left it open. fos is
            // cleared first, so a failed open leaves it null rather than pointing to the previous
            // file.
            if (fos != null) {
                fos.close();
            }
            fos = null;
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "临时缓存文件未找到");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveToPcmFromBuffer(byte[] audioBuffer, int bufferReadResult) {
        //写入数据即保存到文件
        if (AudioRecord.ERROR_INVALID_OPERATION != bufferReadResult) {
            try {
                fos.write(audioBuffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String endSave() {
        // The flag is reset, so a later completion saves only if a new sentence with text sets it
        // again.
        if (!shouldSaveWav) {
            return "";
        }
        shouldSaveWav = false;

        String wavName = new SimpleDateFormat("yyyyMMddhhmmssSSS",
                Locale.getDefault())
                .format(new Date());
        // The user id is followed directly by the 17-digit timestamp with no separator; a user id
        // "u1" gives "u1" plus 17 digits plus ".wav".
        String wavFile = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                + "/" + User.getInstance().userId
                + wavName + ".wav";
        try{
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Conversion sits in finally, so a WAV is still attempted when closing the stream
            // fails; the header uses the recorder's channel count and the capture rate and format.
            PcmToWavUtil w = new PcmToWavUtil(
                    SAMPLE_RATE,
                    mAudioRecorder.getChannelCount(),
                    AUDIO_FORMAT,
                    BUFFER_SIZE);
            w.pcmToWav(audioCachePcmFilePath, wavFile, true);
        }
        return wavFile;
    }
}
