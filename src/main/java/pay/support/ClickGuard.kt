/*
 * Wraps a view's click handler so that taps within 500 ms of the last accepted tap, on any view
 * using it, are dropped.
 */
package pay.support

import android.view.View

private var lastClickTime: Long = 0

/**
 * 按钮快速点击
 */
fun View.setDebouncedClickListener(block: () -> Unit) {
    setOnClickListener { invokeIfNotRapid(block, it) }
}

/**
 * 防快速点击处理。
 * @param block 执行点击后执行的操作
 */
private fun invokeIfNotRapid(block: () -> Unit, view: View) {
    // Only accepted taps move the window: after an accepted tap at 1000 ms, a tap at 1400 ms is
    // ignored and one at 1501 ms runs.
    if (System.currentTimeMillis() - lastClickTime > 500) {
        lastClickTime = System.currentTimeMillis()
        block()
    }
}
