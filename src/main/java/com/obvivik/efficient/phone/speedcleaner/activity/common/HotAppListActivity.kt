package com.obvivik.efficient.phone.speedcleaner.activity.common

import android.app.ActivityManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.info.CpuItemAdapter
import com.lavcdcpfpf.sleepmelody.base.BaseActivity
import com.obvivik.efficient.phone.speedcleaner.R
import com.obvivik.efficient.phone.speedcleaner.model.CpuItemSub

/**
 * The shared app list of the battery saver and the CPU cooler: the scanned apps in a 3-column
 * grid, all selected at first; the action stops the chosen apps' background processes and hands
 * them to the next screen.
 */
abstract class HotAppListActivity : BaseActivity(), View.OnClickListener {
    private lateinit var adapter: CpuItemAdapter

    protected abstract val packages: List<String>

    protected abstract val actionText: String

    /** Opens the next screen for the chosen apps. */
    protected abstract fun openNext(chosen: List<String>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_app_list)
        findViewById<TextView>(R.id.actionBtn).text = actionText
        val selectAll = findViewById<View>(R.id.selectAll)
        selectAll.isSelected = true
        adapter = CpuItemAdapter(packages.map { CpuItemSub(it, true) })
        adapter.setListener(object : CpuItemAdapter.SelectionListener {
            override fun onSelectionChanged(allSelected: Boolean) {
                selectAll.isSelected = allSelected
            }
        })
        val list = findViewById<RecyclerView>(R.id.appList)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.selectAll -> {
                v.isSelected = !v.isSelected
                adapter.selectAll(v.isSelected)
            }
            R.id.actionBtn -> {
                val chosen = adapter.getSelectedPkgs()
                val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                chosen.forEach { am.killBackgroundProcesses(it) }
                openNext(chosen)
                finish()
            }
        }
    }
}
