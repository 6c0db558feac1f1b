/*
 * Loads one online product by its sale SKU id, fills the stock, price, status and image views from
 * the response, and posts the edited values to the update endpoint. The response seeds
 * editRequest. The status toggles and saveGood then change that request before it is sent. Camera
 * and gallery picks stay local in OnlineImageViewLayout until save, when uploadImagesThenSave
 * uploads them, writes the returned ids back onto them and then calls saveGood. After the detail
 * loads, a one-item picture-library query sets hasPicLib, which enables the third add-image
 * option. Images picked in the library screen come back through handleExtras as JSON.
 */
package com.ixvoro.fstorenew.view.online

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.OnlineEditDetailRequest
import com.ixvoro.fstorenew.bean.request.OnlinePicLibRequest
import com.ixvoro.fstorenew.bean.response.OnlineGoodDetailResponse
import com.ixvoro.fstorenew.bean.response.OnlineGoodImageResponse
import com.ixvoro.fstorenew.bean.response.OnlineGoodPicResponse
import com.ixvoro.fstorenew.takePhoto.BasePhotoActivity
import com.ixvoro.fstorenew.takePhoto.TakePhotoConfig
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.view.ShowBigPictureActivity
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.online.widget.OnlineGoodInfoView
import com.ixvoro.fstorenew.view.online.widget.OnlineImageViewLayout
import com.ixvoro.fstorenew.widget.DigitEditText
import com.ixvoro.fstorenew.widget.ListChooseDialog
import com.ixvoro.fstorenew.widget.ThrottledClickListener
import com.ixvoro.fstorenew.widget.WaitingView
import com.google.gson.reflect.TypeToken
import org.devio.takephoto.model.TResult
import java.util.ArrayList
import java.util.HashMap

/**
 * Relies on BasePhotoActivity for the takePhoto instance used by the add-image dialog and for the
 * take* callbacks overridden below.
 */
class OnlineGoodEditActivity : BasePhotoActivity() {
    /**
     * Created in onCreate and dereferenced with !! by every network call, each of which shows it
     * and dismisses it in its callbacks.
     */
    var waitingView: WaitingView? = null
    /**
     * Stays null until loadGoodDetail succeeds. saveGood and the library option read it with !!,
     * so they assume the detail has already loaded.
     */
    var goodDetail: OnlineGoodDetailResponse? = null
    /**
     * Starts false and is set to true only when loadPicLibStatus finds at least one library image.
     * Nothing here resets it.
     */
    var hasPicLib = false
    /**
     * Order matters: the dialog uses each entry's index as the item id, so 0 is camera, 1 is
     * gallery and 2 opens OnlinePictureLibraryActivity.
     */
    val photoOptions = arrayOf("打开相机拍摄", "从本地相册选择", "从线上商品图库选择")
    /**
     * A single request object for the whole screen: seeded from the detail, changed by the status
     * toggles and saveGood, then posted as it stands.
     */
    val editRequest = OnlineEditDetailRequest()
    /**
     * Holds the loaded status, stock, prices and image ids. It is refreshed on every successful
     * load.
     */
    val detailModel = OnlineGoodDetailResponse()

