/*
 * A completion screen that the user can leave only through its two buttons, because the back press
 * is swallowed. Both buttons open TGTwoTabMainActivity with true as the second argument. The left
 * button also puts a "toDaiYanshou" entry in the bundle, while the right button sends an empty
 * bundle.
 */
package com.ixvoro.fstorenew.tuangou

import android.os.Bundle

import com.ixvoro.fstorenew.R
import com.ixvoro.fstorenew.util.setOnClickAction
import com.ixvoro.fstorenew.view.manager.ActivityManager
import com.ixvoro.fstorenew.view.manager.BaseActivity

import kotlinx.android.synthetic.main.activity_tg_menifest_complete.*

class TGMenifestCompleteActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tg_menifest_complete)
        tvLeft.setOnClickAction {
            val bundle = Bundle()
            // The value 0 is stored under the key; what the receiving screen does with this entry
            // is decided there.
            bundle.putInt("toDaiYanshou", 0)
            ActivityManager.getInstance().jumpToActivity(TGTwoTabMainActivity::class.java,
                true,
                bundle)
        }

        tvRight.setOnClickAction {
            val bundle = Bundle()
            ActivityManager.getInstance().jumpToActivity(TGTwoTabMainActivity::class.java, 
                    true, 
                    bundle)
        }
    }

    // super is not called, so the system back press has no effect here.
    override fun onBackPressed() {
        // 不允许返回
    }
}
