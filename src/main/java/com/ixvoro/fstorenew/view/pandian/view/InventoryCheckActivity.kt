/*
 * Drives a barcode inventory-count screen: a camera scan preview decodes barcodes, each decoded
 * text goes to InventoryCheckPresenter.searchSku, and the presenter calls back into this
 * activity's public show, set and update methods to fill the adapter-backed list, the counters and
 * the dialogs. Scanning is paused with releaseScanPreview whenever a dialog opens and resumed
 * through startShotPreview, which waits 1.5 s before decoding again. Both methods share the
 * disposables list of pending resume timers. The save and see-difference buttons start disabled
 * and are enabled only when the list is shown. The companion opens the screen either with a
 * pageType alone or with a CheckListModel's adjustment id, version and uuid.
 */
package com.ixvoro.fstorenew.view.pandian.view

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.bean.response.CheckListModel
import com.ixvoro.fstorenew.bean.response.CheckSearchSingleGoodsModel
import com.ixvoro.fstorenew.bscan.ScanSoundPlayer
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.mvp.MVPActivity
import com.ixvoro.fstorenew.view.pandian.adapter.InventoryCheckAdapter
import com.ixvoro.fstorenew.view.pandian.helper.StockCheckManager
import com.ixvoro.fstorenew.view.pandian.presenter.InventoryCheckPresenter
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.ConfirmDialog
import com.ixvoro.fstorenew.widget.ListChooseDialog
import com.ixvoro.fstorenew.widget.ThrottledClickListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_inventory_check.*

import java.util.concurrent.TimeUnit

class InventoryCheckActivity : MVPActivity<InventoryCheckPresenter>() {
    lateinit var mAdapter: InventoryCheckAdapter
    /**
     * Created in onCreate and released in onDestroy; the scan callback dereferences it with !!.
     */
    var soundPlayer: ScanSoundPlayer? = null
        private set
    /**
     * Tracks the flashlight state so the light button can toggle between turning the flash on and
     * turning it off.
     */
    var lightOn: Boolean = false
    /**
     * Holds every delayed resume timer created by startShotPreview so that a new scan or
     * releaseScanPreview can cancel any resume still pending. Entries are only disposed, never
     * removed.
     */
    val disposables: MutableList<Disposable> = ArrayList()
    /**
     * Returns a new presenter bound to this activity each time it is called.
     */
    override fun getPresenter(): InventoryCheckPresenter? {
        return InventoryCheckPresenter(this)
    }

