/*
 * Feeds a two-level animated expandable list of online categories: each group is a top-level
 * OnlineCategoryResponse and its children come from its childCategory list. Selection lives in the
 * isChecked flags of the category objects. The select methods clear the flags of the last recorded
 * parent and child, set the new flags and call notifyDataSetChanged. mLastParent and
 * mLastSelectChild are refreshed only when getGroupView and getRealChildView bind a row whose flag
 * is set, so the getSelected* queries reflect the rows bound since the last change. Callers fill
 * the list through setCategories before any view is requested.
 */
package com.ixvoro.fstorenew.view.online.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.OnlineCategoryResponse
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.widget.AnimatedExpandableListView

class OnlineCategoryAdapter(private val mContext: Context) : AnimatedExpandableListView.AnimatedExpandableListAdapter() {

    /**
     * Group positions index straight into this list; setCategories replaces its contents in place
     * and then refreshes the list.
     */
    val categories: MutableList<OnlineCategoryResponse> = mutableListOf()
    
    /**
     * Parent and child recorded as selected. Both are written during view binding and read in two
     * places: by the select methods, to clear the old flags, and by the getSelected* queries.
     */
    private var mLastParent: OnlineCategoryResponse? = null
    private var mLastSelectChild: OnlineCategoryResponse? = null
    
    companion object {
        /**
         * Null id returned by getSelectedFatherId and getSelectedChildId when there is nothing to
         * report.
         */
        val noId: Long? = null
    }
    
    fun setCategories(parent: List<OnlineCategoryResponse>) {
        categories.clear()
        categories.addAll(parent)
        notifyDataSetChanged()
    }
    
