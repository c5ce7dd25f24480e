/*
 * Builds maps that describe the device from Build values, the network type and two cached numbers.
 * initCPUUtil sets the CPU core count. The battery percent is kept current by a receiver that
 * initBatteryUtil registers and unRegisterBatteryUtil removes. Until those run, getDeviceInfoV2
 * reports battery -1 and cpu_cores 0.
 */
package com.galravex.lib.constant

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.util.EmulatorUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils

/**
 * The "device" field of statistics events and APM reports.
 */
object DeviceInfoConstant {
    private var batteryLevel = -1
    private var batteryReceiver: BroadcastReceiver? = null
    private var batteryContext: Context? = null
    private var cpuCores = 0

    /** The current network type name, "" before the SDK holds a context. */
    val NETWORK_TYPE: String
        get() = SDKContextHolder.getContext()?.let { GMNetworkUtils.getNetworkType(it) } ?: ""

    @JvmStatic
    fun getDeviceInfo(): Map<String, Any> = linkedMapOf(
        "brand" to Build.BRAND.orEmpty(),
        "model" to Build.MODEL.orEmpty(),
        "os" to "android",
        "os_ver" to Build.VERSION.RELEASE.orEmpty(),
        "sdk_int" to Build.VERSION.SDK_INT,
        "emulator" to if (EmulatorUtils.isEmulator()) 1 else 0
    )

    /** getDeviceInfo plus the network type, the battery level and the CPU cores. */
    @JvmStatic
    fun getDeviceInfoV2(context: Context?): Map<String, Any> {
        val info = getDeviceInfo().toMutableMap()
        info["net_type"] = context?.let { GMNetworkUtils.getNetworkType(it) } ?: ""
        info["battery"] = batteryLevel
        info["cpu_cores"] = cpuCores
        info["abi"] = Build.SUPPORTED_ABIS?.firstOrNull().orEmpty()
        return info
    }

    @JvmStatic
    fun initCPUUtil() {
        cpuCores = Runtime.getRuntime().availableProcessors()
    }

    @JvmStatic
    fun initBatteryUtil(context: Context?) {
        // A null context or an existing receiver makes this a no-op, so at most one receiver is
        // registered at a time.
        if (context == null || batteryReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // The level is scaled to a percent: level 45 of scale 50 gives 90. A missing level
                // (-1) or a zero scale keeps the last value.
                if (level >= 0 && scale > 0) batteryLevel = level * 100 / scale
            }
        }
        batteryReceiver = receiver
        // Kept so that unregistering uses the same context the receiver was registered with.
        batteryContext = context
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    @JvmStatic
    fun unRegisterBatteryUtil() {
        val receiver = batteryReceiver ?: return
        try {
            batteryContext?.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        batteryReceiver = null
        batteryContext = null
    }
}
