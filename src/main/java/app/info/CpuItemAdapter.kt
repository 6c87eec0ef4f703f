/*
 * Shows CpuItemSub entries as a three-column grid of square cells with app icon, name and a
 * switch, and lets taps toggle each entry's isSelected flag in place. A tap reaches onClick
 * through the root view, whose tag holds the bound position. toggleItem then flips the item, tells
 * the SelectionListener whether all items are selected and rebinds every row, while selectAll and
 * getSelectedPkgs work on the same flags.
 */
package app.info

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.DisplayUtils
import com.obvivik.efficient.phone.speedcleaner.model.CpuItemSub
import com.qb.ad.sdk.R
import com.branevan.sleepmelody.app.VApp
import common.utils.utilcode.util.AppUtils

class CpuItemAdapter(
    private val infos: List<CpuItemSub>
) : RecyclerView.Adapter<CpuItemAdapter.CpuItemHolder>(), View.OnClickListener {

    private var listener: SelectionListener? = null

    interface SelectionListener {
        fun onSelectionChanged(allSelected: Boolean)
    }

    /**
     * Reports true only when no item is unselected, which also holds for an empty list; does
     * nothing if no listener is set.
     */
    private fun notifyListenerAllSelected() {
        val l = listener ?: return
        val unselected = infos.filter { !it.isSelected }
        l.onSelectionChanged(unselected.isEmpty())
    }

    override fun getItemCount(): Int = infos.size

    fun getSelectedPkgs(): List<String> =
        infos.filter { it.isSelected }.map { it.pkg }

    override fun onClick(v: View) {
        if (v.id == R.id.subRoot) {
            toggleItem(v)
        }
    }

    override fun onBindViewHolder(holder: CpuItemHolder, position: Int) {
        // Replaces the layout params set in onCreateViewHolder with ones that add margins for this
        // position's column.
        applyItemLayout(holder, position)

        val info = infos[position]
        val pkg = info.pkg

        // Icon
        holder.iconView.setImageDrawable(AppUtils.getAppIcon(pkg))
        // Name
        holder.nameView.text = AppUtils.getAppName(pkg)
        // Switch state
        holder.switchView.isSelected = info.isSelected

        // The tag is rewritten on every bind because a recycled view can be bound to a new
        // position, and toggleItem reads it to find the item.
        holder.rootView.tag = position
        holder.rootView.setOnClickListener(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CpuItemHolder {
        val ctx = VApp.getInstance()!!
        val itemView = View.inflate(ctx, R.layout.item_battery_list, null)

        val width = ScreenMetrics.getScreenWidth(VApp.getInstance()!!)
        // The cell side is the screen width minus 28dp, split in three; for example 1080 px with
        // 84 px for 28dp gives (1080 - 84) / 3 = 332.
        val side = (width - DisplayUtils.dpToPx(ctx, 28f)) / 3

        itemView.layoutParams = RelativeLayout.LayoutParams(side, side)
        return CpuItemHolder(itemView)
    }

    private fun toggleItem(v: View) {
        val index = (v.tag as Int)
        // Flips the flag on the shared CpuItemSub object, so whoever holds the list sees the
        // change.
        infos[index].isSelected = !infos[index].isSelected
        notifyListenerAllSelected()
        notifyDataSetChanged()
    }

    // Square cells in three columns; the first two columns also get a right margin
    private fun applyItemLayout(holder: CpuItemHolder, position: Int) {
        val width = ScreenMetrics.getScreenWidth(VApp.getInstance()!!)
        val side = (width - DisplayUtils.dpToPx(VApp.getInstance()!!, 28f)) / 3
        val lp = RelativeLayout.LayoutParams(side, side)
        // Columns follow position % 3: positions 0, 1, 3 and 4 get a 1dp right margin, while 2, 5
        // and so on, in the last column, get only the 1dp bottom margin.
        when (position % 3) {
            0, 1 -> {
                lp.rightMargin = DisplayUtils.dpToPx(VApp.getInstance()!!, 1f)
                lp.bottomMargin = DisplayUtils.dpToPx(VApp.getInstance()!!, 1f)
            }
            else -> lp.bottomMargin = DisplayUtils.dpToPx(VApp.getInstance()!!, 1f)
        }
        holder.itemView.layoutParams = lp
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    fun selectAll(selected: Boolean) {
        // Sets every item's flag but does not call the listener.
        for (item in infos) item.isSelected = selected
        notifyDataSetChanged()
    }

    class CpuItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view.findViewById(R.id.subRoot)
        val iconView: ImageView = view.findViewById(R.id.icon)
        val nameView: TextView = view.findViewById(R.id.name)
        val switchView: View = view.findViewById(R.id.subSwitch)
    }
}
