/*
 * Shows a date-range row followed by a list of suppliers, and drives a date picker of three
 * WheelViews found in linearLayout. The first entry of supplierList is used only as the date row's
 * storage: its start and end timestamps hold the chosen range, and -1 means unset. Every other
 * entry is a supplier row whose isCheck flag marks the single selection. selectMode decides what a
 * rebind does to the date row: -1 reloads both fields from the stored timestamps, 1 writes the
 * wheel values into the active field, and 0 only clears the highlight. Every edit of either field
 * re-runs the start-after-end and three-month checks.
 */
package com.ixvoro.fstorenew.view.purchase.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvoro.fstorenew.MPChart.TimeselectorActivity
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.R.id as ViewIds
import com.ixvoro.fstorenew.bean.response.SupplierListResponse
import com.ixvoro.fstorenew.util.TimeUtil
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.purchase.PurchaseListActivity
import com.contrarywind.view.WheelView
import java.util.Calendar
import java.util.Locale

/**
 * 供应商列表展示
 */
class SupplierDateRangeAdapter(private val context: Context, val linearLayout: LinearLayout) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set as a side effect of binding whichever supplier row has isCheck true, so it reflects only
     * the rows bound so far.
     */
    var selectedSupplier: SupplierListResponse.Supplier? = null
    /**
     * Holds a copy of the first entry's timestamps, taken each time the list is replaced by
     * updateSuppliers.
     */
    val emptySupplier=SupplierListResponse.Supplier(-1,-1)

    val startTimeKey = "startTime"
    val endTimeKey = "endTime"
    val nullKey="null"
    /**
     * Tells applyPickedDate which field receives the wheel values; while it equals nullKey,
     * neither field is written.
     */
    private var selectedKey = nullKey
    /**
     * Year wheel item n stands for year baseYear + n, both here and in DateParts.
     */
    private var baseYear = 2015
    val supplierList = mutableListOf<SupplierListResponse.Supplier>()
    /**
     * -1 reloads the date row from its timestamps, 1 applies the wheel values, and 0 only clears
     * the highlight; see onBindViewHolder.
     */
    private var selectMode = -1

    /**
     * applyPickedDate dereferences all three wheels with !!, so linearLayout must contain them
     * before any date field is tapped.
     */
    val  yearView: WheelView? = linearLayout.findViewById(ViewIds.yearLoopView)
    val  monthView: WheelView? = linearLayout.findViewById(ViewIds.monthLoopView)
    val  dayView: WheelView? = linearLayout.findViewById(ViewIds.dayLoopView)


    /**
     * The list must not be empty, because element 0 is read directly. After copying the initial
     * range into emptySupplier, it resets to mode -1 so that every row is rebound from the new
     * data.
     */
    fun updateSuppliers(list: List<SupplierListResponse.Supplier>) {
        supplierList.clear()
        supplierList.addAll(list)
        // 记录初始时间戳
        emptySupplier.startTimeStamp = supplierList[0].startTimeStamp
        emptySupplier.endTimeStamp = supplierList[0].endTimeStamp
        resetSelectMode()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_supplier_timeseletor, parent, false)
            TimeRangeViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_supplier_pop_window, parent, false)
            SupplierViewHolder(view)
        }
    }

    override fun getItemCount() :Int    =     supplierList.size

    /**
     * Only position 0 gets the date-range layout (type 1); every later position is a supplier row.
     */
    override fun getItemViewType(position: Int) =  if (position == 0) 1 else 2


    /**
     * The date row reacts to selectMode, whereas supplier rows always rebind from their entry.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SupplierDateRangeAdapter.TimeRangeViewHolder){
            when(selectMode){
                0-> holder.clearDates()
                1-> {
                    holder.applyPickedDate()
                }
                else -> {
                    holder.bind(supplierList[position])
                }
            }
        } else {
            (holder as SupplierDateRangeAdapter.SupplierViewHolder).bind(supplierList[position])
        }
    }

    /**
     * Builds the same "year-month-day" text that DateParts parses back. For example, year 2020,
     * month 3 and day 7 become 2020-03-07, assuming padTwoDigits pads to two digits.
     */
    private fun formatDate(year: Int, month: Int, day: Int): String {
        return StringBuffer()
            .append(year.toString()).append("-")
            .append(TimeselectorActivity.padTwoDigits(month)).append("-")
            .append(TimeselectorActivity.padTwoDigits(day))
            .toString()
    }

    inner class SupplierViewHolder(view: View): RecyclerView.ViewHolder(view) {

        /**
         * Reflects isCheck in the check mark. The click handler clears isCheck on every entry,
         * including entry 0, so only the tapped supplier stays checked; it then rebinds all rows
         * in mode -1.
         */
        fun bind( supplier: SupplierListResponse.Supplier) {
            if (supplier.isCheck){
                itemView.findViewById<TextView>(ViewIds.img_check).isSelected = true
                selectedSupplier = supplier
            }else{
                itemView.findViewById<TextView>(ViewIds.img_check).isSelected = false
            }
            itemView.findViewById<TextView>(ViewIds.tv_name).text = supplier.supplierName
            itemView.findViewById<LinearLayout>(ViewIds.llRoot).setOnClickListener(object :View.OnClickListener {
                override fun onClick(v: View?) {
                    for (i in 0..supplierList.size-1) {
                        supplierList[i].isCheck = false
                    }
                    supplier.isCheck = true
                    resetSelectMode()
                }
            })
        }
    }

    inner class TimeRangeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Both watchers fire on any text change, including the ones made by applyPickedDate, bind
         * and the delete button, so the warning always follows the current field text.
         */
        init {
            itemView.findViewById<TextView>(ViewIds.mTvStartDate).addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: android.text.Editable?) {
                    showRangeWarning()
                }
            })

            itemView.findViewById<TextView>(ViewIds.mTvEndDate).addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: android.text.Editable?) {
                    showRangeWarning()
                }
            })
        }


        fun clearDates() {
            itemView.findViewById<TextView>(ViewIds.mTvStartDate).isSelected=false
            itemView.findViewById<TextView>(ViewIds.mTvEndDate).isSelected=false
        }


        /**
         * When both timestamps are -1, the fields are emptied and the activity is given today's
         * zero-point timestamp. When only one is -1, the other field keeps whatever text the
         * recycled view already had.
         */
        fun bind( supplier: SupplierListResponse.Supplier) {
            if (supplier.startTimeStamp == -1L &&  supplier.endTimeStamp == -1L) {
                // 初始化两个日期为空
                // 设置初始时间戳为当天零点
                (context as PurchaseListActivity).setDateFromTimestamp(TimeUtil.getTodayZeroPointTimestamps())
                itemView.findViewById<TextView>(ViewIds.mTvStartDate).text=""
                itemView.findViewById<TextView>(ViewIds.mTvEndDate).text=""
            }else{
                if (supplier.startTimeStamp !=-1L){
                    val parsed =DateParts(supplier.startTimeStamp)
                    itemView.findViewById<TextView>(ViewIds.mTvStartDate).text=formatDate(parsed.year,parsed.month,parsed.day)
                }
                if ( supplier.endTimeStamp !=-1L){
                    val parsed =DateParts( supplier.endTimeStamp)
                    itemView.findViewById<TextView>(ViewIds.mTvEndDate).text=formatDate(parsed.year,parsed.month,parsed.day)
                }
            }

            itemView.findViewById<TextView>(ViewIds.mTvStartDate).isSelected=false
            itemView.findViewById<TextView>(ViewIds.mTvEndDate).isSelected=false
            // Rebinding drops any active field, so the wheels write nowhere until a field is
            // tapped again.
            selectedKey = nullKey

            // Tapping a field makes it the target, copies its current value into the wheels'
            // state, and shows the picker.
            itemView.findViewById<TextView>(ViewIds.mTvStartDate).setOnClickAction {
                onDateSelected(startTimeKey)
                linearLayout.visibility = View.VISIBLE
            }

            itemView.findViewById<TextView>(ViewIds.mTvEndDate).setOnClickAction {
                onDateSelected(endTimeKey)
                linearLayout.visibility = View.VISIBLE
            }

            // Clears both fields and hides the picker. It also sets both stored timestamps back to
            // -1, so a later rebind in mode -1 shows empty fields instead of the old range.
            itemView.findViewById<LinearLayout>(ViewIds.llDelete).setOnClickAction {
                itemView.findViewById<TextView>(ViewIds.mTvStartDate).text=""
                itemView.findViewById<TextView>(ViewIds.mTvStartDate).isSelected=false
                itemView.findViewById<TextView>(ViewIds.mTvEndDate).text=""
                itemView.findViewById<TextView>(ViewIds.mTvEndDate).isSelected=false
                (context as PurchaseListActivity).setDateFromTimestamp(TimeUtil.getTodayZeroPointTimestamps())
                linearLayout.visibility = View.GONE

                supplierList[0].startTimeStamp=-1
                supplierList[0].endTimeStamp=-1
                showRangeWarning()

            }

        }

        /**
         * The order-check runs first, so a reversed range shows only the order warning. The
         * three-month check runs only when the order is valid.
         */
        private fun showRangeWarning() {
            if (isStartAfterEnd()) {
                itemView.findViewById<TextView>(ViewIds.tvWarning).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.tvWarning).text = "开始时间不能大于结束时间"
            } else {
                itemView.findViewById<TextView>(ViewIds.tvWarning).visibility = View.INVISIBLE
                if (isRangeOverThreeMonths()) {
                    itemView.findViewById<TextView>(ViewIds.tvWarning).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvWarning).text = "所选时间范围不能大于3个月"
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvWarning).visibility = View.INVISIBLE
                }
            }



        }

        /**
         * A timestamp of -1 from either field counts as "not set", so no warning is shown until
         * both dates are present.
         */
        private fun isStartAfterEnd(): Boolean {
            val startDate = itemView.findViewById<TextView>(ViewIds.mTvStartDate).text.toString().trim()
            val parsedStartDate = DateParts(startDate)
            val start = parsedStartDate.timestamp
            val endDate = itemView.findViewById<TextView>(ViewIds.mTvEndDate).text.toString().trim()
            val parsedEndDate = DateParts(endDate)
            val end = parsedEndDate.timestamp
            return if (start == -1L || end == -1L) {
                false
            } else {
                end < start
            }
        }

        /**
         * A range counts as too long when the end falls after three months from start, minus one
         * day. For example, with a start on the 10th of a month, an end on the 9th three months
         * later passes, while an end on the 10th three months later shows the warning.
         */
        private fun isRangeOverThreeMonths(): Boolean {
            val startDate = itemView.findViewById<TextView>(ViewIds.mTvStartDate).text.toString().trim()
            val parsedStartDate = DateParts(startDate)
            var start = parsedStartDate.timestamp
            val endDate = itemView.findViewById<TextView>(ViewIds.mTvEndDate).text.toString().trim()
            val parsedEndDate = DateParts(endDate)
            var end = parsedEndDate.timestamp

            return if (start == -1L || end == -1L) {
                false
            } else {
                val calendar = Calendar.getInstance()
                // 保证 start 为较早的时间
                if (start >= end) {
                    val earlier = end
                    end = start
                    start = earlier
                }
                calendar.timeInMillis = start
                calendar.add(Calendar.MONTH, 3)

                // 86400000 is one day in milliseconds.
                calendar.time.time - 86400000L < end
            }

        }

        /**
         * Turns the wheel indices into a date, with the month and day indices being zero-based. It
         * writes the date to the active field's text and to the first entry's matching timestamp,
         * so the text and the stored range stay equal.
         */
        fun applyPickedDate() {
            val  yearOffset = yearView!!.currentItem
            val  monthIndex = monthView!!.currentItem
            val     dayIndex = dayView!!.currentItem

            val year = baseYear + yearOffset
            val month = monthIndex + 1
            val day = dayIndex + 1

            if (selectedKey == startTimeKey) {
                itemView.findViewById<TextView>(ViewIds.mTvStartDate).text=formatDate(year, month, day)
                supplierList[0].startTimeStamp=DateParts(formatDate(year, month, day)).timestamp
            } else if (selectedKey == endTimeKey) {
                itemView.findViewById<TextView>(ViewIds.mTvEndDate).text= formatDate(year, month, day)
                supplierList[0].endTimeStamp=DateParts(formatDate(year, month, day)).timestamp
            }
        }

        /**
         * Highlights only the chosen field. If that field already has a date, its timestamp is
         * passed to the activity before applyPickedDate writes the wheel values back into the
         * field.
         */
        private fun onDateSelected(key: String) {
            selectedKey = key
            var selectedDate = ""

            when (selectedKey) {
                startTimeKey -> {
                    selectedDate = itemView.findViewById<TextView>(ViewIds.mTvStartDate).text.toString().trim()
                    itemView.findViewById<TextView>(ViewIds.mTvStartDate).isSelected=true
                    itemView.findViewById<TextView>(ViewIds.mTvEndDate).isSelected=false
                }

                endTimeKey -> {
                    itemView.findViewById<TextView>(ViewIds.mTvStartDate).isSelected=false
                    itemView.findViewById<TextView>(ViewIds.mTvEndDate).isSelected=true
                    selectedDate = itemView.findViewById<TextView>(ViewIds.mTvEndDate).text.toString().trim()
                }

            }

            if (TextUtils.isEmpty(selectedDate)) {
                applyPickedDate()
            } else {
                val parsed =DateParts(selectedDate)
                (context as  PurchaseListActivity).setDateFromTimestamp(parsed.timestamp)
                applyPickedDate()
            }

        }

    }


    /**
     * Mode 1 makes the next rebind write the current wheel values into the active field.
     */
    fun  enterStartSelectMode() {
        selectMode = 1
        notifyDataSetChanged()
    }


    /**
     * Mode 0 only removes the field highlight on rebind and leaves the text as it is.
     */
    fun enterEndSelectMode() {
        selectMode = 0
        notifyDataSetChanged()

    }

    fun resetSelectMode() {
        selectMode = -1
        notifyDataSetChanged()
    }

    /**
     * Breaks a timestamp into a calendar year, a 1-based month and a day of month. The date-string
     * constructor first converts the string to milliseconds through
     * TimeselectorActivity.parseDayToMillis.
     */
    internal class DateParts {
        var year: Int = 0
            private set
        var month: Int = 0
            private set
        var day: Int = 0
            private set
        var timestamp: Long = 0
            private set

        private val startTimeKey = "startTime"
        private val endTimeKey = "endTime"
        private val nullKey = "null"

        private var baseYear = 2015

        private var monthIndex: Int = 0
        private var dayIndex: Int = 0
        private var yearOffset: Int = 0

        constructor(plainDate: String) {
            val millis = TimeselectorActivity.parseDayToMillis(plainDate)
            updateFromTimestamp(millis)
        }

        constructor(timestamp: Long) {
            updateFromTimestamp(timestamp)
        }

        /**
         * Calendar months run from 0, so monthIndex is stored as-is and month adds 1. The year
         * goes through the same baseYear offset that the year wheel uses, which leaves it equal to
         * the calendar year.
         */
        private fun updateFromTimestamp(timestamp: Long) {
            this.timestamp = timestamp
            val calendar = Calendar.getInstance(Locale.CHINA)
            calendar.timeInMillis = timestamp
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            yearOffset = year - baseYear
            monthIndex = month
            dayIndex = day - 1
            this.year = baseYear + yearOffset
            this.month = monthIndex + 1
            this.day = dayIndex + 1
        }
    }
}
