// Stand-in for the Getui push SDK 2.x (com.igexin.sdk.PushManager). There is no push server here: it starts
// the app's push service, gives this install a client id, keeps the bound aliases (in SharedPreferences)
// and delivers every event (client id, alias results, and messages a test hands to deliverTransmitMessage)
// by starting the registered GTIntentService with it.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private static final String PREFS = "com.igexin.sdk.push";
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<?> userServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's push service and connects (gives this install its client id). */
    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userServiceClass = userServiceClass;
        if (userServiceClass != null) {
            this.context.startService(new Intent(this.context, userServiceClass));
        }
        deliverConnected();
    }

    /** The service that receives the push events. */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        this.intentServiceClass = serviceClass;
        deliverConnected();
    }

    private void deliverConnected() {
        if (userServiceClass != null && intentServiceClass != null) {
            deliver(GTIntentService.EVENT_SERVICE_PID, Process.myPid());
            deliver(GTIntentService.EVENT_CLIENT_ID, getClientid(context));
            deliver(GTIntentService.EVENT_ONLINE_STATE, true);
        }
    }

    public synchronized String getClientid(Context context) {
        SharedPreferences sp = prefs(context);
        String cid = sp.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", cid).apply();
        }
        return cid;
    }

    /** Binds an alias to this install; the result (code "0") goes to the intent service. */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (alias == null || alias.length() == 0) {
            return false;
        }
        Set<String> aliases = new HashSet<>(getBoundAliases(context));
        aliases.add(alias);
        prefs(context).edit().putStringSet("aliases", aliases).apply();
        deliver(GTIntentService.EVENT_COMMAND_RESULT, new BindAliasCmdMessage("0"));
        return true;
    }

    /** Unbinds an alias; code "0" when it was bound, "1" when it was not. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSeft) {
        if (alias == null || alias.length() == 0) {
            return false;
        }
        Set<String> aliases = new HashSet<>(getBoundAliases(context));
        boolean removed = aliases.remove(alias);
        prefs(context).edit().putStringSet("aliases", aliases).apply();
        deliver(GTIntentService.EVENT_COMMAND_RESULT, new UnBindAliasCmdMessage(removed ? "0" : "1"));
        return true;
    }

    public synchronized Set<String> getBoundAliases(Context context) {
        return Collections.unmodifiableSet(prefs(context).getStringSet("aliases", new HashSet<String>()));
    }

    /** Acknowledges the receipt of a message (taskId, messageId, actionId). */
    public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return taskId != null && messageId != null;
    }

    /** A pass-through message arrives: the intent service gets it in onReceiveMessageData. */
    public synchronized void deliverTransmitMessage(String taskId, String messageId, byte[] payload) {
        deliver(GTIntentService.EVENT_MESSAGE_DATA, new GTTransmitMessage(appId(), taskId, messageId, payload,
                context.getPackageName(), getClientid(context)));
    }

    private void deliver(int event, Object value) {
        if (context == null || intentServiceClass == null) {
            return;
        }
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_EVENT, event);
        if (value instanceof Integer) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (Boolean) value);
        } else if (value instanceof String) {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (String) value);
        } else {
            intent.putExtra(GTIntentService.EXTRA_VALUE, (Serializable) value);
        }
        context.startService(intent);
    }

    private String appId() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
                return String.valueOf(info.metaData.get("PUSH_APPID"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // no app id configured
        }
        return "";
    }

    private SharedPreferences prefs(Context context) {
        Context c = context != null ? context : this.context;
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