    /**
     * Handles two independent extras in one pass: a library selection restores images into the
     * layout, and a good id starts the detail load and binds clicks. extras is asserted non-null,
     * so a null bundle throws.
     */
    override fun handleExtras(extras: Bundle?) {
        super.handleExtras(extras)
        if (extras!!.containsKey(OnlinePictureLibraryActivity.LIBRARY_IMAGE_KEY)) {
            val imageJson = extras.getString(OnlinePictureLibraryActivity.LIBRARY_IMAGE_KEY)
            // The extra is a JSON list of OnlineGoodPicResponse. Each entry is copied into an
            // OnlineGoodImageResponse with only imageId and url set, which is the type
            // restoreImages takes.
            val images = GsonHelper.getGson().fromJson<List<OnlineGoodPicResponse>>(
                    imageJson, object : TypeToken<List<OnlineGoodPicResponse>>() {}.type)
            val localChoose = ArrayList<OnlineGoodImageResponse>()
            for (image in images) {
                val localImage = OnlineGoodImageResponse()
                localImage.imageId = image.imageId
                localImage.url = image.url
                localChoose.add(localImage)
            }
            findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout)
                    .restoreImages(localChoose)
        }
        // Click listeners are bound only in this branch, so without a good id the save, back and
        // status views do nothing.
        if (extras.containsKey(GOOD_ID_KEY)) {
            val saleSkuId = extras.getLong(GOOD_ID_KEY)
            loadGoodDetail(saleSkuId)
            bindClickListeners()
        }
    }

    /**
     * Inflates the layout that every later findViewById call looks up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_good_edit)
        waitingView = WaitingView(this)
    }

    /**
     * Returning true asks the base activity to hide the soft keyboard on touch.
     */
    override fun shouldHideKeyboardOnTouch(): Boolean {
        return true
    }

    fun bindClickListeners() {
        findViewById<TextView>(ViewIds.tvSave).setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick() {
                Analytics.trackEvent("点击保存商品")
                // With no local images the request can be saved at once. Otherwise the local files
                // are uploaded first, so their server ids are set before saveGood builds
                // imageList.
                val imageLayout = findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout)
                if (imageLayout!!.getLocalList().size == 0) {
                    saveGood()
                } else {
                    uploadImagesThenSave()
                }
            }
        })
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(BackClickListener)
        // Each status has an icon and a label that share one handler, so tapping either one
        // selects that status.
        findViewById<ImageView>(ViewIds.ivStatusOnline).setOnClickListener { setStatusOnline() }
        findViewById<TextView>(ViewIds.tvGoodStatusOnline).setOnClickListener { setStatusOnline() }
        findViewById<ImageView>(ViewIds.ivStatusOffline).setOnClickListener { setStatusOffline() }
        findViewById<TextView>(ViewIds.tvStatusOffline).setOnClickListener { setStatusOffline() }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackLoaded("编辑商品")
    }

    /**
     * A picked or captured image is inserted by its compressed path with flag 1 and no imageId.
     * The id is filled in later by uploadImagesThenSave. A result without an image is ignored.
     */
    override fun takeSuccess(result: TResult) {
        if (result.image != null) {
            val image = OnlineGoodImageResponse()
            image.flag = 1
            val layout = findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout)
            layout.insertImage(result.image.compressPath, image)
        }
    }

    /**
     * A failed or cancelled capture leaves the image layout unchanged.
     */
    override fun takeFail(result: TResult, msg: String) {}

    override fun takeCancel() {}

    /**
     * Posts saleSkuId to the detail endpoint and, on success, fills every edit field from the
     * response, seeds editRequest, and then starts the picture-library check.
     */
    fun loadGoodDetail(saleSkuId: Long) {
        val params = HashMap<String, Any>()
        params.put("saleSkuId", saleSkuId)
        waitingView!!.show()
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.onlineSkuDetailUrl, params,
                OnlineGoodDetailResponse::class.java, object : ResponseCallback<OnlineGoodDetailResponse>() {
            override fun onSuccess(response: OnlineGoodDetailResponse?, message: String?) {
                // isActive guards every callback in this file, so a late response does not touch
                // the views of a screen that is gone.
                if (isActive && response != null) {
                    waitingView!!.dismiss()
                    hideEmptyView()
                    goodDetail = response
                    detailModel.putawayStatus = goodDetail!!.putawayStatus
                    detailModel.onlineStockNum = goodDetail!!.onlineStockNum
                    detailModel.salesOnlinePrice = goodDetail!!.salesOnlinePrice
                    detailModel.setSalesPrice = goodDetail!!.setSalesPrice
                    // Cleared before refilling so that a repeated load does not add the same image
                    // ids twice.
                    detailModel.imgIdList.clear()
                    if (!CommonTools.isListEmpty(goodDetail!!.imageList)) {
                        for (image in goodDetail!!.imageList) {
                            detailModel.imgIdList.add(image.imageId)
                        }
                    }
                    val goodView = findViewById<OnlineGoodInfoView>(ViewIds.onlineGoodView)
                    goodView.setValue(goodDetail!!)

                    // Shows at most three images. For example, five images become subList(0, 3),
                    // two are shown as they are, and a null list becomes an empty list, which
                    // shows the no-image tip.
                    val images = if ((goodDetail!!.imageList?.size ?: 0) > 3)
                        goodDetail!!.imageList.subList(0, 3)
                    else goodDetail!!.imageList ?: ArrayList<OnlineGoodImageResponse>()
                    showImages(images)

                    // A categoryId of -1 hides the status row and keeps the server's status in the
                    // request. Otherwise status 1 or 0 selects online and 2 selects offline, while
                    // any other value leaves editRequest.putawayStatus as it was.
                    if (response.categoryId != null && response.categoryId == -1L) {
                        findViewById<LinearLayout>(ViewIds.lLGoodState).visibility = View.GONE
                        editRequest.putawayStatus = goodDetail!!.putawayStatus
                    } else {
                        if (goodDetail!!.putawayStatus == 1) {
                            setStatusOnline()
                        } else if (goodDetail!!.putawayStatus == 2) {
                            setStatusOffline()
                        } else if (goodDetail!!.putawayStatus == 0) {
                            setStatusOnline()
                        }
                    }

                    // When onlineStockAvailable is 0 the inventory row is hidden, and saveGood
                    // then sends the loaded onlineStockNum instead of reading this field.
                    if (response.onlineStockAvailable == 0) {
                        hideInventory()
                    } else {
                        showInventory()
                        // Fallback order is onlineStockNum, then stockNum, then "--". stockNum is
                        // copied into response.onlineStockNum so the request below also gets it.
                        // The "--" placeholder is later rejected by saveGood because it contains
                        // '-'.
                        if (response.onlineStockNum != null) {
                            val num = response.onlineStockNum
                            findViewById<EditText>(ViewIds.etInventory).setText(num.toString())
                        } else if (response.stockNum != null) {
                            val prevNum = response.stockNum
                            response.onlineStockNum = prevNum
                            findViewById<EditText>(ViewIds.etInventory).setText(prevNum.toString())
                        } else {
                            findViewById<EditText>(ViewIds.etInventory).setText("--")
                        }
                    }
                    // Checked after the fallback above, so a stockNum of 0 copied over also shows
                    // the out-of-stock tip.
                    if (response.onlineStockNum != null && response.onlineStockNum <= 0) {
                        findViewById<TextView>(ViewIds.tvNoInventoryTip).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.tvNoInventoryTip).visibility = View.GONE
                    }
                    // Same fallback for the price: salesOnlinePrice, else salesprice, which is
                    // copied back into the response so editRequest.salesOnlinePrice gets it too.
                    if (response.salesOnlinePrice != null) {
                        findViewById<DigitEditText>(ViewIds.etOnlineSalePrice).setText(response.salesOnlinePrice)
                    } else if (response.salesprice != null) {
                        response.salesOnlinePrice = response.salesprice
                        findViewById<DigitEditText>(ViewIds.etOnlineSalePrice).setText(response.salesprice)
                    }
                    // Puts the cursor at the end of the price text.
                    findViewById<DigitEditText>(ViewIds.etOnlineSalePrice).setSelection(
                            findViewById<DigitEditText>(ViewIds.etOnlineSalePrice).length())
                    findViewById<DigitEditText>(ViewIds.etOriginPrice).setText(response.setSalesPrice)

                    // Seeds the request with the loaded values. saveGood later overwrites the
                    // stock and both prices from the input fields.
                    editRequest.onlineStockNum = response.onlineStockNum
                    editRequest.saleSkuId = response.id
                    editRequest.salesOnlinePrice = response.salesOnlinePrice
                    editRequest.setSalesPrice = response.setSalesPrice

                    // Runs only after the detail has loaded, because the query needs its standard
                    // ids.
                    loadPicLibStatus(response.standardId, response.relationStandardId)
                }
            }
            // On failure the empty view replaces the scroll view and the server message is shown.
            override fun onFailure(response: OnlineGoodDetailResponse?, message: String?, code: Int) {
                if (isActive) {
                    waitingView!!.dismiss()
                    showEmptyView()
                    CommonTools.showToast(message)
                }
            }
        }, className)
    }

    /**
     * Shows the no-image tip when the list is empty, loads the images, adds the add button and
     * sets both tap handlers.
     */
    fun showImages(images: List<OnlineGoodImageResponse>) {
        if (CommonTools.isListEmpty(images)) {
            findViewById<TextView>(ViewIds.tvTipNoImg).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.tvTipNoImg).visibility = View.GONE
        }
        val imageLayout = findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout)
        imageLayout.loadImages(images, true)
        imageLayout.addAddImageButton()
        // Tapping an existing image opens it full size by its path.
        imageLayout.normalImageClick = { path ->
            ShowBigPictureActivity.launch(ShowBigPictureActivity.detailActivityName,
                    path)
        }
        // 添加图片监听
        imageLayout.addImageClick = {
            val lists = ArrayList<ListChooseDialog.ChooseItem>()
            val dialog = ListChooseDialog()
            var index = 0
            for (type in photoOptions) {
                // Each option becomes a ChooseItem whose id is its index. The library option is
                // disabled while hasPicLib is false. The list is rebuilt on every tap, so a
                // library check that finishes later enables the option the next time.
                val item = ListChooseDialog.ChooseItem()
                item.id = index.toLong()
                item.name = type
                if (index == 2 && !hasPicLib) {
                    item.enabled = false
                }
                ++index
                lists.add(item)
            }
            val args = Bundle()
            args.putString("list", GsonHelper.getGson().toJson(lists))
            dialog.arguments = args
            dialog.setItemListener(object : ListChooseDialog.ItemSelectListener {
                override fun onDismissItems() {}
                // The item id chooses the source. Camera and gallery results come back through
                // takeSuccess, and library picks come back through handleExtras.
                override fun onItemSelected(item: ListChooseDialog.ChooseItem?) {
                    if (item != null) {
                        if (item.id == 0L) {
                            // 拍相机
                            TakePhotoConfig.applyCompress(takePhoto)
                            // Camera and gallery both apply the compress and take-photo settings
                            // to takePhoto first, then pick with cropping into a new image URI.
                            TakePhotoConfig.applyTakePhotoOptions(takePhoto)
                            takePhoto.onPickFromCaptureWithCrop(TakePhotoConfig.createImageUri(), TakePhotoConfig.createCropOptions())
                        } else if (item.id == 1L) {
                            // 从相册选择
                            TakePhotoConfig.applyCompress(takePhoto)
                            TakePhotoConfig.applyTakePhotoOptions(takePhoto)
                            takePhoto.onPickFromGalleryWithCrop(TakePhotoConfig.createImageUri(), TakePhotoConfig.createCropOptions())
                        } else if (item.id == 2L) {
                            // 从线上商品图库选择
                            if (hasPicLib) {
                                // Passes standardId, which is asserted non-null here,
                                // relationStandardId only when present, and the layout's current
                                // mList size as the select count.
                                val args = Bundle()
                                args.putLong(
                                        OnlinePictureLibraryActivity.STAND_ID_KEY, goodDetail!!.standardId!!)
                                if (goodDetail!!.relationStandardId != null)
                                    args.putLong(OnlinePictureLibraryActivity.RELATION_STANDARD_KEY,
                                            goodDetail!!.relationStandardId!!)
                                args.putInt(OnlinePictureLibraryActivity.SELECT_COUNT_KEY,
                                        findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout).mList.size)
                                ActivityManager.getInstance().jumpToActivity(
                                        OnlinePictureLibraryActivity::class.java, false, args)
                            }
                        }
                    }
                }
            })
            val transaction = fragmentManager.beginTransaction()
            transaction.add(dialog, "selectPhoto")
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Marks online in the two checkbox images and sets putawayStatus to 1. Only editRequest
     * changes, and it is sent on save.
     */
    fun setStatusOnline() {
        findViewById<ImageView>(ViewIds.ivStatusOnline).setBackgroundResource(R.mipmap.cb_select)
        findViewById<ImageView>(ViewIds.ivStatusOffline).setBackgroundResource(R.mipmap.cb_no_select)
        editRequest.putawayStatus = 1
    }

    /**
     * Mirror of setStatusOnline: marks offline and sets putawayStatus to 2.
     */
    fun setStatusOffline() {
        findViewById<ImageView>(ViewIds.ivStatusOnline).setBackgroundResource(R.mipmap.cb_no_select)
        findViewById<ImageView>(ViewIds.ivStatusOffline).setBackgroundResource(R.mipmap.cb_select)
        editRequest.putawayStatus = 2
    }

    /**
     * Checks run in order: at least one upload image, then a non-empty non-zero price, then stock.
     * The first check that fails shows a toast and returns before any request is sent.
     */
    fun saveGood() {
        val uploadList = findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout).getUploadList()
        if (uploadList.size == 0) {
            CommonTools.showToast("请选择图片")
        } else {
            val etOnlinePrice = findViewById<DigitEditText>(ViewIds.etOnlineSalePrice)
            val onlinePriceStr = etOnlinePrice.text.toString().trim()
            // For example, "12.5" passes, while "", "0" and "0.00" all end in the price-range
            // toast.
            if (!TextUtils.isEmpty(onlinePriceStr) && onlinePriceStr.toDouble() != 0.0) {
                editRequest.imageList = uploadList
                // With stock hidden, the detail's onlineStockNum is sent as it was loaded, because
                // the stock fallback in loadGoodDetail runs only when stock is shown.
                if (goodDetail!!.onlineStockAvailable == 0) {
                    editRequest.onlineStockNum = goodDetail!!.onlineStockNum
                } else {
                    val etInventory = findViewById<EditText>(ViewIds.etInventory)
                    val inventory = etInventory.text.toString().trim()
                    // Rejects an empty field and any text with '-', which includes the "--"
                    // placeholder.
                    if (TextUtils.isEmpty(inventory) || inventory.contains("-")) {
                        CommonTools.showToast("库存不能为空")
                        return
                    } else {
                        editRequest.onlineStockNum = inventory.toLong()
                    }
                }
                editRequest.salesOnlinePrice = onlinePriceStr

                val etOriginPrice = findViewById<DigitEditText>(ViewIds.etOriginPrice)
                val originPriceStr = etOriginPrice.text.toString().trim()
                // An empty original price is sent as an empty string, not as the value that was
                // loaded.
                if (!TextUtils.isEmpty(originPriceStr)) {
                    editRequest.setSalesPrice = originPriceStr
                } else {
                    editRequest.setSalesPrice = ""
                }
                editRequest.o2oSkuId = goodDetail!!.o2oSkuId
                waitingView!!.show()
                // No response class is given. On success the code only shows a toast, calls
                // AppFlags.setAllFlags and closes the screen.
                HttpRequestManager.getInstance().postRequestWithTag(
                        ApiUrls.updateOnlineSkuInfoUrl, editRequest, null,
                        object : ResponseCallback<String>() {
                            override fun onSuccess(response: String?, message: String?) {
                                if (isActive) {
                                    waitingView!!.dismiss()
                                    Analytics.trackEvent("保存商品成功")
                                    CommonTools.showSuccessToast("保存成功")
                                    AppFlags.setAllFlags()
                                    ActivityManager.getInstance().finishLast()
                                }
                            }

                            override fun onFailure(response: String?, message: String?, code: Int) {
                                if (isActive) {
                                    Analytics.trackFailure("保存商品失败", message, code)
                                    waitingView!!.dismiss()
                                    CommonTools.showToast(message)
                                }
                            }
                        }, className)
            } else {
                CommonTools.showToast("售价范围为0.01-99999.99")
            }
        }
    }

    /**
     * Uploads every local path under the field "imageFileList", then maps the returned id strings
     * by position onto getLocalList. getLocalPathList and getLocalList must therefore list the
     * same images in the same order. For example, two local images with the response ["101","102"]
     * get ids 101 and 102, and then saveGood runs its checks.
     */
    fun uploadImagesThenSave() {
        waitingView!!.show()
        HttpRequestManager.getInstance().uploadFiles(ApiUrls.flashStoreUploadUrl,
                "imageFileList",
                findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout).getLocalPathList(), String::class.java,
                object : ResponseCallback<List<String>>() {
                    override fun onSuccess(response: List<String>?, message: String?) {
                        if (isActive) {
                            waitingView!!.dismiss()
                            var imageIndex = 0
                            val localList = findViewById<OnlineImageViewLayout>(ViewIds.onlineIvLayout).getLocalList()!!
                            for (data in localList) {
                                val image = data.response
                                image!!.imageId = response!![imageIndex].toLong()
                                ++imageIndex
                            }
                            saveGood()
                        }
                    }

                    override fun onFailure(response: List<String>?, message: String?, code: Int) {
                        if (isActive) {
                            waitingView!!.dismiss()
                            CommonTools.showToast(message)
                        }
                    }
                }.setListMode(true), className)
    }

    /**
     * Shows the inventory view and its row together, and hideInventory hides both together.
     */
    fun showInventory() {
        findViewById<View>(ViewIds.viewInventory).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.lLVentory).visibility = View.VISIBLE
    }

    fun hideInventory() {
        findViewById<View>(ViewIds.viewInventory).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.lLVentory).visibility = View.GONE
    }

    /**
     * Asks for one item (start 0, length 1) because only whether the library has any image
     * matters. A failure is ignored, which leaves hasPicLib false.
     */
    fun loadPicLibStatus(standardId: Long?, relationStandardId: Long?) {
        val request = OnlinePicLibRequest()
        request.start = 0
        request.length = 1
        request.standardId = standardId
        request.relationStandardId = relationStandardId
        HttpRequestManager.getInstance().postRequestWithTag(ApiUrls.onlineSkuImageListUrl, request,
                OnlineGoodPicResponse::class.java, object : ResponseCallback<List<OnlineGoodPicResponse>>() {
            override fun onSuccess(response: List<OnlineGoodPicResponse>?, message: String?) {
                if (isActive) {
                    if (!CommonTools.isListEmpty(response)) {
                        hasPicLib = true
                    }
                }
            }

            override fun onFailure(response: List<OnlineGoodPicResponse>?, message: String?, code: Int) {}
        }.setListMode(true), className)
    }

    /**
     * The empty view and the scroll view are always shown one at a time, and hideEmptyView swaps
     * them back.
     */
    fun showEmptyView() {
        findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.VISIBLE
        findViewById<ScrollView>(ViewIds.scrollView).visibility = View.GONE
    }

    fun hideEmptyView() {
        findViewById<LinearLayout>(ViewIds.llSearchEmpty).visibility = View.GONE
        findViewById<ScrollView>(ViewIds.scrollView).visibility = View.VISIBLE
    }

    companion object {

        private val FROM_ONLINE_EDIT_KEY = "key_from_online_edit"
        private val GOOD_EDIT_FROM_KEY = "key_good_edit_from"
        /**
         * Exposed through getGoodIdKey for callers that build the extras. handleExtras reads a
         * Long under this key.
         */
        private var GOOD_ID_KEY = "key_good_id"

        fun getGoodIdKey(): String {
            return GOOD_ID_KEY
        }
    }

    /**
     * Stateless singleton that closes the last activity tracked by ActivityManager, the same call
     * used after a successful save.
     */
    private object BackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ActivityManager.getInstance().finishLast()
        }
    }
}
