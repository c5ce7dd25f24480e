/*
 * Shows each string of logs as one TextView row built in code; it has a single view type and
 * recycles rows by rebinding their text.
 */
package app.lib.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One text row per log line of the log viewer.
 */
class LogListAdapter(private val context: Context, private val logs: List<String>) :
    RecyclerView.Adapter<LogListAdapter.Holder>() {

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val textView = TextView(context)
        textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        /**
         * setPadding takes pixels, so the padding does not scale with screen density.
         */
        textView.setPadding(16, 8, 16, 8)
        textView.textSize = 12f
        return Holder(textView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = logs[position]
    }

    /**
     * Read on every call, so the count follows the current size of the list passed in.
     */
    override fun getItemCount(): Int = logs.size
}