    companion object {
        private const val TAG = "InventoryCheckTest"
        /**
         * Opens the screen with only a pageType extra.
         */
        fun startInventoryCheck() {
            val bundle = Bundle()
            bundle.putInt("pageType", 17)
            ActivityManager.getInstance().jumpToActivity(InventoryCheckActivity::class.java, false, bundle)
        }

        /**
         * Opens the screen with a different pageType, plus the model's adjustment id, version and
         * uuid under the keys shown.
         */
        fun startAdjustCheck(model: CheckListModel) {
            val bundle = Bundle()
            bundle.putInt("pageType", 18)
            bundle.putLong("adjustOrderId", model.adjustOrderId)
            bundle.putLong("key_version", model.version)
            bundle.putString("key_uuid", model.adjustUuid)
            ActivityManager.getInstance().jumpToActivity(InventoryCheckActivity::class.java, false, bundle)
        }

        /**
         * Exposes the private TAG so ErrorLogger can log under the same tag.
         */
        val tag: String
            get() = TAG
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_check)
        // Both buttons start disabled and are enabled only by showRecyclerView, once there are
        // items to show.
        disableSaveButton()
        disableSeeDiffButton()
        // Must run before startScan, because the scan callback calls soundPlayer with !!.
        initSoundPlayer()
        // Must precede initAdapterListener, because mAdapter is lateinit and would throw if it
        // were read before it is assigned here.
        initRecyclerView()
        initClickListeners()
        startScan()
        initScrollListener()
        initAdapterListener()
    }

    fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = InventoryCheckAdapter(this)
        recyclerView.adapter = mAdapter
        // Deleting a row changes the counted totals, so the presenter recomputes the counts.
        mAdapter.onDeleteListener = {
            getCurrentPresenter().refreshCounts()
        }

    }

    override fun shouldSaveData(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // The duplicate-SKU callback is registered only while the activity is in the foreground.
        // onPause clears it, so the manager cannot show a dialog on a paused screen.
        StockCheckManager.instance.onSkuChanged = {
            showDuplicateDialog(it.skuName)
            releaseScanPreview()
        }
    }

    override fun onPause() {
        super.onPause()
        StockCheckManager.instance.onSkuChanged = null
    }

    private fun showDuplicateDialog(skuName: String) {
        // Has no cancel button and cannot be dismissed. Confirming schedules scanning to resume
        // after the usual delay, and decoding stays paused until then.
        AlertDialog(this,
                "相同条码商品【$skuName】已存在，无法添加到盘点单。请删除已存在商品后，重新扫码",
                null,
                "",
                "知道了",
                object : AlertDialog.ButtonListener {
                    override fun onCancel() {
                    }

                    override fun onSure() {
                        startShotPreview()
                    }
                }).apply {
            setCancel(false)
            show()
            releaseScanPreview()
        }
    }

    private fun initClickListeners() {

        //点击搜索
        tvSearch.setOnClickAction {
            ActivityManager.getInstance().jumpToActivity(CheckGoodsSearchActivity::class.java, false, null)
        }

        //手电筒
        llLight.setOnClickListener {
            if (lightOn) {
                scanPreview.turnOffFlash()
                tvLight.isSelected = false
                tvLight.text = "开灯"
                lightOn = false
            } else {
                scanPreview.turnOnFlash()
                tvLight.text = "关灯"
                tvLight.isSelected = true
                lightOn = true
            }
        }

        //暂存
        tvTempSave.setOnClickAction {
            getCurrentPresenter().submitInventory()
        }

        //查看差异
        tvSeeDiff.setOnClickAction {
            Analytics.trackEvent("点击查看差异")
            getCurrentPresenter().openDifference()
        }

        //查看未盘
        tvNoCheck.setOnClickAction {
            Analytics.trackEvent("点击查看未盘商品")
            getCurrentPresenter().openNoCheckList()
        }

        //回退按钮
        toolbar.setNavigationOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick() {
                getCurrentPresenter().finishIfComplete()
            }
        })

    }

    fun startScan() {
        // Scanning is set up only once the camera permission is granted. Request code 33 is
        // checked again in onRequestPermissionsResult, which calls this method a second time when
        // the user grants it.
        if (CommonTools.isGranted(CommonTools.requestPermissions(this, 33))) {
            // The capture area is given in pixels: 0 dp, 60 dp and 150 dp converted to pixels,
            // plus the full screen width.
            scanPreview.setCaptureAreaPx(CommonTools.dpToPx(0f), CommonTools.dpToPx(60f), CommonTools.getScreenWidth(), CommonTools.dpToPx(150f))
            // The callback returns false for an empty decode and true once the barcode has been
            // handed to the presenter.
            scanPreview.setCallback { rawResult, bitmap ->
                if (TextUtils.isEmpty(rawResult!!.text)) {
                    //没有扫描到条形码
                    return@setCallback false
                }
                soundPlayer!!.playScan()
                // Cancels any pending delayed resume, so decoding is not restarted while the
                // presenter is still searching for this barcode.
                for (disposable in disposables) {
                    disposable.dispose()
                }
                getCurrentPresenter().searchSku(rawResult.text)
                return@setCallback true
            }

            scanPreview.toggleSurface()

        }
    }

    private fun initSoundPlayer() {
        soundPlayer = ScanSoundPlayer(this)
    }

    /**
     * Builds one choice per search result, showing the SKU name, the cost price prefixed with a
     * yuan sign, and the saleSkuId as the id. The list is passed to the dialog as JSON under the
     * argument key "list".
     */
    fun showChooseDialog(responseData: List<CheckSearchSingleGoodsModel>) {
        val list = ArrayList<ListChooseDialog.ChooseItem>()
        for (model in responseData) {
            val item = ListChooseDialog.ChooseItem()
            item.name = model.skuName
            item.code = "¥" + model.costprice
            item.id = model.saleSkuId
            list.add(item)
        }
        val chooseDialog = ListChooseDialog()
        chooseDialog.setTitle("请选择任意一个下架商品进行盘点")
        chooseDialog.setTitleColor(CommonTools.getColor2(R.color.redE5D8))
        val bundle = Bundle()
        bundle.putString("list", GsonHelper.getGson().toJson(list))
        chooseDialog.setArguments(bundle)
        chooseDialog.setCancelable(true)
        chooseDialog.hideClose()
        chooseDialog.setLayoutStyle(2)
        chooseDialog.setTitleLines(2)
        chooseDialog.setDismissListener { // 弹框关闭时重新开始扫码
            // Closing the dialog restarts scanning unless the presenter reports awaitingPutAway.
            // In that case the resume is left to whichever flow handles the put-away.
            if (!getCurrentPresenter().awaitingPutAway) {
                startShotPreview()
            }
        }

        chooseDialog.setItemListener(object : ListChooseDialog.ItemSelectListener {
            override fun onItemSelected(item: ListChooseDialog.ChooseItem?) {
                // Finds the chosen model by saleSkuId. A skuStatus other than 1 closes the dialog
                // and hands the model to the presenter's not-on-shelf dialog. Status 1 marks the
                // item as checked without keeping a new stock value, then resumes scanning.
                for (model in responseData) {
                    if (item != null && model.saleSkuId == item.id) {
                        if (model.skuStatus != 1) {
                            chooseDialog.close()
                            getCurrentPresenter().showNotOnShelfDialog(model, 0)
                        } else {
                            updateItem(false, model)
                            startShotPreview()
                        }
                    }
                }
            }

            override fun onDismissItems() {
                startShotPreview()
            }

        })
        val transaction = fragmentManager.beginTransaction()
        transaction.add(chooseDialog, "InventoryCheckActivity")
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved, instead of throwing.
        transaction.commitAllowingStateLoss()
        // Decoding stays paused while the choice dialog is open.
        releaseScanPreview()
    }

    /**
     * Shows the list first, so the buttons are enabled before the item is marked. The counts are
     * then refreshed to include the item.
     */
    fun updateItem(keepNewStock: Boolean, model: CheckSearchSingleGoodsModel) {
        showRecyclerView()
        mAdapter.setItemChecked(keepNewStock, model)
        getCurrentPresenter().refreshCounts()
    }

    fun startShotPreview() {
        Log.i(TAG, "startShotPreview" + System.currentTimeMillis())
        // The 1.5 s timer keeps the same barcode from being decoded again as soon as a dialog
        // closes. Its disposable is recorded at subscribe time so releaseScanPreview, or the next
        // scan, can cancel the resume before it fires.
        Observable.timer(1500, TimeUnit.MILLISECONDS).doOnSubscribe { disposable ->
            disposables.add(disposable)
            addDisposable(disposable)
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            scanPreview.resumeDecoding()
        }, ErrorLogger)
    }

    fun setHasCheckCount(checkCount: Int) {
        val string = "已盘" + checkCount + "种商品"
        val spannableString = SpannableString(string)
        val span = ForegroundColorSpan(CommonTools.getColor2(R.color.colorFFA100Yellow))
        // Colours only the number. For example, a count of 12 gives a string of length 7, and the
        // span covers indexes 2 to 4, which is "12".
        spannableString.setSpan(span, 2, string.length - 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvHasCheckCount.text = spannableString
    }

    fun setNeedCheckTotal(total: Long) {
        val string = "共" + total + "件"
        val spannableString = SpannableString(string)
        val span = ForegroundColorSpan(CommonTools.getColor2(R.color.colorFFA100Yellow))
        // Colours only the number. For example, a total of 305 gives a string of length 5, and the
        // span covers indexes 1 to 4, which is "305".
        spannableString.setSpan(span, 1, string.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tvNeedCheckTotalCount.text = spannableString
    }

    fun setAdapterData(responseData: List<CheckSearchSingleGoodsModel>) {
        showRecyclerView()
        mAdapter.replaceItems(responseData)
        getCurrentPresenter().refreshCounts()
    }

    /**
     * Reads the adapter's current models each time it is accessed.
     */
    val adapterItems: List<CheckSearchSingleGoodsModel>
        get() = mAdapter.models

    fun setOnSaleCount(total: Long) {
        tvOnSaleCount.text = "在售商品：" + total + "种"
    }

    fun setNoCheckCount(countNoCheck: Long?) {
        // A null count is concatenated as the text "null".
        tvNoCheck.text = "查看未盘 (" + countNoCheck + ")"
    }

    fun initScrollListener() {
        //滑动listview时，隐藏软键盘
        recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Hides the keyboard only when a scroll moves more than 10 pixels in either
                // direction, so small jitters keep it open.
                if (dy > 10 || dy < -10) {
                    CommonTools.hideSoftInputFromView(this@InventoryCheckActivity, recyclerView)
                }
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // soundPlayer is only null if onCreate never reached initSoundPlayer.
        if (soundPlayer != null) {
            soundPlayer!!.close()
        }
    }

    /**
     * Cancelling resumes scanning after the delay. Confirming opens new-goods entry through the
     * presenter with the barcode, which may be null.
     */
    fun showNotFoundDialog(barcode: String? = null) {
        AlertDialog(this,
                "系统库中无此条码商品，请手动填写商品信息后新增商品",
                "取消",
                "新增商品",
                object : AlertDialog.ButtonListener {
                    override fun onCancel() {
                        startShotPreview()
                    }

                    override fun onSure() {
                        getCurrentPresenter().openGoodsNew(barcode)
                    }
                }).apply {
            setCancel(false)
            show()
            releaseScanPreview()
        }
    }

    /**
     * Same flow as showNotFoundDialog, with a different message.
     */
    fun showNotSoldDialog(barcode: String?) {
        AlertDialog(this,
                "该商品未在本店出售过，请填写售价后新增商品",
                "取消",
                "新增商品",
                object : AlertDialog.ButtonListener {
                    override fun onCancel() {
                        startShotPreview()
                    }

                    override fun onSure() {
                        getCurrentPresenter().openGoodsNew(barcode)
                    }
                }).apply {
            setCancel(false)
            show()
            releaseScanPreview()
        }
    }

    fun showExitConfirm() {
        val dialog = ConfirmDialog(this)
        dialog.setMessage("您还未保存已盘点的商品信息，是否保存并退出？")
        dialog.setNoSaveText("不保存")
        dialog.setSaveText("保存并退出")
        dialog.setCallback(object : ConfirmDialog.ConfirmDialogCallback {
            // Saving submits through the same presenter call as the temporary-save button. Not
            // saving asks the presenter to finish without submitting.
            override fun onSave() {
                //暂存
                getCurrentPresenter().submitInventory()
            }

            override fun onNoSave() {
                getCurrentPresenter().finishInventory()
            }
        }).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (33 == requestCode) {
            // An empty grantResults array counts as a denial and shows the toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan()
            } else {
                CommonTools.showToast("请开启相机权限")
            }
        }
    }

    fun showEmptyView() {
        if (llRootEmpty.visibility == View.VISIBLE && recyclerView.visibility == View.VISIBLE) {
            return
        }
        llRootEmpty.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        // Going back to the empty view disables the save and difference buttons again.
        disableSaveButton()
        disableSeeDiffButton()
    }

    fun disableSaveButton() {
        tvTempSave.isEnabled = false
        tvTempSave.setTextColor(CommonTools.getColor2(R.color.colorWhite))
        tvTempSave.background = resources.getDrawable(R.drawable.bg_transparent_radius_cant_select)
        // Only the save button is faded when disabled; the difference button keeps its alpha.
        tvTempSave.alpha = 0.5f
        tvTempSave.setPadding(CommonTools.dpToPx(10f), 0, CommonTools.dpToPx(10f), 0)
    }

    fun disableSeeDiffButton() {
        tvSeeDiff.isEnabled = false
        tvSeeDiff.setTextColor(CommonTools.getColor2(R.color.colorWhite))
        tvSeeDiff.background = resources.getDrawable(R.drawable.bg_transparent_radius_cant_select)
        tvSeeDiff.setPadding(CommonTools.dpToPx(10f), 0, CommonTools.dpToPx(10f), 0)
    }

    fun enableSeeDiffButton() {
        tvSeeDiff.isEnabled = true
        tvSeeDiff.setTextColor(CommonTools.getColor2(R.color.colorWhite))
        tvSeeDiff.background = resources.getDrawable(R.drawable.bg_blue_radius4_gradient)
        tvSeeDiff.setPadding(CommonTools.dpToPx(10f), 0, CommonTools.dpToPx(10f), 0)
    }

    fun showRecyclerView() {
        if (recyclerView.visibility == View.VISIBLE && recyclerView.visibility == View.GONE) {
            return
        }
        llRootEmpty.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        // The save button keeps the same background as in its disabled state; only enabled and
        // alpha change. The difference button switches to the gradient background.
        tvTempSave.isEnabled = true
        tvTempSave.setTextColor(CommonTools.getColor2(R.color.colorWhite))
        tvTempSave.background = resources.getDrawable(R.drawable.bg_transparent_radius_cant_select)
        tvTempSave.alpha = 1f
        tvTempSave.setPadding(CommonTools.dpToPx(10f), 0, CommonTools.dpToPx(10f), 0)
        enableSeeDiffButton()
    }

    override fun onBackPressed() {
        // super is not called, so back never finishes the activity directly; the presenter
        // decides.
        getCurrentPresenter().finishIfComplete()
    }

    fun showNetworkError() {
        // Unlike the other dialogs, this one does not pause scanning. Confirming retries loading
        // the store goods count.
        AlertDialog(this,
                "网络请求失败，请重试",
                "",
                "确定",
                object : AlertDialog.ButtonListener {
                    override fun onCancel() {
                    }

                    override fun onSure() {
                        getCurrentPresenter().loadStoreGoodCount()
                    }
                }
        ).apply {
            setCancel(false)
            show()
        }
    }

    fun initAdapterListener() {
        // Any count change in a row makes the presenter recompute the totals shown in the header.
        mAdapter.onCountChanged = {
            getCurrentPresenter().refreshCounts()
        }
    }

    fun notifyAdapterChanged() {
        mAdapter.notifyDataSetChanged()
    }

    fun requestListFocus() {
        recyclerView.requestFocus()
    }

    fun releaseScanPreview() {
        // Pending resume timers are cancelled before pausing, so a timer that fires later cannot
        // undo the pause.
        for (disposable in disposables) {
            disposable.dispose()
        }
        scanPreview.pauseDecoding()

    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    fun showRecoverDialog(items: List<CheckSearchSingleGoodsModel>) {
        // Both choices resume scanning. Cancelling reloads the check details from the presenter,
        // and confirming restores the unsaved items that were passed in.
        AlertDialog(this,
                null,
                "发现您上次有未暂存数据，是否恢复数据",
                "取消",
                "确定",
                object : AlertDialog.ButtonListener {
                    override fun onCancel() {
                        getCurrentPresenter().loadCheckDetails()
                        startShotPreview()
                    }

                    override fun onSure() {
                        getCurrentPresenter().showInventoryList(items)
                        startShotPreview()
                    }
                }).apply {
            setCancel(false)
            show()
            releaseScanPreview()
        }
    }

}
