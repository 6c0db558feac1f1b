/*
 * Loads the store's saved profile from the server into an edit form, lets the user change the text
 * fields, region, street and photo, and then validates and posts the result. onCreate calls
 * loadStoreInfo, whose success stores the reply in mStoreInfoResponse and fills the form through
 * fillViews. Saving runs save, then uploadPhoto when a new local image exists, and then
 * submitStore, which posts updateRequest and closes the screen on success. The pickers share
 * mAddressArray, streets and the two image fields with fillUpdateRequest and hasChanges, which
 * compares the form against the loaded reply.
 */
package com.ixvoro.fstorenew.tuangou

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.api.ApiUrls
import com.ixvoro.fstorenew.api.HttpRequestManager
import com.ixvoro.fstorenew.api.ResponseCallback
import com.ixvoro.fstorenew.bean.request.CStoreIdRequest
import com.ixvoro.fstorenew.bean.request.TGStoreInfoUpdataRequest
import com.ixvoro.fstorenew.bean.response.tuangou.TGImageUploadResponse
import com.ixvoro.fstorenew.bean.response.tuangou.TGStoreInfoResponse
import com.ixvoro.fstorenew.config.SPConfig
import com.ixvoro.fstorenew.db.AddressDBHelper
import com.ixvoro.fstorenew.takePhoto.BasePhotoActivity
import com.ixvoro.fstorenew.takePhoto.TakePhotoConfig
import com.ixvoro.fstorenew.util.AddressImporter
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.util.image.ImageLoader
import com.ixvoro.fstorenew.view.ShowBigPictureActivity
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.widget.AddressPickerFragment
import com.ixvoro.fstorenew.widget.ConfirmDialog
import com.ixvoro.fstorenew.widget.ListChooseDialog
import com.ixvoro.fstorenew.widget.StreetPicker
import com.ixvoro.fstorenew.widget.WaitingView
import org.devio.takephoto.model.TImage
import org.devio.takephoto.model.TResult

/**
 * The parent supplies the takePhoto instance used below and delivers picked images through the
 * takeSuccess override.
 */
class TGEditShopInfoActivity : BasePhotoActivity() {

    private lateinit var waitingView: WaitingView

    /**
     * Set by takeSuccess to the compressed file of a newly picked photo. A non-null value means
     * save must upload the image first. fillViews clears it.
     */
    private var localImagePath: String? = null
    /**
     * Holds the image URL from the loaded reply. takeSuccess nulls it, so after either takeSuccess
     * or fillViews at most one of the two image fields is non-null.
     */
    private var remoteImageUrl: String? = null

    /**
     * Index 0 is province, 1 is city and 2 is district, the order fillUpdateRequest and the street
     * lookups rely on. The initial three empty strings make hasFullAddress false until an address
     * is set.
     */
    private var mAddressArray = arrayOf("", "", "")

    /**
     * Acts as the baseline for hasChanges and supplies storeId and version. Until a load succeeds
     * it is an empty default object.
     */
    private var mStoreInfoResponse = TGStoreInfoResponse()

    /**
     * The same instance is reused on every save. Its imageUrl is only assigned when a URL is
     * passed, so an earlier value stays in place otherwise.
     */
    private val updateRequest = TGStoreInfoUpdataRequest()

    /**
     * The array index becomes the dialog item id, and the selection handler treats id 0 as camera
     * and any other id as gallery.
     */
    private val photoOptions = arrayOf("打开相机拍摄", "从本地相册选择")

