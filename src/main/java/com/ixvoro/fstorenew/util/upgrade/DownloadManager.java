/*
 * Runs at most one download per version name and tracks it in two in-memory maps: runningTasks
 * marks versions in flight, and callbacks holds one listener per version. startDownload checks
 * queryState first, then registers the listener, marks the task running and starts the request.
 * The request callbacks look the listener up at each event, so attachCallback and removeCallback
 * can swap it mid-download. On success the package is recorded in LocalCache, where queryState
 * later finds it as long as its file still exists. showUpdateDialog offers that package for
 * install, and clearAll cancels and forgets everything.
 */
package com.ixvoro.fstorenew.util.upgrade;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvoro.fstorenew.api.HttpRequestManager;
import com.ixvoro.fstorenew.bean.DownloadModel;
import com.ixvoro.fstorenew.bean.response.AppInfoBean;
import com.ixvoro.fstorenew.cache.LocalCache;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.GsonHelper;
import com.ixvoro.fstorenew.widget.UpdateDialog;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

/**
 * Downloads installation packages, one task per version name (taskId), and offers them for
 * installation. A finished download is recorded as a DownloadModel in LocalCache.
 */
public class DownloadManager {

    /** startDownload / queryState: the task is downloading. */
    public static final int STATE_RUNNING = 1;
    /** startDownload / queryState: the package is downloaded and recorded. */
    public static final int STATE_DOWNLOADED = 2;
    /** queryState: nothing known; startDownload: a new download has been started. */
    public static final int STATE_NONE = 0;

    /**
     * Fragment tag that lets showUpdateDialog find a dialog already on screen.
     */
    private static final String DIALOG_TAG = "updateDialog";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DownloadManager instance;

    /**
     * A later startDownload or attachCallback for the same taskId replaces the earlier listener; a
     * task without one still downloads and records its model.
     */
    private final HashMap<String, UpdateListener> callbacks = new HashMap<>();
    /**
     * Holds a task id from the start of its request until onResponse or onError; queryState
     * reports these as running and clearAll cancels them.
     */
    private final HashSet<String> runningTasks = new HashSet<>();

    public interface UpdateListener {
        void onInstall();

        void onProgress(int percentage);

        void onFinish(DownloadModel downloadModel);

