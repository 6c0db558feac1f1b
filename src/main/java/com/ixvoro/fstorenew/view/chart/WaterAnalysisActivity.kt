/*
 * Shows a ReportParentFragment for the water report. The fragment gets a "type" argument holding
 * the companion's type, which is the same class GoodsSaleAnalysisActivity shows with "goods".
 */
package com.ixvoro.fstorenew.view.chart

import android.os.Bundle
import android.support.v4.app.Fragment
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.view.manager.CommonActivity

class WaterAnalysisActivity : CommonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_analysis)
        //流水报表
        if (savedInstanceState == null) showFragment(ReportParentFragment())
    }

    private fun showFragment(fragment: Fragment) {
        // The arguments are attached before the transaction commits, so the fragment can read them
        // from its own onCreate onward.
        val bundle = Bundle()
        bundle.putString("type", type)
        fragment.setArguments(bundle)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragmentContainer, fragment)
        fragmentTransaction.commit()
    }

    companion object {

        fun getType(): String {
            return type
        }

        /**
         * Private and never reassigned here, so getType always returns "water".
         */
        private var type = "water"
    }
}
