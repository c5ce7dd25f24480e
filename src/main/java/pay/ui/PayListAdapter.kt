/*
 * Shows the available pay methods in a RecyclerView list and reports taps on a method's icon to
 * OnPayClickListener. The caller sets data and listener. Each row is one PayListBean, bound by its
 * pay_way into one of three groups that differ only in icon and in which private helpers they
 * call. A row whose folding is 1 starts collapsed, with a more link that expands its detail group
 * in place. Icon taps forward the bind-time position and pay_way to the listener.
 */
package pay.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.bean.PayListBean

class PayListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows to show; null counts as no rows. Assigning it does not notify the RecyclerView, so a
     * change appears only after a notify call.
     */
    var data: ArrayList<PayListBean>? = null

    /**
     * Receives icon taps; while it is null, taps are dropped.
     */
    var listener: OnPayClickListener? = null

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = data ?: return
        if (data.isEmpty())
            return

        val item = data[position]
        // pay_way selects the icon and helpers; a value other than 1, 5, 22, 2, 6, 24 or 12 binds
        // nothing.
        when (item.pay_way) {
            // 支付宝
            1, 5, 22 -> {
                if (holder is PayViewHolder) {
                    // folding 1 shows a collapsed row: INVISIBLE keeps the group's layout space
                    // while hidden, and tapping more makes it VISIBLE. Any other value shows the
                    // row expanded, with more gone.
                    if (item.folding == 1) {
                        holder.group.visibility = View.INVISIBLE
                        holder.more.visibility = View.VISIBLE
                    } else {
                        holder.group.visibility = View.VISIBLE
                        holder.more.visibility = View.GONE
                    }
                    holder.icon.setImageResource(ProxyUtils.getDrawable(context, "xqhy_icon_ali"))
                    holder.name.text = item.main_title
                    // An empty sub_title hides the title view so it takes no space; the text is
                    // set either way.
                    if (item.sub_title.isEmpty()) {
                        holder.title.visibility = View.GONE
                    } else {
                        holder.title.visibility = View.VISIBLE
                    }
                    holder.title.text = item.sub_title
                    //显示详情
                    holder.more.setOnClickListener { showGroupOnClick(holder, it) }
                    //点击支付
                    holder.icon.setOnClickListener { onPayClickOther(position, item) }
                }
            }
            // 微信
            2, 6, 24 ->{
                if (holder is PayViewHolder) {
                    if (item.folding == 1) {
                        holder.group.visibility = View.INVISIBLE
                        holder.more.visibility = View.VISIBLE
                    } else {
                        holder.group.visibility = View.VISIBLE
                        holder.more.visibility = View.GONE
                    }
                    holder.icon.setImageResource(ProxyUtils.getDrawable(context, "xqhy_icon_wxchat"))
                    holder.name.text = item.main_title
                    if (item.sub_title.isEmpty()) {
                        holder.title.visibility = View.GONE
                    } else {
                        holder.title.visibility = View.VISIBLE
                    }
                    holder.title.text = item.sub_title
                    //显示详情
                    holder.more.setOnClickListener { showGroupOnPress(holder, it) }
                    //点击支付
                    holder.icon.setOnClickListener { onPayClickAlt(position, item) }
                }
            }
            // Pay way 12 uses the hb_logo icon and otherwise binds like the other groups, apart
            // from the helpers it calls.
            12 ->{
                if (holder is PayViewHolder) {
                    if (item.folding == 1) {
                        holder.group.visibility = View.INVISIBLE
                        holder.more.visibility = View.VISIBLE
                    } else {
                        holder.group.visibility = View.VISIBLE
                        holder.more.visibility = View.GONE
                    }
                    holder.icon.setImageResource(ProxyUtils.getDrawable(context, "hb_logo"))
                    holder.name.text = item.main_title
                    if (item.sub_title.isEmpty()) {
                        holder.title.visibility = View.GONE
                    } else {
                        holder.title.visibility = View.VISIBLE
                    }
                    holder.title.text = item.sub_title
                    //显示详情
                    holder.more.setOnClickListener { showGroupOnTap(holder, it) }
                    //点击支付
                    holder.icon.setOnClickListener { onPayClick(position, item) }
                }
            }
        }
    }

    /**
     * viewType is ignored: every row uses one layout, so the holder checks in onBindViewHolder
     * always match holders made here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
                .from(context)
                .inflate(ProxyUtils.getLayout(context, "game_sdk_pay_list_item"), parent, false)
        return PayViewHolder(view)
    }

    /**
     * Inner so it can use the adapter's context for the by-name id lookups of its views.
     */
    inner class PayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(ProxyUtils.getControl(context, "img_pay_icon"))
        val name: TextView = itemView.findViewById(ProxyUtils.getControl(context, "tv_pay_name"))
        val title: TextView = itemView.findViewById(ProxyUtils.getControl(context, "tv_pay_title"))
        val more: TextView = itemView.findViewById(ProxyUtils.getControl(context, "tv_pay_more"))
        /**
         * ConstraintLayout Group that shows or hides the detail views it references with one
         * visibility change.
         */
        val group: Group = itemView.findViewById(ProxyUtils.getControl(context, "game_group"))
    }

    /**
     * Receives the row position and its pay_way; a tap on a row's icon is the only caller.
     */
    interface OnPayClickListener {
        fun onClick(position: Int, payWay: Int)
    }

    //详情展开
    private fun showGroupOnClick(holder: RecyclerView.ViewHolder, @Suppress("UNUSED_PARAMETER") v: View) {
        if (holder is PayViewHolder) {
            holder.group.visibility = View.VISIBLE
            holder.more.visibility = View.GONE
        }
    }
    private fun showGroupOnTap(holder: RecyclerView.ViewHolder, @Suppress("UNUSED_PARAMETER") v: View) {
        if (holder is PayViewHolder) {
            holder.group.visibility = View.VISIBLE
            holder.more.visibility = View.GONE
        }
    }
    private fun showGroupOnPress(holder: RecyclerView.ViewHolder, @Suppress("UNUSED_PARAMETER") v: View) {
        if (holder is PayViewHolder) {
            holder.group.visibility = View.VISIBLE
            holder.more.visibility = View.GONE
        }
    }

    //点击支付
    private fun onPayClick(position: Int, bean: PayListBean) {
        listener?.onClick(position, bean.pay_way)
    }
    private fun onPayClickAlt(position: Int, bean: PayListBean) {
        listener?.onClick(position, bean.pay_way)
    }
    private fun onPayClickOther(position: Int, bean: PayListBean) {
        listener?.onClick(position, bean.pay_way)
    }
}
