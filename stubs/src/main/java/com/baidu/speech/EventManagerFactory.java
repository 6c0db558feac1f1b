// Stand-in for the Baidu speech SDK (com.baidu.speech.EventManagerFactory): makes the "asr" recogniser.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        if ("asr".equals(name)) {
            return new AsrEventManager(context);
        }
        throw new IllegalArgumentException("unsupported event manager: " + name);
    }
}
