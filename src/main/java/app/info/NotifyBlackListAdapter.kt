/*
 * Lists packages with a switch per row and keeps in selectedPkgs the ones blacklisted for
 * notifications; a switch shown as selected means the package is not blacklisted. The blacklist
 * starts from SleepMelodyPrefs, filtered to the listed packages. It changes on row taps and
 * selectAll, and is read back through getBlackList and isBlacklisted. After a tap the
 * SwitchListener hears true only when nothing is blacklisted.
 */
package app.info

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.DisplayUtils
import com.qb.ad.sdk.R
import com.branevan.sleepmelody.app.SleepMelodyPrefs
import com.branevan.sleepmelody.app.VApp
import common.utils.utilcode.util.AppUtils

class NotifyBlackListAdapter(
    private val items: List<String>
) : RecyclerView.Adapter<NotifyBlackListAdapter.AppItemHolder>(), View.OnClickListener {

    private var listener: SwitchListener? = null

    // Packages currently on the blacklist
    private val selectedPkgs: ArrayList<String> = ArrayList()

    /**
     * Keeps only stored entries that appear in items, in items order, so packages not shown never
     * enter this list.
     */
    init {
        // Initialize blacklist from preferences
        val black = SleepMelodyPrefs.getNotificationBlack()
        val temp = ArrayList<String>()
        for (pkg in items) {
            if (black.contains(pkg)) {
                temp.add(pkg)
            }
        }
        selectedPkgs.addAll(temp)
    }

    interface SwitchListener {
        fun onSelectionChanged(allSelected: Boolean)
    }

    /**
     * allSelected means every switch is on, which here is the same as an empty blacklist.
     */
    private fun updateListener() {
        val l = listener
        if (selectedPkgs.isEmpty()) {
            l?.onSelectionChanged(true)
        } else {
            l?.onSelectionChanged(false)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Returns selectedPkgs itself, not a copy, so later taps change what the caller holds.
     */
    fun getBlackList(): List<String> = selectedPkgs

    override fun onClick(v: View) {
        val pkg = v.tag as String
        if (isBlacklisted(pkg)) {
            selectedPkgs.remove(pkg)
        } else {
            selectedPkgs.add(pkg)
        }
        // Only the tapped row is rebound, and indexOf finds the first row with that package.
        notifyItemChanged(items.indexOf(pkg))
        updateListener()
    }

    override fun onBindViewHolder(holder: AppItemHolder, position: Int) {
        val pkg = items[position]

        // Icon
        val icon = AppUtils.getAppIcon(pkg)
        IconLoader.show(holder.iconView, icon)

        // Name
        holder.nameView.text = AppUtils.getAppName(pkg)

        // Switch
        holder.switchView.isSelected = !isBlacklisted(pkg)

        holder.rootView.tag = pkg
        holder.rootView.setOnClickListener(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppItemHolder {
        val ctx = VApp.getInstance()!!
        val itemView = View.inflate(ctx, R.layout.item_notify_black_list, null)
        val h = DisplayUtils.dpToPx(ctx, 44f)
        itemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            h
        )
        return AppItemHolder(itemView)
    }

    fun isBlacklisted(pkg: String): Boolean = selectedPkgs.contains(pkg)

    fun setListener(listener: SwitchListener) {
        this.listener = listener
    }

    /**
     * selectAll true means every switch on, so it empties the blacklist, while false blacklists
     * every item; the listener is not notified here.
     */
    fun selectAll(selectAll: Boolean) {
        selectedPkgs.clear()
        if (!selectAll) {
            // blacklist every item
            selectedPkgs.addAll(items)
        }
        notifyDataSetChanged()
    }

    class AppItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view.findViewById(R.id.subRoot)
        val iconView: ImageView = view.findViewById(R.id.appIconIv)
        val nameView: TextView = view.findViewById(R.id.appNameTv)
        val switchView: View = view.findViewById(R.id.appSwitchView)
    }
}