    /**
     * Reuses convertView when one is given, and throws NullPointerException if the group's
     * childCategory is null.
     */
    override fun getRealChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_online_good_category_child, parent, false)!!
        }
        
        val category = categories[groupPosition]
        val child = category.childCategory?.get(childPosition) ?: throw NullPointerException()
        
        val tvChildName = view.findViewById<TextView>(ViewIds.tvChildName)
        tvChildName.text = child.categoryName
        
        // Counts above 999 are capped in the label: a skuCount of 1000 shows as "999+", while 999
        // shows as "999".
        if (child.skuCount > 999) {
            view.findViewById<TextView>(ViewIds.tvChildNumber).text = "999+"
        } else {
            view.findViewById<TextView>(ViewIds.tvChildNumber).text = child.skuCount.toString()
        }
        
        // A checked child is recorded as the current selection together with its group, then drawn
        // with the indicator and a blue name; an unchecked child hides the indicator and uses the
        // default text colour.
        if (child.isChecked) {
            mLastParent = category
            mLastSelectChild = child
            view.findViewById<View>(ViewIds.viewIndicator).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.tvChildName).setTextColor(mContext.resources.getColor(R.color.color275Blue))
        } else {
            view.findViewById<View>(ViewIds.viewIndicator).visibility = View.GONE
            view.findViewById<TextView>(ViewIds.tvChildName).setTextColor(mContext.resources.getColor(R.color.colorTextDefault))
        }
        
        return view
    }
    
    /**
     * Returns 0 when CommonTools.isListEmpty reports the group's child list as empty; otherwise
     * returns that list's size.
     */
    override fun getRealChildrenCount(groupPosition: Int): Int {
        return if (!CommonTools.isListEmpty(categories[groupPosition].childCategory)) {
            if (CommonTools.isListEmpty(categories[groupPosition].childCategory)) 0
            else categories[groupPosition].childCategory!!.size
        } else {
            0
        }
    }
    
    override fun getGroup(groupPosition: Int): Any = categories[groupPosition]
    
    override fun getGroupCount(): Int = categories.size
    
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return if (CommonTools.isListEmpty(categories[groupPosition].childCategory)) {
            null
        } else {
            categories[groupPosition].childCategory!![childPosition]
        }
    }
    
    override fun getGroupId(groupPosition: Int): Long = categories[groupPosition].categoryId
    
    /**
     * Returns 0 for a group with an empty child list; otherwise returns the child's categoryId.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return if (CommonTools.isListEmpty(categories[groupPosition].childCategory)) {
            0L
        } else {
            categories[groupPosition].childCategory!![childPosition].categoryId
        }
    }
    
    /**
     * Ids come from categoryId, so they follow the category rather than its position when the list
     * is reloaded in another order.
     */
    override fun hasStableIds(): Boolean = true
    
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_online_good_category_parent, parent, false)!!
        }
        
        val category = categories[groupPosition]
        
        // A checked group is recorded as the last parent and remembers its current position in
        // groupPosition.
        if (category.isChecked) {
            mLastParent = category
            category.groupPosition = groupPosition
        }
        
        // The white background marks a group that is both checked and expanded; every other group
        // uses the off-white background.
        if (category.isChecked && isExpanded) {
            view.setBackgroundResource(R.color.colorWhite)
        } else {
            view.setBackgroundResource(R.color.colorF8White)
        }
        
        if (category.skuCount > 999) {
            view.findViewById<TextView>(ViewIds.tvCategoryNumber).text = "999+"
        } else {
            view.findViewById<TextView>(ViewIds.tvCategoryNumber).text = category.skuCount.toString()
        }
        
        view.findViewById<TextView>(ViewIds.tvCatgegoryName).text = category.categoryName
        
        // emptyView is shown only under the last group.
        if (groupPosition == categories.size - 1) {
            view.findViewById<View>(ViewIds.emptyView).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(ViewIds.emptyView).visibility = View.GONE
        }
        
        return view
    }
    
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true
    
    /**
     * Clears the flags of the previously recorded parent and child, then checks the new pair. The
     * recorded fields change only when rows rebind after notifyDataSetChanged.
     */
    fun selectChild(parent: OnlineCategoryResponse, child: OnlineCategoryResponse) {
        mLastParent?.isChecked = false
        mLastSelectChild?.isChecked = false
        
        parent.isChecked = true
        child.isChecked = true
        notifyDataSetChanged()
    }
    
    /**
     * Clears the old parent and child flags and checks only the given parent.
     */
    fun selectParent(parent: OnlineCategoryResponse) {
        mLastParent?.isChecked = false
        mLastSelectChild?.isChecked = false
        
        parent.isChecked = true
        notifyDataSetChanged()
    }
    
    /**
     * Moves the child check within the current parent; the recorded parent keeps its flag.
     */
    fun selectChildOnly(child: OnlineCategoryResponse) {
        mLastSelectChild?.isChecked = false
        child.isChecked = true
        notifyDataSetChanged()
    }
    
    fun hasSelectedParent(): Boolean = mLastParent != null
    
    /**
     * A parent with leafNode 1 is itself the selection, so its id is returned. Otherwise the
     * recorded child's id is returned, or -2 when no child is recorded.
     */
    fun getSelectedCategoryId(): Long {
        if (mLastParent?.leafNode == 1) {
            return mLastParent!!.categoryId
        }
        return if (mLastSelectChild != null) mLastSelectChild!!.categoryId else -2L
    }
    
    fun getSelectedCategoryName(): String {
        if (mLastParent?.leafNode == 1) {
            return mLastParent!!.categoryName
        }
        return if (mLastSelectChild != null) mLastSelectChild!!.categoryName else ""
    }
    
    /**
     * For a leaf parent, returns its own id. Otherwise returns the recorded child's
     * fatherCategoryId; with no child recorded, returns the first group's categoryId, or noId when
     * there are no groups.
     */
    fun getSelectedFatherId(): Long? {
        if (mLastParent?.leafNode == 1) {
            return mLastParent!!.categoryId
        }
        return if (mLastSelectChild != null) {
            mLastSelectChild!!.fatherCategoryId
        } else {
            if (!CommonTools.isListEmpty(categories)) categories[0].categoryId else noId
        }
    }
    
    /**
     * Returns noId for a leaf parent or when no child is recorded.
     */
    fun getSelectedChildId(): Long? {
        if (mLastParent?.leafNode == 1) {
            return noId
        }
        return if (mLastSelectChild != null) mLastSelectChild!!.categoryId else noId
    }
    
    fun getLastSelectedParent(): OnlineCategoryResponse? = mLastParent
}
