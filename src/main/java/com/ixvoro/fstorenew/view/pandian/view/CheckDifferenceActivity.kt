/*
 * Lists stocktake differences and lets the user submit the stocktake. onCreate builds the adapter,
 * wires its callbacks and the buttons, then shows totals computed by the adapter, and later count
 * edits refresh them through onCountChanged. Both submit buttons open a list dialog whose three
 * choices map by position to options: submit as is, confirm and submit with uncounted goods
 * zeroed, or return to counting. Back and toolbar navigation both go to the inventory check
 * screen.
 */
package com.ixvoro.fstorenew.view.pandian.view

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.util.GsonHelper
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.util.analytics.Analytics
import com.ixvoro.fstorenew.util.analytics.StocktakeAnalytics
import com.ixvoro.fstorenew.view.manager.mvp.MVPActivity
import com.ixvoro.fstorenew.view.pandian.adapter.CheckDifferenceAdapter
import com.ixvoro.fstorenew.view.pandian.presenter.CheckDifferencePresenter
import com.ixvoro.fstorenew.view.pandian.helper.DiffTextStyler
import com.ixvoro.fstorenew.widget.AlertDialog
import com.ixvoro.fstorenew.widget.ListDialog
import kotlinx.android.synthetic.main.activity_check_difference.*
import kotlin.Pair
import java.util.ArrayList

class CheckDifferenceActivity : MVPActivity<CheckDifferencePresenter>() {

    /**
     * Order matters: showSubmitDialog assigns ids 0, 1, 2 by position and onItemSelected branches
     * on those ids, so reordering here changes which action each label triggers.
     */
    private var options = listOf<String>("确认提交", "置零未盘点部分并提交", "继续盘点剩余部分")

    private var adapter: CheckDifferenceAdapter? = null

    override fun getPresenter(): CheckDifferencePresenter = CheckDifferencePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_difference)
        initAdapter()
        initListeners()
        refreshStatistic()
    }

    override fun shouldHideKeyboardOnTouch(): Boolean {
        return true
    }

    fun refreshStatistic() {
        // Called at the end of onCreate, so the first totals come straight from the adapter's
        // data, even when the empty view is shown.
        updateNumberAndPrice(adapter!!.computeDiffTotals())
    }

    override fun shouldSaveData(): Boolean {
        return true
    }

    fun initAdapter() {
        adapter = CheckDifferenceAdapter(this)
        // With no rows the RecyclerView gets no layout manager or adapter, yet the adapter object
        // still exists, so refreshStatistic and the callbacks set in initListeners still work on
        // it.
        if (CommonTools.isListEmpty(adapter!!.getModelList())) {
            showEmptyView()
        } else {
            showNormalView()
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
        }
    }

    fun getAdapter() = adapter

    fun initListeners() {
        toolBar.setNavigationOnClickListener {
            currentPresenter().navigateToInventoryCheck()
        }
        adapter?.onCountChanged = { updateNumberAndPrice(it) }
        adapter?.onNoDiffClick = {
            Analytics.trackClick("点击查看无差异部分")
            currentPresenter().navigateToNoDiff()
        }
        // Same destination as the adapter's onNoDiffClick, but without the analytics event.
        llNoDiff.setOnClickAction {
            currentPresenter().navigateToNoDiff()
        }
        tvComplete.setOnClickAction {
            showSubmitDialog()
        }
        tvCommit.setOnClickAction {
            showSubmitDialog()
        }
    }

    override fun onBackPressed() {
        // Replaces the default back behaviour, so the activity is not finished here; the presenter
        // handles navigation.
        currentPresenter().navigateToInventoryCheck()
    }

    private fun showSubmitDialog() {
        val list = ArrayList<ListDialog.ItemModel>()
        val dialog = ListDialog()
        var i = 0
        for (option in options) {
            val itemModel = ListDialog.ItemModel().apply {
                id = i.toLong()
                name = option
            }
            list.add(itemModel)
            i ++
        }
        val bundle = Bundle()
        bundle.putString("list", GsonHelper.getGson().toJson(list))
        // A negative count is shown as 0: for example -1 gives the 0 prompt, while 3 is inserted
        // as is.
        if (currentPresenter().noCheckGoodsCount < 0L) {
            dialog.setTitle("还有0种商品未盘点，是否提交？")
        } else {
            dialog.setTitle("还有${currentPresenter().noCheckGoodsCount}种商品未盘点，是否提交？")
        }
        dialog.arguments = bundle
        dialog.setListener(object : ListDialog.ItemSelectListener {
            override fun onItemSelected(item: ListDialog.ItemModel) {
                // item ids follow the order of options
                if (item != null) {
                    if (item.id == 0L) {
                        // The remark is read from the adapter when the choice is made; false means
                        // unchecked goods are not zeroed.
                        currentPresenter().submit(getAdapter()!!.remark, false)
                    } else if (item.id == 1L) {
                        // This choice asks again before submitting; onCancel does nothing, so the
                        // choice is simply dropped.
                        val alertDialog = AlertDialog(this@CheckDifferenceActivity, "",
                                "您选择了【置零未盘点部分并提交】，请再次确认是否提交盘点单，提交后未盘点的${currentPresenter().noCheckGoodsCount}种商品的库存将盘为0",
                                "取消", "确定", object : AlertDialog.ButtonListener {
                            override fun onCancel() {
                            }

                            override fun onSure() {
                                // true asks the presenter to zero the goods that were not counted.
                                currentPresenter().submit(getAdapter()!!.remark, true)

                            }

                        })
                        alertDialog.setTitleColor(CommonTools.getColor2(R.color.redE5D8))
                        alertDialog.show()
                    } else {
                        // Any id other than 0 or 1, here id 2, records the choice and leaves
                        // without submitting.
                        StocktakeAnalytics.trackSubmit("继续盘点剩余部分", null, null, null)
                        currentPresenter().navigateToInventoryCheck()
                    }
                }

            }

        })
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, instead of throwing.
        fragmentManager.beginTransaction().add(dialog, "submit").commitAllowingStateLoss()
    }

    private fun showNormalView() {
        llNormalView.visibility = View.VISIBLE
        llEmptyView.visibility = View.GONE
    }

    private fun showEmptyView() {
        llNormalView.visibility = View.GONE
        llEmptyView.visibility = View.VISIBLE
    }

    private fun updateNumberAndPrice(totals: Pair<Long, Double>) {
        // first is the difference count, second the difference amount.
        val (number, price) = totals
        DiffTextStyler.setDiffNumberAndAmount(number, tvNumber, price, tvPrice)
    }

    fun focusRecyclerView() {
        recyclerView.requestFocus()
    }
}
