/*
 * Shows a ReportParentFragment set up for goods. Before adding the fragment to the shared layout,
 * showFragment passes the companion's type value under the "type" argument key.
 */
package com.ixvoro.fstorenew.view.chart

import android.os.Bundle
import android.support.v4.app.Fragment
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.view.manager.CommonActivity

class GoodsSaleAnalysisActivity : CommonActivity() {
    companion object {
        fun getType(): String {
            return type
        }

        /**
         * Private, so outside code can only read it, through getType, and nothing in this class
         * reassigns it.
         */
        private var type = "goods"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_analysis)
        //商品分析
        if (savedInstanceState == null) showFragment(ReportParentFragment())

    }

    private fun showFragment(fragment: Fragment) {
        val bundle = Bundle()
        bundle.putString("type", type)
        fragment.setArguments(bundle)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragmentContainer, fragment)
        fragmentTransaction.commit()
    }

}
