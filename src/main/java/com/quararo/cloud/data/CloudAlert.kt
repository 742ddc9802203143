/*
 * Holds one alert row and builds it from a loosely typed map, with the device name read from a
 * nested "device" map.
 */
package com.quararo.cloud.data

data class CloudAlert(
    val id: Long,
    val severity: String,
    val title: String,
    val message: String?,
    val deviceName: String?,
    val createdAt: String,
) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun fromMap(m: Map<String, Any?>): CloudAlert {
            // A missing or non-map "device" entry leaves deviceName null instead of failing. The
            // id accepts any Number, so 7.9 becomes 7, and a missing id becomes 0.
            val device = m["device"] as? Map<String, Any?>
            return CloudAlert(
                id = (m["id"] as? Number)?.toLong() ?: 0,
                severity = (m["severity"] as? String) ?: "warning",
                title = (m["title"] as? String) ?: "Alert",
                message = m["message"] as? String,
                deviceName = device?.get("name") as? String,
                createdAt = (m["created_at"] as? String) ?: "",
            )
        }
    }
}
