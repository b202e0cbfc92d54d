/*
 * Keeps one shared TextToSpeech engine and speaks text through it. getInstance builds it on the
 * first call with the given context and engine, and later calls return that same instance whatever
 * they pass. The engine reports its init result asynchronously through the listener into
 * initStatus. Until that status is set and is not ERROR, speakText shows a toast instead of
 * speaking. release and shutdown stop the engine and clear the singleton, so the next getInstance
 * creates a fresh one.
 */
package com.zalvebex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.HashMap;

/**
 * TTS  初始化--设置
 */

public class TextToSpeechHelper {

    // -2 = engine not yet initialized
    private int initStatus = -2;
    private TextToSpeech tts;
    private Context context;
    private TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            // Receives TextToSpeech.SUCCESS or ERROR; speakText checks for ERROR and for the
            // initial -2.
            initStatus = status;
        }
    };
    /**
     * Stored here and attached to the engine only after a successful speak call, not when set.
     */
    UtteranceProgressListener mUtteranceProgressListener;
    private static TextToSpeechHelper instance;

    private TextToSpeechHelper() {

    }

    private TextToSpeechHelper(Context context, String engine) {
        this.context = context;
        tts = new TextToSpeech(context, listener, engine);
    }

    public static synchronized TextToSpeechHelper getInstance(Context context, String engine) {
        if (instance == null) {
            instance = new TextToSpeechHelper(context, engine);
        }
        return instance;
    }

    public void release() {
        tts.shutdown();
        synchronized (TextToSpeechHelper.class) {
            // Clears the singleton only if it still points to this object, so releasing an old
            // helper cannot drop a newer one.
            if (instance == this) instance = null;
        }
    }

    public TextToSpeech getTts() {
        return tts;
    }

    /**
     * 检查TTS是否安装.
     *
     * @param strPackageName package name of the TTS engine
     * @return true if the package is installed
     */
    public boolean isInstall(String strPackageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(strPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package raises NameNotFoundException, leaving packageInfo null and the result
        // false.
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }


    public void speakText(String text) {
        // QUEUE_FLUSH drops any queued or playing utterance before this one.
        speakText(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null);
    }

    public void speakText(String text, int queueMode, HashMap<String, String> params) {
        if (initStatus == -2) {
            Toast.makeText(context, "语音引擎尚未初始化", Toast.LENGTH_SHORT).show();
        } else if (initStatus == android.speech.tts.TextToSpeech.ERROR) {
            Toast.makeText(context, "语音引擎初始化失败", Toast.LENGTH_SHORT).show();
        } else {
            tts.speak(text, queueMode, params);
            if (mUtteranceProgressListener != null) {
                tts.setOnUtteranceProgressListener(mUtteranceProgressListener);
            }
        }
    }

    public void setOnUtteranceProgressListener(UtteranceProgressListener utteranceProgressListener) {
        this.mUtteranceProgressListener = utteranceProgressListener;
    }


    public int stop() {
        // Returns ERROR when no engine exists instead of throwing.
        return tts == null ? android.speech.tts.TextToSpeech.ERROR : tts.stop();
    }

    public void shutdown() {
        if (tts != null) tts.shutdown();
        synchronized (TextToSpeechHelper.class) {
            if (instance == this) instance = null;
        }
    }

}
