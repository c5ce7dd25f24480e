/*
 * Reports whether a click came within 500 ms of the previous one; every call, rapid or not, resets
 * the timestamp.
 */
package app.telribex.support

object ClickGuard {
    private var lastClickTime = 0L

    val checker = RapidClickChecker()

    class RapidClickChecker {
        fun isRapidClick(): Boolean = System.currentTimeMillis().let { currentTime ->
            (currentTime - lastClickTime <= 500).also {
                lastClickTime = currentTime
            }
        }

    }
}
