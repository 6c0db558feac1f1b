/*
 * Shows a GoodAnalysisFragment in the shared activity_business_analysis layout. It is added once
 * in onCreate, and on recreation the fragment manager restores it instead.
 */
package com.ixvoro.fstorenew.view.chart

import android.os.Bundle
import android.support.v4.app.Fragment
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.view.manager.CommonActivity

class GoodsAnalysisActivity : CommonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_analysis)
        //商品分析
        if (savedInstanceState == null) showFragment(GoodAnalysisFragment())
    }

    /**
     * Adds rather than replaces, so each call puts one more fragment into fragmentContainer.
     */
    private fun showFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragmentContainer, fragment)
        fragmentTransaction.commit()
    }

}
