package com.ixvoro.fstorenew.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service class handed to PushManager.initialize; the push SDK keeps its connection in
 * this process through it. Declared in the manifest, not bound by the app.
 */
public class DemoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
