/*
 * Shows the log entries held in SDKLoginManager.logList as a vertical scrolling list, with a back
 * button that closes the screen. onCreate inflates the layout before looking up the views, and
 * both views are resolved by resource name through ProxyUtils.
 */
package com.galravex.login.view

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lib.ui.adapter.LogListAdapter
import app.lib.ui.helper.ViewClickHelper
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager

class LogOutPutActivity : BaseActivity() {

    private lateinit var rvLogLook: RecyclerView
    private lateinit var ivBack: ImageView

    private var mAdapter: LogListAdapter? = null

    fun initview() {
        rvLogLook = findViewById(ProxyUtils.getControl(this,"rv_log_look"));
        ivBack = findViewById(ProxyUtils.getControl(this,"iv_back"));
        // The adapter is given SDKLoginManager.logList when the screen is created.
        mAdapter = LogListAdapter(rvLogLook.context,SDKLoginManager.logList)
        rvLogLook.layoutManager =
            LinearLayoutManager(rvLogLook.context, RecyclerView.VERTICAL, false)
        rvLogLook.adapter = mAdapter;
    }

    fun initListener() {
        ViewClickHelper.setThrottledClickListener(
            ivBack
        ) {
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_log_out_put"))
        // This must come after setContentView, because findViewById searches the layout inflated
        // there. Otherwise the lateinit views would not be assigned.
        initview()
        setWindowBg()
        initListener()
    }
}