    /**
     * Holds the streets of the current city and district. It is refilled on address confirm, in
     * fillViews, or lazily in showStreetPicker.
     */
    private var streets = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tg_edit_shop_info)
        // Must run before loadStoreInfo, which calls waitingView.show().
        initWaitingView()
        initListeners()
        loadStoreInfo()
    }

    private fun initWaitingView() {
        waitingView = WaitingView(this)
    }

    private fun initListeners() {
        findViewById<Toolbar>(R.id.tool_bar).setNavigationOnClickListener {
            // The toolbar back button goes through the unsaved-changes check instead of closing
            // directly.
            confirmExit()
        }
        findViewById<LinearLayout>(R.id.ll_address).setOnClickAction {
            showAddressPicker()
        }
        findViewById<LinearLayout>(R.id.ll_street).setOnClickAction {
            showStreetPicker()
        }
        findViewById<TextView>(R.id.tv_upload_photo).setOnClickAction {
            val dialog = ListChooseDialog()
            val listChooseItems = arrayListOf<ListChooseDialog.ChooseItem>()
            for ((index, str) in photoOptions.withIndex()) {
                val item = ListChooseDialog.ChooseItem()
                item.id = index.toLong()
                item.name = str
                listChooseItems.add(item)
            }
            val arg = Bundle()
            // The dialog receives its items as JSON under the "list" argument key.
            arg.putString("list", GsonHelper.gson.toJson(listChooseItems))
            dialog.arguments = arg
            dialog.setItemListener(object : ListChooseDialog.ItemSelectListener {
                override fun onDismissItems() {

                }

                override fun onItemSelected(item: ListChooseDialog.ChooseItem?) {
                    if (item != null) {
                        // Both branches apply the same compression and options and then crop into
                        // a fresh image URI. Only the source differs, capture for id 0 and gallery
                        // otherwise.
                        if (item.id == 0L) {
                            TakePhotoConfig.applyCompress(takePhoto)
                            TakePhotoConfig.applyTakePhotoOptions(takePhoto)
                            takePhoto.onPickFromCaptureWithCrop(TakePhotoConfig.createImageUri(), TakePhotoConfig.createCropOptions())
                        } else {
                            TakePhotoConfig.applyCompress(takePhoto)
                            TakePhotoConfig.applyTakePhotoOptions(takePhoto)
                            takePhoto.onPickFromGalleryWithCrop(TakePhotoConfig.createImageUri(), TakePhotoConfig.createCropOptions())
                        }
                    }
                }
            })
            val ft = fragmentManager.beginTransaction()
            ft.add(dialog, "selectPhoto")
            // Lets the dialog be added even after the activity state was saved, where a plain
            // commit would throw.
            ft.commitAllowingStateLoss()
        }

        findViewById<ImageView>(R.id.iv_shop_photo).setOnClickAction {
            val local = localImagePath
            val remote = remoteImageUrl
            // Prefers the newly picked local file over the server URL, and does nothing if neither
            // exists.
            if (local != null) {
                ShowBigPictureActivity.launch("TGEditShopInfoActivity", local)
            } else if (remote != null) {
                ShowBigPictureActivity.launch("TGEditShopInfoActivity", remote)
            }
        }

        findViewById<TextView>(R.id.tv_save).setOnClickAction {
            save()
        }
    }

    /**
     * Copies the trimmed form texts and the three address parts into updateRequest, with storeId
     * and version taken from the loaded reply. It never touches imageUrl.
     */
    fun fillUpdateRequest() {
        updateRequest.storeName = findViewById<EditText>(R.id.tv_shop_info).text.toString().trim()
        updateRequest.phone = findViewById<EditText>(R.id.tv_phone).text.toString().trim()
        updateRequest.detailAddress = findViewById<EditText>(R.id.tv_detail_address).text.toString().trim()
        updateRequest.province = mAddressArray[0]
        updateRequest.city = mAddressArray[1]
        updateRequest.district = mAddressArray[2]
        updateRequest.street = findViewById<TextView>(R.id.tv_street).text.toString().trim()
        updateRequest.storeId = mStoreInfoResponse.storeId
        updateRequest.version = mStoreInfoResponse.version
    }

    // Two empty values count as equal; an empty first value against a non-empty second counts as changed.
    fun isDifferent(str1: String?, str2: String?): Boolean {
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) return false
        // For example, ("a","a") gives false, ("a","b") gives true, and ("a", null) gives true
        // because equals(null) is false.
        return TextUtils.isEmpty(str1) || str1?.equals(str2) == false

    }

    /**
     * Refreshes updateRequest as a side effect, then returns true at the first field that differs
     * from the loaded reply. Any pending local image counts as a change, while the remote URL is
     * not compared.
     */
    fun hasChanges(): Boolean {
        fillUpdateRequest()
        return when {
            isDifferent(updateRequest.storeName, mStoreInfoResponse.storeName) -> {
                return true
            }
            isDifferent(updateRequest.phone, mStoreInfoResponse.phone) -> {
                return true
            }
            isDifferent(updateRequest.detailAddress, mStoreInfoResponse.detailAddress) -> {
                return true
            }
            isDifferent(updateRequest.storeName, mStoreInfoResponse.storeName) -> {
                return true
            }
            // A picked photo alone makes the form dirty, even when no text field changed.
            !TextUtils.isEmpty(localImagePath) -> {
                return true
            }
            isDifferent(updateRequest.city, mStoreInfoResponse.city) -> {
                return true
            }
            isDifferent(updateRequest.province, mStoreInfoResponse.province) -> {
                return true
            }
            isDifferent(updateRequest.district ,mStoreInfoResponse.district) -> {
                return true
            }
            isDifferent(updateRequest.street, mStoreInfoResponse.street) -> {
                return true
            }
            else -> {
                return false
            }
        }
    }

    override fun takeSuccess(result: TResult) {
        // Uses the compressed path, clears the remote URL so save takes the upload branch, and
        // previews the local file.
        if (result.image != null) {
            val image: TImage = result.image
            localImagePath = image.compressPath
            remoteImageUrl = null
            ImageLoader.loadFile(this, localImagePath, findViewById<ImageView>(R.id.iv_shop_photo))
        }
    }

    fun confirmExit() {
        // With changes, the dialog either saves, which closes only after a successful submit, or
        // discards and closes at once. Without changes it closes directly.
        if (hasChanges()) {
            ConfirmDialog(this).setCallback(object : ConfirmDialog.ConfirmDialogCallback {
                override fun onSave() {
                    save()
                }

                override fun onNoSave() {
                    ActivityManager.getInstance().finishLast()
                }
            }).show()
        } else {
            ActivityManager.getInstance().finishLast()
        }
    }

    fun save() {
        // Three cases: no image submits without a URL, a local image uploads first and submits
        // from the upload callback, and otherwise the existing remote URL is sent again.
        if (localImagePath == null && remoteImageUrl == null) {
            submitStore(null)
        } else if (localImagePath != null) {
            uploadPhoto()
        } else {
            submitStore(remoteImageUrl)
        }
    }

    /**
     * Validates in order: store name, phone, region, detail address and street. The first failure
     * shows a toast and returns before any request is sent. It is called directly, or from
     * uploadPhoto with the uploaded URL.
     */
    fun submitStore(imageUrl: String?) {
        val storeName = findViewById<EditText>(R.id.tv_shop_info).text.toString().trim()
        if (TextUtils.isEmpty(storeName) || CommonTools.containsEmoji(storeName)) {
            CommonTools.showToast("店铺信息输入不合法")
            return
        }
        val phoneStr = findViewById<EditText>(R.id.tv_phone).text.toString().trim()
        // The phone must pass both the emoji check and the phone-number format check, so an empty
        // phone is rejected here.
        if (CommonTools.containsEmoji(phoneStr) || !CommonTools.isPhoneNumber(phoneStr)) {
            CommonTools.showToast("联系电话输入不合法")
            return
        }

        if (!hasFullAddress()) {
            CommonTools.showToast("请选择地址信息")
            return
        }

        val addressStr = findViewById<EditText>(R.id.tv_detail_address).text.toString().trim()
        if (TextUtils.isEmpty(addressStr) || CommonTools.containsEmoji(addressStr)) {
            CommonTools.showToast("详细地址输入不合法")
            return
        }

        // Read untrimmed for the emptiness test, while fillUpdateRequest stores the trimmed text.
        val street = findViewById<TextView>(R.id.tv_street).text.toString()
        if (TextUtils.isEmpty(street.trim())) {
            CommonTools.showToast("请选择街道")
            return
        }

        // Runs after validation so the request carries the same values that were just checked.
        fillUpdateRequest()
        if (imageUrl != null) {
            updateRequest.imageUrl = imageUrl
        }

        waitingView.show()
        // Passing null as the response class makes the callback receive the raw String. On success
        // the screen closes.
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.editStore4sdUrl, updateRequest
                , null, object : ResponseCallback<String>() {
            override fun onSuccess(response: String?, msg: String?) {
                // Skips the UI work if the activity is no longer active, so the waiting view is
                // not dismissed in that case.
                if (!isActive()) {
                    return
                }
                waitingView.dismiss()
                CommonTools.showSuccessToast("保存成功")
                ActivityManager.getInstance().finishLast()
            }

            override fun onFailure(response: String?, msg: String?, code: Int) {
                if (!isActive()) {
                    return
                }
                waitingView.dismiss()
                CommonTools.showToast(msg)
            }
        }, className)
    }

    private fun showAddressPicker() {
        // When the region database is not ready, this starts copying it in the background and
        // returns. The user has to tap again later.
        if (!AddressImporter.isDatabaseReady()) {
            CommonTools.showToast("数据正在加载，请稍候")
            AddressImporter.copyDatabaseInBackground(this)
            return
        }
        val addressPicker = AddressPickerFragment()
        addressPicker.setLineColor(Color.GREEN)
        // Preselects the current region only when all three parts are non-empty.
        if (hasFullAddress()) {
            addressPicker.setDefaultAddress(mAddressArray[0], mAddressArray[1], mAddressArray[2])
        }
        addressPicker.setDataProvider(AddressPickerFragment.DbAddressDataProvider())
        addressPicker.setOnAddressSelectedListener(object : AddressPickerFragment.AddressSelectedListener {
            override fun onAddressConfirmed(province: String?, city: String?, district: String?) {
                val str = "$province $city $district"
                findViewById<TextView>(R.id.tv_area).text = str
                // Rebuilds the array from the displayed text. A name containing a space would
                // yield more than three parts, which is why showStreetPicker checks for size 3.
                mAddressArray = str.split(" ").toTypedArray()
                if (city != null && district != null) {
                    // Reloads the streets for the new district and preselects the first one, so a
                    // region change never keeps a street from the old district.
                    streets = AddressDBHelper.getInstance().getStreetsByCityNameAndCountyName(city, district)
                    if (!CommonTools.isListEmpty(streets)) {
                        findViewById<TextView>(R.id.tv_street).text = streets[0]
                    } else {
                        findViewById<TextView>(R.id.tv_street).text = null
                    }
                } else {
                    streets.clear()
                    findViewById<TextView>(R.id.tv_street).text = null
                }
            }
        })
        addressPicker.show(supportFragmentManager, "dialog")
    }

    private fun showStreetPicker() {
        if (!AddressImporter.isDatabaseReady()) {
            CommonTools.showToast("数据正在加载，请稍候")
            AddressImporter.copyDatabaseInBackground(this)
            return
        }
        // Loads streets lazily when none are cached. The default array also has three entries, so
        // this lookup runs with empty names before any region is chosen.
        if (CommonTools.isListEmpty(streets) && mAddressArray.size == 3) {
            streets = AddressDBHelper.getInstance().getStreetsByCityNameAndCountyName(mAddressArray[1], mAddressArray[2])
            if (CommonTools.isListEmpty(streets)) {
                CommonTools.showToast("暂无街道数据，请稍候")
                return
            }
        }

        val streetPicker = StreetPicker()
        streetPicker.setItems(streets)
        streetPicker.setVisibleItems(6)
        // Opens the picker on the street currently shown, if there is one.
        val str = findViewById<TextView>(R.id.tv_street).text.toString().trim()
        if (str.isNotEmpty()) {
            streetPicker.setSelectedItem(str)
        }

        streetPicker.setOnStreetSelectedListener(object : StreetPicker.StreetSelectedListener {
            override fun onStreetSelected(street: String) {
                findViewById<TextView>(R.id.tv_street).text = street
            }
        })
        streetPicker.show(fragmentManager, "street")
    }

    /**
     * Returns false if any entry of mAddressArray is null or empty. The number of entries is not
     * checked.
     */
    fun hasFullAddress(): Boolean {
        for (item in mAddressArray) {
            if (TextUtils.isEmpty(item)) {
                return false
            }
        }
        return true
    }

    /**
     * Requests the details of the store whose id is kept in SPConfig. A successful but null reply
     * leaves the default baseline and an empty form.
     */
    fun loadStoreInfo() {
        waitingView.show()
        val request = CStoreIdRequest()
        request.storeId = SPConfig.getInstance().storeId
        HttpRequestManager.getInstance().postSignedRequest(ApiUrls.store4sdDetailUrl, request
                , TGStoreInfoResponse::class.java, object : ResponseCallback<TGStoreInfoResponse>() {
            override fun onSuccess(response: TGStoreInfoResponse?, msg: String?) {
                if (!isActive()) {
                    return
                }
                waitingView.dismiss()
                if (response != null) {
                    mStoreInfoResponse = response
                    fillViews()
                }
            }

            override fun onFailure(response: TGStoreInfoResponse?, msg: String?, code: Int) {
                if (!isActive()) {
                    return
                }
                waitingView.dismiss()
                CommonTools.showToast(msg)
            }
        }, className)
    }

    fun fillViews() {
        findViewById<EditText>(R.id.tv_shop_info).setText(mStoreInfoResponse.storeName)
        findViewById<EditText>(R.id.tv_phone).setText(mStoreInfoResponse.phone)
        findViewById<EditText>(R.id.tv_detail_address).setText(mStoreInfoResponse.detailAddress)
        when {
            // The region text is shown only when province, city and district are all present.
            // Otherwise mAddressArray keeps its previous value, which starts as three empty
            // strings.
            TextUtils.isEmpty(mStoreInfoResponse.city) -> findViewById<TextView>(R.id.tv_area).text = ""
            TextUtils.isEmpty(mStoreInfoResponse.district) -> findViewById<TextView>(R.id.tv_area).text = ""
            TextUtils.isEmpty(mStoreInfoResponse.province) -> findViewById<TextView>(R.id.tv_area).text = ""
            else -> {
                findViewById<TextView>(R.id.tv_area).text = "${mStoreInfoResponse.province} ${mStoreInfoResponse.city} ${mStoreInfoResponse.district}"
                mAddressArray = arrayOf(mStoreInfoResponse.province ?: "", mStoreInfoResponse.city ?: "", mStoreInfoResponse.district ?: "")
                // If the database is not ready yet, streets stays as it was and showStreetPicker
                // loads the list later.
                if (AddressImporter.isDatabaseReady()) {
                    streets = AddressDBHelper.getInstance().getStreetsByCityNameAndCountyName(mStoreInfoResponse.city, mStoreInfoResponse.district)
                }
            }
        }
        // The street is filled even when the region was incomplete.
        findViewById<TextView>(R.id.tv_street).text = mStoreInfoResponse.street
        showShopPhoto(mStoreInfoResponse.imageUrl)
        // Resets the image state to the loaded URL with no pending local file, so hasChanges
        // starts out false for the image.
        remoteImageUrl = mStoreInfoResponse.imageUrl
        localImagePath = null
    }

    fun showShopPhoto(url: String?) {
        // Makes the upload label visible and loads the given URL into the photo view.
        findViewById<TextView>(R.id.tv_upload_photo).visibility = View.VISIBLE
        ImageLoader.loadUrl(url, this, findViewById<ImageView>(R.id.iv_shop_photo))
    }

    /**
     * Uploads localImagePath as the multipart field "file" and chains to submitStore with the
     * returned URL. A null reply only dismisses the waiting view. A failure shows the server
     * message.
     */
    fun uploadPhoto() {
        waitingView.show()
        HttpRequestManager.getInstance().uploadFile(ApiUrls.store4sdImageUploadAltUrl, "file", localImagePath
                , TGImageUploadResponse::class.java, object : ResponseCallback<TGImageUploadResponse>() {
            override fun onSuccess(response: TGImageUploadResponse?, msg: String?) {
                if (!isActive()) {
                    return
                }
                waitingView.dismiss()
                if (response != null) {
                    submitStore(response.imageUrl)
                }
            }

            override fun onFailure(response: TGImageUploadResponse?, msg: String?, code: Int) {
                if (!isActive()) {
                    return
                }
                waitingView.dismiss()
                CommonTools.showToast(msg)
            }
        }, className)
    }
}
