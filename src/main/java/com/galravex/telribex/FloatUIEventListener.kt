package com.galravex.telribex

import android.util.Log
import com.sq.sdk.cloudgame.IFloatUIEventListener

/** Float menu events of the cloud SDK; logged. */
class FloatUIEventListener : IFloatUIEventListener {
    override fun onFloatMenuVisible(visible: Boolean) {
        Log.d("SDKTelriBex", "float menu visible=$visible")
    }
}
