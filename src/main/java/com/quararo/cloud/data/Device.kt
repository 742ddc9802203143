/*
 * Holds one device row with its latest CPU and memory readings and builds it from a loosely typed
 * map. Absent or wrongly typed entries become null or fixed defaults instead of throwing.
 */
package com.quararo.cloud.data

data class Device(
    val id: String,
    val name: String?,
    val serial: String,
    val deviceType: String,
    val status: String,
    val batteryPct: Float?,
    val customerName: String?,
    val hostname: String?,
    val ipAddress: String?,
    val cpuPercent: Float?,
    val memPercent: Float?,
) {
    /**
     * True only when status is exactly "online". fromMap's default "offline" and any other value,
     * such as "Online", count as offline.
     */
    val online: Boolean get() = status == "online"

    /** deviceType with its first letter upper-cased, so "windows" gives "Windows". */
    fun getOsLabel(): String = deviceType.replaceFirstChar { it.uppercase() }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun fromMap(m: Map<String, Any?>): Device {
            // The customer's full name sits in a nested "customer" map. Numeric fields accept any
            // Number, so an integer 42 becomes 42.0f. A missing serial becomes "", which
            // DeviceList shows as a blank title when both names are null.
            val customer = m["customer"] as? Map<String, Any?>
            return Device(
                id = (m["id"] as? String) ?: "",
                name = m["name"] as? String,
                serial = (m["serial"] as? String) ?: "",
                deviceType = (m["device_type"] as? String) ?: "unknown",
                status = (m["status"] as? String) ?: "offline",
                batteryPct = (m["battery_pct"] as? Number)?.toFloat(),
                customerName = customer?.get("full_name") as? String,
                hostname = m["hostname"] as? String,
                ipAddress = m["ip_address"] as? String,
                cpuPercent = (m["cpu_percent"] as? Number)?.toFloat(),
                memPercent = (m["mem_percent"] as? Number)?.toFloat(),
            )
        }
    }
}
