/*
 * Persists an integer check state in a private preferences file and reads 0 when it was never set;
 * writes use apply, so they finish asynchronously.
 */
package app.telribex.support

import android.content.Context
import android.content.SharedPreferences

internal object CheckStateStore {
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)

    fun getCheckState(context: Context): Int =
        getPreferences(context).getInt("xqhy_check_state", 0)

    fun setCheckState(context: Context, state: Int) =
        getPreferences(context).edit().putInt("xqhy_check_state", state).apply()
}