        void onError(Exception e);
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 1 when the version is already downloading, 2 when it is already downloaded, and 0
     * after starting a new download into CommonTools.getApkDirectory(verName).
     */
    public int startDownload(final AppInfoBean bean, UpdateListener listener) {
        // The version name serves as task id, request id and file name; for example, verName 2.3.1
        // is saved as 2.3.1.apk in CommonTools.getApkDirectory("2.3.1").
        final String taskId = bean.verName;
        int state = queryState(taskId);
        // A running or already downloaded version is not fetched again, and the listener passed
        // here is not registered; to follow a running task, use attachCallback.
        if (state != STATE_NONE) {
            return state;
        }
        if (listener != null) {
            callbacks.put(taskId, listener);
        }
        // Marked before the request starts, so a second call that arrives before any callback
        // already gets state 1.
        runningTasks.add(taskId);
        HttpRequestManager.getInstance().downloadFile(bean.appUrl, taskId,
                new FileCallBack(CommonTools.getApkDirectory(taskId), taskId + ".apk") {
                    private int lastPercentage = -1;

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress is handled as a fraction; 0.457 gives 45, and later updates
                        // that still truncate to 45 are dropped, so the listener only hears
                        // changed percentages.
                        int percentage = (int) (progress * 100);
                        if (percentage != lastPercentage) {
                            lastPercentage = percentage;
                            UpdateListener callback = callbacks.get(taskId);
                            if (callback != null) {
                                callback.onProgress(percentage);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The running mark is cleared first, so the listener may start the same
                        // version again; nothing is recorded on failure.
                        runningTasks.remove(taskId);
                        UpdateListener callback = callbacks.get(taskId);
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        runningTasks.remove(taskId);
                        DownloadModel model = new DownloadModel();
                        model.taskId = taskId;
                        model.filePath = file.getAbsolutePath();
                        // fileName holds the bare version name, not the .apk name on disk.
                        model.fileName = taskId;
                        model.content = bean.upgradeContent;
                        model.isForce = bean.isForce;
                        // The model is recorded before the listener hears of it, so queryState
                        // already returns 2 inside onFinish while the file exists.
                        LocalCache.getInstance().addDownloadModel(model);
                        UpdateListener callback = callbacks.get(taskId);
                        if (callback != null) {
                            callback.onFinish(model);
                        }
                    }
                });
        // Here 0 means a new download has just begun.
        return STATE_NONE;
    }

    /**
     * 1 while the version downloads, 2 when its package is recorded and still on disk, else 0.
     */
    public int queryState(String taskId) {
        // A null or empty task id is never running or downloaded.
        if (TextUtils.isEmpty(taskId)) {
            return STATE_NONE;
        }
        if (runningTasks.contains(taskId)) {
            return STATE_RUNNING;
        }
        DownloadModel model = findModel(taskId);
        // A recorded model counts only while its file is on disk; if the package was deleted this
        // yields 0, and startDownload fetches it again.
        if (model != null && !TextUtils.isEmpty(model.filePath) && new File(model.filePath).exists()) {
            return STATE_DOWNLOADED;
        }
        return STATE_NONE;
    }

    public void attachCallback(String taskId, UpdateListener listener) {
        if (taskId != null && listener != null) {
            callbacks.put(taskId, listener);
        }
    }

    public void removeCallback(String taskId) {
        callbacks.remove(taskId);
    }

    /**
     * Shows the update dialog for a downloaded package; its update button installs the package.
     * With silent (automatic checks) a dialog already on screen is not shown a second time.
     */
    public void showUpdateDialog(final Activity activity, final DownloadModel downloadModel, boolean silent) {
        // Returns without showing anything when there is no activity, it is finishing, or there is
        // no model.
        if (activity == null || activity.isFinishing() || downloadModel == null) {
            return;
        }
        // Only silent calls check the tag; a non-silent call adds another dialog under the same
        // tag even when one is showing.
        if (silent && activity.getFragmentManager().findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }
        UpdateDialog dialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("versionInfo", GsonHelper.getGson().toJson(downloadModel));
        dialog.setArguments(bundle);
        dialog.setOnUpdateClickListener(new UpdateDialog.UpdateClickListener() {
            @Override
            public void onUpdate() {
                // The listener is looked up by the model's taskId at click time, so whichever one
                // is attached then is told before installation starts.
                UpdateListener callback = callbacks.get(downloadModel.taskId);
                if (callback != null) {
                    callback.onInstall();
                }
                CommonTools.installApk(activity, downloadModel);
            }
        });
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(dialog, DIALOG_TAG);
        // commitAllowingStateLoss lets the dialog be added after the activity has saved its state,
        // where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Cancels every running download and forgets all listeners (logout, token expiry, exit).
     */
    public void clearAll() {
        // The running set is copied before looping; each cancelRequest gets the same taskId that
        // was passed to downloadFile. Listeners are cleared as well, so callbacks that still
        // arrive for cancelled tasks reach no one.
        List<String> tasks = new ArrayList<>(runningTasks);
        for (String taskId : tasks) {
            HttpRequestManager.getInstance().cancelRequest(taskId);
        }
        runningTasks.clear();
        callbacks.clear();
    }

    /**
     * Linear search of LocalCache's recorded models for the first one whose taskId matches; null
     * when the list is null or nothing matches.
     */
    private DownloadModel findModel(String taskId) {
        List<DownloadModel> models = LocalCache.getInstance().getDownloadModels();
        if (models != null) {
            for (DownloadModel model : models) {
                if (taskId.equals(model.taskId)) {
                    return model;
                }
            }
        }
        return null;
    }
}
