/*
 * Shows a dialog for choosing a business start or end time, built from a 24-hour TimePicker whose
 * minute column only offers quarter hours. The creating code passes the type and initial time
 * through newInstance, and onCreate reads them back from the arguments. After the view exists,
 * initPickers relabels the picker's inner NumberPickers and bindListeners keeps hour and minute up
 * to date as the user scrolls. Confirming sends an "HH:mm" string to the TimerListener and closes
 * the dialog.
 */
package com.ixvoro.fstorenew.view.shop

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.setOnClickAction
import kotlinx.android.synthetic.main.dialog_business_timer.*

class BusinessTimerDialog : DialogFragment() {
    // Any value other than 0 gets the end-time title in initPickers.
    private var timerType = 0 //0开始 1结束
    private var hour = 0
    // After a picker change this holds real minutes (0, 15, 30 or 45), not the option index.
    private var minute = 0
    private var startHour = 0
    private var startMinute = 0

    private val tag = "BusinessTimerDialog.kt"

    private var timerListener: TimerListener? = null

    private val minuteOptions = arrayOf("00分","15分", "30分", "45分")

    companion object Factory{
        // Values go into the arguments bundle so they survive fragment recreation; the keys must
        // match those read in onCreate, and startMinute is stored under "startMin".
        fun newInstance(type: Int, hour: Int, minute: Int, startHour: Int=0,startMinute: Int = 0) : BusinessTimerDialog{
            val dialog = BusinessTimerDialog()
            val bundle = Bundle()
            bundle.putInt("type",type)
            bundle.putInt("hour",hour)
            bundle.putInt("minute",minute)
            bundle.putInt("startHour",startHour)
            bundle.putInt("startMin",startMinute)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, every field keeps its default of 0.
        arguments?.let{
            timerType = it.getInt("type",0)
            hour = it.getInt("hour",0)
            minute = it.getInt("minute",0)
            startHour = it.getInt("startHour",0)
            startMinute = it.getInt("startMin",0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_business_timer,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The synthetic view lookups need the inflated layout, so this runs after onCreateView.
        initPickers()
        bindListeners()
    }

    private fun initPickers() {
        if(timerType == 0){
            tv_pick_name.text = "营业开始时间"
        }else{
            tv_pick_name.text = "营业结束时间"
        }

        // Keeps the inner text fields from taking focus, so values change only by scrolling.
        timePicker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        timePicker.setIs24HourView(true)

        // The hour column is the first picker found and the minute column the last.
        val numberPickerList = findNumberPickers(timePicker)
        val hourPicker = numberPickerList[0]
        val values = Array(24){""}
        for(i in values.indices){
            if(i < 10){
                values[i] = "0${i}时"
            }else{
                values[i] = "${i}时"
            }
        }
        hourPicker.minValue = 0
        hourPicker.maxValue = values.size - 1
        hourPicker.displayedValues = values
        hourPicker.value = hour
        setDividerColor(hourPicker)

        // minute picker only offers quarter hours
        val minPicker = numberPickerList[numberPickerList.size - 1]
        // The range shrinks to 0..3 before the four labels are set, because NumberPicker rejects
        // displayed values shorter than its range.
        minPicker.maxValue = minuteOptions.size - 1
        minPicker.minValue = 0
        minPicker.displayedValues = minuteOptions
        // Turns minutes into an option index, for example 30 gives 2, and 20 gives 1 (the 15
        // option).
        minPicker.value = minute / 15
        setDividerColor(minPicker)
    }

    private fun bindListeners(){
        // The minute reported here is the option index, so index 3 is stored as 45.
        timePicker.setOnTimeChangedListener { _, hour, minute ->
            Log.i(tag,"$hour::$minute")
            this@BusinessTimerDialog.hour = hour
            this@BusinessTimerDialog.minute = minute*15
        }

        tv_sure.setOnClickAction {
            // With no listener set, tapping confirm does nothing and the dialog stays open.
            timerListener?.let {
                // Pads single digits, so hour 9 and minute 45 give "09:45".
                val hours = if(hour < 10){
                    "0$hour"
                }else{
                    "$hour"
                }
                val minutes = if(minute == 0) "00" else "$minute"
                it.onTimeSelected("$hours:$minutes")
                dismiss()
            }
        }

        tv_cancel.setOnClickAction {
            dismiss()
        }
    }

    // Searches depth-first and returns the pickers of the first nested LinearLayout that has any,
    // without looking at later siblings.
    private fun findNumberPickers(viewGroup: ViewGroup?): ArrayList<NumberPicker>{
        val list = ArrayList<NumberPicker>()
        viewGroup?.run {
            for(i in 0..childCount){
                val child = getChildAt(i)
                if(child is NumberPicker){
                    list.add(child)
                }else if(child is LinearLayout){
                    val result = findNumberPickers(child)
                    if(result.size > 0){
                        return result
                    }
                }
            }
        }
        return list
    }

    // tints the picker's selection divider through reflection
    private fun setDividerColor(numberPicker: NumberPicker) {
        val pickerFields = NumberPicker::class.java.declaredFields
        for (field in pickerFields) {
            // Goes through the private field of NumberPicker; if no field has this name, nothing
            // changes, and a failure to set it is only printed.
            if (field.name == "mSelectionDivider") {
                field.isAccessible = true
                try {
                    field.set(numberPicker, ColorDrawable(resources.getColor(R.color.color275Blue)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun setTimerListener(timerListener: TimerListener){
        this.timerListener = timerListener
    }

    interface TimerListener{
        fun onTimeSelected(time: String)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
