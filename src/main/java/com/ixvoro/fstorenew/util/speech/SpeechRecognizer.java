/*
 * Wraps a speech EventManager created for "asr". The constructor registers the listener, start and
 * stop send asr.start and asr.stop with the given map as JSON, and cancel sends asr.cancel.
 * release cancels, unregisters the listener and drops the manager. A static flag lets only one
 * instance hold a manager until release clears it.
 */
package com.ixvoro.fstorenew.util.speech;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.Map;

import org.json.JSONObject;

public class SpeechRecognizer {
    private EventListener listener;
    private EventManager eventManager;
    private static volatile boolean initialized = false;


    public SpeechRecognizer(Context context,EventListener listener) {
        // While another instance is initialized, this one returns here with a null eventManager,
        // so its start, stop and cancel do nothing.
        if(initialized){
            return;
        }
        initialized = true;
        this.listener = listener;
        eventManager = EventManagerFactory.create(context, "asr");
        eventManager.registerListener(listener);
    }

    public void start(Map<String,Object> params) {
        if(!initialized || eventManager == null){
            return;
        }
        // A null map sends the empty JSON object "{}".
        String json = "{}";
        if(params != null){
            JSONObject paramsJson = new JSONObject(params);
            json = paramsJson.toString();
        }
        eventManager.send("asr.start", json, null, 0, 0);
    }

    public void stop(Map<String,Object> params) {
        if(!initialized || eventManager == null){
            return;
        }
        String json = "{}";
        if(params != null){
            JSONObject paramsJson = new JSONObject(params);
            json = paramsJson.toString();
        }
        eventManager.send("asr.stop", json, null, 0, 0);
    }


    public void cancel() {
        if(!initialized || eventManager == null){
            return;
        }
        String json = "{}";
        eventManager.send("asr.cancel", json, null, 0, 0);
    }

    public void release() {
        if(eventManager == null){
            return;
        }
        // cancel runs before the manager is set to null, because cancel returns early once
        // eventManager is null.
        cancel();
        eventManager.unregisterListener(listener);
        eventManager = null;
        // Clearing the static flag lets the next SpeechRecognizer that is constructed create its
        // own manager.
        initialized = false;
    }
}
