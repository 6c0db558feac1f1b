/*
 * Handles taps on push notifications and opens a screen based on whether the process is alive and
 * which activity is on top. With the process alive, it brings forward the detail page or the order
 * list when one of them is on top. It restarts through WelcomeActivity when no activity is
 * tracked, and otherwise jumps back to OnlineOrderActivity. With the process dead, it starts the
 * package's launch intent. Every path except the detail page reads the message type, a string
 * extra set by DemoIntentService, so the target screen can choose a tab.
 */
package com.ixvoro.fstorenew.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ixvoro.fstorenew.util.ProcessUtil;
import com.ixvoro.fstorenew.view.WelcomeActivity;
import com.ixvoro.fstorenew.view.manager.ActivityManager;
import com.ixvoro.fstorenew.view.order.OnlineOrderActivity;
import com.ixvoro.fstorenew.view.order.OnlineOrderDetailActivity;

public class PushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ProcessUtil.isProcessAlive(context, context.getPackageName())) {
            if (ActivityManager.getInstance().isTopActivity(OnlineOrderDetailActivity.class)) {
                //最顶部是详情页
                Intent i = new Intent(context, OnlineOrderDetailActivity.class);
                // SINGLE_TOP reuses the activity already on top instead of stacking a new one;
                // NEW_TASK is required when starting an activity from a receiver context.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (ActivityManager.getInstance().isTopActivity(OnlineOrderActivity.class)) {
                //已存在列表
                OnlineOrderActivity onlineOrderActivity = (OnlineOrderActivity) ActivityManager.getInstance().getActivity(OnlineOrderActivity.class);
                // Stops if the tracked list activity is gone or finishing.
                if (onlineOrderActivity == null || onlineOrderActivity.isFinishing()) {
                    return;
                }
                // Message type 2 selects tab 2, and any other type keeps tab 0, e.g. type 1 gives
                // tab 0.
                int selectTab = 0;
                int type = Integer.valueOf(intent.getStringExtra("messageType"));
                switch (type) {
                    case 2: {
                        selectTab = 2;
                        break;
                    }
                    default:
                        break;
                }
                onlineOrderActivity.selectTab(selectTab);
                Intent i = new Intent(context, OnlineOrderActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (ActivityManager.getInstance().getActivities() == null || ActivityManager.getInstance().getActivities().size() == 0) {
                Log.i("PushBroadcastReceiver", "the app process is alive,但是ActivityManager管理器栈空了");
                Intent i = new Intent(context, WelcomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_switch_tab", true);
                bundle.putInt("messageType", Integer.valueOf(intent.getStringExtra("messageType")));
                i.putExtras(bundle);
                context.startActivity(i);
            } else {
                // Same extras as the other branches; the manager brings the app to the front and
                // opens the order list.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_switch_tab", true);
                bundle.putInt("messageType", Integer.valueOf(intent.getStringExtra("messageType")));
                //非以上则从后台切换到前台并跳转列表
                ActivityManager.getInstance().jumpToActivity(OnlineOrderActivity.class, false, bundle);
            }
        } else {
            Log.i("PushBroadcastReceiver", "the app process is dead");
            PackageManager pm = context.getPackageManager();
            // May be null when the package has no launcher activity, in which case nothing is
            // started.
            Intent i = pm.getLaunchIntentForPackage(context.getPackageName());
            if (i != null) {
                // RESET_TASK_IF_NEEDED together with NEW_TASK starts the app the way the launcher
                // would.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_switch_tab", true);
                bundle.putInt("messageType", Integer.valueOf(intent.getStringExtra("messageType")));
                i.putExtras(bundle);
                context.startActivity(i);
            }
        }
    }
}
