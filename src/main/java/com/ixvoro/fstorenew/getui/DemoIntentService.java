/*
 * Receives Getui push callbacks and turns each pass-through payload into a local notification with
 * a custom sound. The same payload also becomes an OnlineOrderEvent posted on the EventBus.
 * Payloads are JSON parsed into PushBean, whose title, text and message type drive both the
 * notification and the event. Tapping the notification goes to PushBroadcastReceiver, not to an
 * activity. When a client id arrives while a login is cached, the service binds an alias built
 * from the store id, and it logs the results of bind and unbind commands; the other callbacks only
 * log.
 */
package com.ixvoro.fstorenew.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.R;
import com.ixvoro.fstorenew.bean.PushBean;
import com.ixvoro.fstorenew.bean.response.LoginInfoModel;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.event.OnlineOrderEvent;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.order.OnlineOrderActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */


public class DemoIntentService extends GTIntentService {

    public DemoIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d("GetuiSdkDemo", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        // smartPush第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d("GetuiSdkDemo", "call sendFeedbackMessage = " + (result ? "success" : "failed"));
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        Log.d("GetuiSdkDemo", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        // A message without payload produces neither a notification nor an event.
        if (payload == null) {
            Log.e("GetuiSdkDemo", "receiver payload = null");
        } else {
            // Turns the bytes into text with the platform default charset before Gson parses the
            // JSON into PushBean.
            String data = new String(payload);
            PushBean bean = GsonHelper.getGson().fromJson(data, PushBean.class);

            Log.d("GetuiSdkDemo", "receiver payload = " + data);
            SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss", Locale.CHINA);
            // Reads the current time as MMddHHmmss and parses it as an int, e.g. 5 March 14:07:09
            // gives "0305140709", which becomes 305140709; the largest possible value, 1231235959,
            // still fits in an int.
            int requestCode = Integer.parseInt(sdf.format(Calendar.getInstance().getTime()));
            // Adding the millisecond (0 to 999) separates notifications sent in the same second,
            // e.g. 305140709 + 412 = 305141121. The id is also the PendingIntent request code, so
            // each notification keeps its own extras. Two messages at the same second and
            // millisecond would share an id, and the later notification replaces the earlier one.
            int notificationId = requestCode + Calendar.getInstance().get(Calendar.MILLISECOND);
            //指定声音
            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.neworder);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.push)
                    .setTicker("New message")    // 通知到达时状态栏提示
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(bean.getTitle())          // 设置通知标题
                    .setContentText(bean.getText()) //设置通知内容
                    //提醒方式：呼吸灯
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSound(soundUri)
                    .setAutoCancel(true);//点击通知时是否自动消失

            // The tap sends an explicit broadcast rather than opening a screen, so the receiver
            // can pick the screen from the app state at tap time.
            Intent broadcastIntent = new Intent(context, PushBroadcastReceiver.class);
            //将notificationId传给广播，以便在广播中对通知做出不同的响应
            broadcastIntent.putExtra("notificationId", notificationId);
            //将messageType传给广播，以便在广播中对通知做出不同的响应
            broadcastIntent.putExtra("messageType", bean.getMessageType());
            // FLAG_UPDATE_CURRENT overwrites the extras if a PendingIntent with the same request
            // code already exists.
            PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);

            Notification notification = builder.build();
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId, notification);//发出通知
            // The last argument tells subscribers whether OnlineOrderActivity is currently on top;
            // the message type is parsed to an int here.
            if (ActivityManager.getInstance().isTopActivity(OnlineOrderActivity.class)){
                EventBus.getDefault().post(new OnlineOrderEvent(bean.getTitle(), bean.getText(), Integer.valueOf(bean.getMessageType()), true));
            } else {
                EventBus.getDefault().post(new OnlineOrderEvent(bean.getTitle(), bean.getText(), Integer.valueOf(bean.getMessageType()), false));
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GetuiSdkDemo", "onReceiveClientId -> " + "clientid = " + clientid);
        //绑定Alias
        LoginInfoModel loginInfo = LocalCache.getInstance().getLoginInfo();
        // Binds only when a login is cached. The alias is a fixed prefix plus the store id, e.g.
        // id 15 gives getui_onlineOrder_storeId_15, and ResponseSubscriber unbinds that same
        // string when the token expires.
        if (loginInfo != null) {
            PushManager.getInstance().bindAlias(BaseApplication.getAppContext(), "getui_onlineOrder_storeId_" + String.valueOf(loginInfo.id));
        }

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("GetuiSdkDemo", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        // Action 10010 is handled as a bind-alias result and 10011 as an unbind result, and any
        // other action is ignored; a code of 0 counts as success.
        if (cmdMessage.getAction() == 10010) {
            BindAliasCmdMessage bindAliasCmdMessage = (BindAliasCmdMessage) cmdMessage;
            if (Integer.valueOf(bindAliasCmdMessage.getCode()) == 0) {
                Log.d("GetuiSdkDemo", "绑定别名成功" + "getui_onlineOrder_storeId_" + String.valueOf(LocalCache.getInstance().getLoginInfo().id));
            } else {
                Log.d("GetuiSdkDemo", "绑定别名失败");
            }
        } else if (cmdMessage.getAction() == 10011) {
            UnBindAliasCmdMessage unbindAliasCmdMessage = (UnBindAliasCmdMessage) cmdMessage;
            if (Integer.valueOf(unbindAliasCmdMessage.getCode()) == 0) {
                Log.d("GetuiSdkDemo", "解除绑定别名成功");
            } else {
                Log.d("GetuiSdkDemo", "解除绑定别名失败");
            }
        }
    }

    /**
     * Notifications shown by the SDK itself are only logged on arrival and on click below; no
     * screen is opened from here.
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        Log.d("GetuiSdkDemo", "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        Log.d("GetuiSdkDemo", "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid +
                "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }
}
