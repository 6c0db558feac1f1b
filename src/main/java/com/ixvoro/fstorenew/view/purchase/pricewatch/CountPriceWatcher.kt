/*
 * Relays edits of a purchase item's count field (taken from a PlusOrLowerView) and of its
 * unit-price field to a Listener, passing each new text along with the text it replaced. The
 * enable methods attach one text watcher and detach the other, while plus/minus presses report
 * separately through bindCountListener. Each watcher caches the old text in beforeTextChanged and
 * resets that cache after reporting in onTextChanged, so a cached value serves only one edit.
 */
package com.ixvoro.fstorenew.view.purchase.pricewatch

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.ixvoro.fstorenew.util.CommonTools
import com.ixvoro.fstorenew.widget.PlusOrLowerView

class CountPriceWatcher(val countView:PlusOrLowerView,
                        val singlePriceEdit: EditText,private val totalPriceEdit: EditText){

    interface Listener{
        fun onValueChanged(value:String,oldValue:String);
        fun onPriceChanged(value:String,oldValue:String);
    }

    /**
     * 1 marks count mode and 2 marks price mode.
     */
    private var mode:Int = 0;

    var countEditText:EditText? = null
        private set;

    private var listener: Listener?=null
        private set;

    init {
        // Read once at construction, so the watchers and the button listener all work on this same
        // EditText.
        countEditText = countView.getCountEditText();
    }

    public fun setListener(listener: Listener){
        this.listener = listener;
    }


    public fun bindCountListener(){
        countView.setCountChangeListener(object : PlusOrLowerView.CountChangeListener {
            override fun onCountChanged() {
                if(!countView.hasFocus()){
                    countView.requestFocus();
                }
                // Button presses pass a fixed "1" as the old value, not the previous count.
                listener?.onValueChanged(countEditText!!.text.toString(),"1");
            }
        });
    }

    // Keeps the last positive count so the listener also gets the previous value
    private var countWatcher= object : TextWatcher{
        private var defaultText = "1";
        private var cachedText = defaultText;
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Only positive integers are cached. For example, clearing "5" reports ("", "5"), then
            // typing "7" reports ("7", "1"), because the empty text was not cached and the cache
            // had been reset.
            if(countEditText!!.text.toString().isNotEmpty() && (countEditText!!.text.toString().toIntOrNull() ?: 0) > 0){
                cachedText = countEditText!!.text.toString();
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            listener?.onValueChanged(countEditText!!.text.toString(),cachedText);
            cachedText = defaultText;
        }

    };

    // Keeps the last numeric price; the default marks that no valid previous price existed
    private var singlePriceWatcher= object : TextWatcher{
        private var defaultText = "INVLIAD";
        private var cachedText = defaultText;
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Any text that parseDouble accepts is cached, such as "2.5" or "-1", while "" or "."
            // keeps the default.
            if(isNumeric(singlePriceEdit!!.text.toString())){
                cachedText = singlePriceEdit!!.text.toString();
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The listener reads the field after limitDecimalInput has run with a limit of 5.
            CommonTools.limitDecimalInput(s,singlePriceEdit,5);
            listener?.onPriceChanged(singlePriceEdit!!.text.toString(),cachedText);
            cachedText = defaultText;
        }

    };

    public fun enableCountMode(){
        mode = 1;
        // Detaching the price watcher means that typing in the price field no longer reports.
        singlePriceEdit!!.removeTextChangedListener(singlePriceWatcher);
        countEditText!!.addTextChangedListener(countWatcher);

    }

    public fun enablePriceMode(){
        mode = 2;
        countEditText!!.removeTextChangedListener(countWatcher);
        singlePriceEdit!!.addTextChangedListener(singlePriceWatcher);

    }

    public fun removeCountWatcher(){
        countEditText!!.removeTextChangedListener(countWatcher);
    }

    public fun removePriceWatcher(){
        singlePriceEdit!!.removeTextChangedListener(singlePriceWatcher);
    }

    /**
     * Returns true for anything Double.parseDouble accepts, including "1e3" and "NaN".
     */
    fun isNumeric(str: String): Boolean {
        return try {
            java.lang.Double.parseDouble(str)
            true
        } catch (nfe: Exception) {
            false
        }

    }

}
