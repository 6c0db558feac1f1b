// Stand-in for the Baidu speech SDK's "asr" recogniser: asr.start -> "asr.ready"; heard text ->
// "asr.begin" and "asr.partial" results growing to the full text; asr.stop -> the final result,
// "asr.end", "asr.finish" (error 7 when nothing was said) and "asr.exit"; asr.cancel -> "asr.exit".
// Events are delivered on the main thread, in order.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AsrEventManager implements EventManager {

    private static final List<AsrEventManager> listening = new ArrayList<>();
    private static String pendingText;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private String heardText;

    AsrEventManager(Context context) {
    }

    static synchronized void hear(String text) {
        if (listening.isEmpty()) {
            pendingText = text;
            return;
        }
        for (AsrEventManager manager : new ArrayList<>(listening)) {
            manager.onSpeech(text);
        }
    }

    @Override
    public synchronized void registerListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The params, data, offset and length arguments are ignored here, and any name other than
     * asr.start, asr.stop or asr.cancel does nothing, while the Baidu SDK reads its recognition
     * options from the params JSON and records from the microphone.
     */
    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        synchronized (AsrEventManager.class) {
            if ("asr.start".equals(name)) {
                heardText = null;
                if (!listening.contains(this)) {
                    listening.add(this);
                }
                emit("asr.ready", status("ready"));
                if (pendingText != null) {
                    String text = pendingText;
                    pendingText = null;
                    onSpeech(text);
                }
            } else if ("asr.stop".equals(name)) {
                if (!listening.remove(this)) {
                    return;
                }
                if (heardText != null) {
                    emit("asr.partial", result(heardText, "final_result"));
                    emit("asr.end", status("end"));
                    emit("asr.finish", finish(0, "Speech Recognize success."));
                } else {
                    emit("asr.finish", finish(7, "No recognition result match."));
                }
                emit("asr.exit", status("exit"));
            } else if ("asr.cancel".equals(name)) {
                if (listening.remove(this)) {
                    emit("asr.exit", status("exit"));
                }
            }
        }
    }

    /** Speech heard while listening: begin, then partial results growing to the whole text. */
    private void onSpeech(String text) {
        if (heardText == null) {
            emit("asr.begin", status("begin"));
            heardText = text;
        } else {
            heardText = heardText + text;
        }
        String full = heardText;
        int step = Math.max(1, full.length() / 3);
        for (int end = Math.min(step, full.length()); end < full.length(); end += step) {
            emit("asr.partial", result(full.substring(0, end), "partial_result"));
        }
        emit("asr.partial", result(full, "partial_result"));
    }

    private void emit(final String name, final String params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> copy;
                synchronized (AsrEventManager.this) {
                    copy = new ArrayList<>(listeners);
                }
                for (EventListener listener : copy) {
                    listener.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }

    private static String status(String state) {
        try {
            return new JSONObject().put("state", state).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String result(String text, String type) {
        try {
            return new JSONObject()
                    .put("results_recognition", new JSONArray().put(text))
                    .put("result_type", type)
                    .put("best_result", text)
                    .put("error", 0)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String finish(int error, String desc) {
        try {
            return new JSONObject().put("error", error).put("desc", desc).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
