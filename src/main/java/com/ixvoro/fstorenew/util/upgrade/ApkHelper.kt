/*
 * Checks the server for a newer build, compares its version number with the installed one, and
 * either hands the build to DownloadManager or reports that the app is current and clears cached
 * packages. After a successful response, checkUpdate calls handleUpdate, either directly or after
 * a confirmation dialog, and handleUpdate acts on the state that startDownload returns. taskId,
 * taken from the fetched version name, is the shared key that clearTask, setListener and
 * isDownloading pass to DownloadManager, so those calls only reach a task after a check has
 * succeeded. silent suppresses toasts, but the confirmation dialog still shows.
 */
package com.ixvoro.fstorenew.util.upgrade

import android.app.Activity
import android.support.v4.app.Fragment
import android.text.TextUtils

import com.ixvoro.fstorenew.bean.DownloadModel
import com.ixvoro.fstorenew.bean.response.AppInfoBean
import com.ixvoro.fstorenew.api.RequestFactory
import com.ixvoro.fstorenew.api2.ApkUpdateApi
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.network.ViewObserver
import com.ixvoro.fstorenew.network.http.RetrofitHolder
import com.ixvoro.fstorenew.network.rx.TransformerFactory
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.view.manager.DisposableHost
import com.ixvoro.fstorenew.widget.AlertDialog

/**
 * Encapsulate upgrade state
 */
class ApkHelper @JvmOverloads constructor(
    val mView: DisposableHost,
    val silent: Boolean = false,
    private var listener: DownloadManager.UpdateListener? = null
) {

    /**
     * Stays null until a successful response arrives, and is replaced on each later check.
     */
    private var taskId: String? = null

    fun checkUpdate() {
        RetrofitHolder.create(ApkUpdateApi::class.java)
            .fetchNewApkInfo(RequestFactory.buildRequest(null))
            .compose(TransformerFactory.create())
            .subscribe(object : ViewObserver<AppInfoBean>(AppInfoBean::class.java, mView) {
                override fun onSuccess(bean: AppInfoBean?) {
                    super.onSuccess(bean)
                    bean?.let {
                        // taskId follows verName; it is updated below if a fallback name is
                        // filled in.
                        taskId = bean.verName
                        // Example: installed versionCode 5 and verNum 6 take the update path,
                        // while verNum 5 or lower takes the up-to-date branch.
                        if (CommonTools.getInstance().versionCode < bean.verNum) {
                            if (TextUtils.isEmpty(bean.verName)) {
                                // The fallback also names the download task, so verNum 6 with an
                                // empty name is keyed as "version6".
                                bean.verName = "version${bean.verNum}"
                                taskId = bean.verName
                            }
                            // Because this branch goes to the dialog, a matching build only starts
                            // downloading after the user taps the confirm button.
                            if (shouldConfirmMobileData(bean)) {
                                confirmMobileDownload(bean)
                            } else {
                                handleUpdate(bean)
                            }
                        } else {
                            if (!silent) {
                                CommonTools.showToast("当前已是最新版本")
                            }
                            CommonTools.clearApkCache()
                        }
                    }
                }

                // Error path: the host's waiting view is dismissed; the message shows only when not
                // silent.
                override fun onResult(bean: AppInfoBean?, code: Int, msg: String?) {
                    mView.hideLoading()
                    if (!silent) {
                        CommonTools.showToast(msg)
                    }
                }
            })
    }

    private fun handleUpdate(bean: AppInfoBean) {
        val downloadManager=DownloadManager.getInstance()
        // Only the downloaded and running states are handled here; any other returned state gets
        // no further action from this helper.
        val result = downloadManager.startDownload(bean, listener)
        if (result == DownloadManager.STATE_DOWNLOADED) {
            val downloadModels = SPConfig.getInstance().downloadModels
            if (!CommonTools.isListEmpty(downloadModels)) {
                var mDownloadModel: DownloadModel? = null
                for (downloadModel in downloadModels) {
                    // Stored models are matched by task id, which equals verName here, including
                    // the fallback name set during the check.
                    if (bean.verName == downloadModel.taskId) {
                        mDownloadModel = downloadModel
                        break
                    }
                }
                // A package reported as downloaded without a matching stored record is treated as
                // unusable, so the cache is cleared and no dialog is shown.
                if (mDownloadModel == null) {
                    CommonTools.clearApkCache()
                    return
                }
                mDownloadModel.isForce = bean.isForce
                mDownloadModel.content = bean.upgradeContent
                // The activity passed here is null when the host is neither an Activity nor a
                // support Fragment.
                downloadManager.showUpdateDialog(getActivity(), mDownloadModel, silent)
            } else {
                CommonTools.clearApkCache()
                if (!silent) {
                    CommonTools.showToast("安装包下载异常，请重试")
                }
            }
        } else if (result == DownloadManager.STATE_RUNNING) {
            if (!silent) {
                CommonTools.showToast("新版本正在下载，请稍后")
            }
            listener?.let {
                // Reattaches the caller's listener under the version name, so progress from a
                // download started earlier still reaches it.
                downloadManager.attachCallback(bean.verName, it)
            }
        }
    }

    /**
     * Returns the host itself for an Activity, the Fragment's activity for a support Fragment, and
     * null otherwise.
     */
    private fun getActivity(): Activity? {
        var activity: Activity? = null
        if (mView is Activity) {
            activity = mView
        } else if (mView is Fragment) {
            activity = mView.activity
        }
        return activity
    }

    private fun shouldConfirmMobileData(bean: AppInfoBean): Boolean {
        // Confirmation is needed only on network type 2, for a build that is not forced (isForce
        // != 1) and not already downloaded, so forced updates skip the prompt.
        return CommonTools.getNetworkType() == 2 && bean.isForce != 1
                && DownloadManager.getInstance().queryState(bean.verName) != DownloadManager.STATE_DOWNLOADED
    }

    private fun confirmMobileDownload(bean: AppInfoBean) {
        val activity = getActivity()
        if (CommonTools.getNetworkType() == 2 && bean.isForce != 1
            && DownloadManager.getInstance().queryState(bean.verName) != DownloadManager.STATE_DOWNLOADED
        ) {
            AlertDialog(
                activity!!, "当前为非WiFi环境，是否用流量下载",
                "稍后下载", "继续更新", object : AlertDialog.ButtonListener {
                    // Only confirming starts the download; onCancel is empty, so declining leaves
                    // nothing running until the next check.
                    override fun onSure() {
                        handleUpdate(bean)
                    }

                    override fun onCancel() {
                    }
                }
            ).show()
        }
    }

    fun clearTask() {
        // Detaches whatever callbacks DownloadManager holds under the current task id.
        DownloadManager.getInstance().removeCallback(taskId)
    }

    fun setListener(listener: DownloadManager.UpdateListener) {
        // When no check has set taskId, the new listener is neither stored nor attached.
        taskId?.run {
            this@ApkHelper.listener = listener
            DownloadManager.getInstance().attachCallback(taskId, listener)
        }
    }

    /**
     * Reports false when there is no task id yet, or when the task is in any state other than
     * running.
     */
    val isDownloading: Boolean get() {
        return taskId?.run {
            DownloadManager.getInstance().queryState(taskId) == DownloadManager.STATE_RUNNING
        } ?: false
    }

    // Another name the callers use for checkUpdate.
    fun checkUpgrade() = checkUpdate()
}
