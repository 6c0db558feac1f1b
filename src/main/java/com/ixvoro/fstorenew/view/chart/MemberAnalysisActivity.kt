/*
 * Shows one MemberAnalysisFragment inside R.id.fragmentContainer of the shared
 * activity_business_analysis layout, adding it from onCreate.
 */
package com.ixvoro.fstorenew.view.chart

import android.os.Bundle
import android.support.v4.app.Fragment
import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.view.manager.CommonActivity

class MemberAnalysisActivity : CommonActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_analysis)
        // On recreation the fragment manager restores the existing fragment, so adding here would
        // stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(MemberAnalysisFragment())
        }
    }

    private fun showFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragmentContainer, fragment)
        fragmentTransaction.commit()
    }

}
