/*
 * Shows stock-take differences in TextViews, with a 盈 gain in colorE85D5DRed, a 亏 loss in
 * colo33924CGreen and "无差异" in colorSix6Gray. Both functions sit in the companion object and take
 * the count difference as a Long and the money difference as a Double. setDiffText writes one
 * combined line into a single view. setDiffNumberAndAmount fills two views and judges the sign of
 * the count and of the money separately.
 */
package com.ixvoro.fstorenew.view.pandian.helper

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.CommonTools

/**
 * 盘点差异文本样式工具类
 */
class DiffTextStyler {

    companion object {

   /**
    * Only the sign of percent picks the branch; diff is printed with its absolute value on the
    * loss side, so its own sign is never checked here.
    */
   fun setDiffText(
        percent: Long, diff: Double,
        textView: TextView,

        ) {
        val redColorSpan = ForegroundColorSpan(CommonTools.getColor2(R.color.colorE85D5DRed))
        val greenColorSpan = ForegroundColorSpan(CommonTools.getColor2(R.color.colo33924CGreen))

        when {
            percent > 0 -> {
                val number = "盈：+${percent}件"
                val price = " + ${CurrencyConstants.symbol}${CommonTools.formatMoneyTruncated(diff)}"
                val spannableString = SpannableStringBuilder(number + price)
                // The span runs from 0 to the full length, so the count and the money part are
                // both coloured. For percent 3 the count part is "盈：+3件", which is 5 characters.
                spannableString.setSpan(
                    redColorSpan,
                    0,
                    number.length + price.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                textView.text = spannableString
            }

            percent < 0 -> {
                // For percent -2 and diff -15.5 this builds "亏：-2件" plus " - ", the currency
                // symbol and CommonTools.formatMoneyTruncated(15.5).
                val number = "亏：-${Math.abs(percent)}件"
                val price = " - ${CurrencyConstants.symbol}${CommonTools.formatMoneyTruncated(Math.abs(diff))}"
                val spannableString = SpannableString(number + price)
                spannableString.setSpan(
                    greenColorSpan,
                    0,
                    number.length + price.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                textView.text = spannableString
            }



            else -> {
                textView.text = "无差异"
                textView.setTextColor(CommonTools.getColor2(R.color.colorSix6Gray))
            }
        }
    }


    fun setDiffNumberAndAmount(
        percent: Long,
        numberText: TextView,
        diff: Double,
        moneyText: TextView
    ) {
        // Zero counts as a gain here, so 0 shows "盈：+0件" in the gain colour; the money text is
        // judged by its own sign, so a gain in count can sit next to a loss in money.
        if (percent >= 0) {
            numberText.text = "盈：+${percent}件"
            numberText.setTextColor(CommonTools.getColor2(R.color.colorE85D5DRed))
        } else {
            numberText.text = "亏：-${Math.abs(percent)}件"
            numberText.setTextColor(CommonTools.getColor2(R.color.colo33924CGreen))
        }

        if (diff >= 0) {
            moneyText.text = "盈：+ ${CurrencyConstants.symbol}${CommonTools.formatMoneyTruncated(diff)}"
            moneyText.setTextColor(CommonTools.getColor2(R.color.colorE85D5DRed))
        } else {
            moneyText.text = "亏：- ${CurrencyConstants.symbol}${CommonTools.formatMoneyTruncated(Math.abs(diff))}"
            moneyText.setTextColor(CommonTools.getColor2(R.color.colo33924CGreen))
        }
    }

    }

}
