/*
 * Holds the four platform totals shown on the overview tiles and builds them from a loosely typed
 * map.
 */
package com.quararo.cloud.data

data class PlatformStats(
    val totalCustomers: Int,
    val totalDevices: Int,
    val onlineDevices: Int,
    val openAlerts: Int,
) {
    companion object {
        /**
         * toInt truncates any Number, so 12.7 gives 12. Absent or non-numeric keys give 0.
         */
        fun fromMap(m: Map<String, Any?>): PlatformStats = PlatformStats(
            totalCustomers = (m["total_customers"] as? Number)?.toInt() ?: 0,
            totalDevices = (m["total_devices"] as? Number)?.toInt() ?: 0,
            onlineDevices = (m["online_devices"] as? Number)?.toInt() ?: 0,
            openAlerts = (m["open_alerts"] as? Number)?.toInt() ?: 0,
        )
    }
}
