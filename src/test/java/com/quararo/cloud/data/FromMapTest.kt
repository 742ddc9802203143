/*
 * Checks how the fromMap functions turn the plain maps that SupabaseSerializer produces into
 * Device, CloudAlert and PlatformStats. Values that are missing or of the wrong type fall back to
 * defaults instead of failing, and number types are converted.
 */
package com.quararo.cloud.data

import org.junit.Assert.assertEquals
import org.junit.Test

class FromMapTest {
    @Test
    fun deviceDefaultsMissingOrWronglyTypedFieldsAndConvertsNumbers() {
        // Wrongly typed values count as missing: status 1 becomes "offline", serial 2 becomes "",
        // the string "80" gives no CPU value, and a customer that is not a map gives no name.
        assertEquals(Device("", null, "", "unknown", "offline", null, null, null, null, null, null),
            Device.fromMap(mapOf("status" to 1, "serial" to 2, "cpu_percent" to "80", "customer" to "Ann")))
        val d = Device.fromMap(mapOf("id" to "d1", "device_type" to "windows", "status" to "online", "battery_pct" to 85,
            "cpu_percent" to 80.5, "mem_percent" to 40L, "customer" to mapOf("full_name" to "Ann")))
        // Integer, Double and Long values all come back as Float, and the customer name is read
        // from the nested map.
        assertEquals(listOf(85f, 80.5f, 40f, "Ann", true, "Windows"),
            listOf(d.batteryPct, d.cpuPercent, d.memPercent, d.customerName, d.online, d.getOsLabel()))
        // The status comparison is case-sensitive, so "Online" does not count as online.
        assertEquals(listOf(false, "Unknown"), Device.fromMap(mapOf("status" to "Online")).let { listOf(it.online, it.getOsLabel()) })
    }

    @Test
    fun alertDefaultsMissingOrWronglyTypedFieldsAndReadsTheDeviceName() {
        // A string id "7" gives 0, a numeric severity gives "warning", and a device given as a
        // string instead of a map gives no name.
        assertEquals(CloudAlert(0, "warning", "Alert", null, null, ""),
            CloudAlert.fromMap(mapOf("id" to "7", "severity" to 3, "device" to "Kiosk")))
        assertEquals(CloudAlert(7, "crisis", "Down", "gone", "Kiosk", "2026-01-01"),
            CloudAlert.fromMap(mapOf("id" to 7, "severity" to "crisis", "title" to "Down", "message" to "gone",
                "device" to mapOf("name" to "Kiosk"), "created_at" to "2026-01-01")))
    }

    @Test
    fun statsDefaultMissingCountsToZeroAndTruncateFractions() {
        // 12.9 is cut to 12, the string "5" and the missing online count both give 0, and 3L gives
        // 3.
        assertEquals(PlatformStats(12, 0, 0, 3),
            PlatformStats.fromMap(mapOf("total_customers" to 12.9, "total_devices" to "5", "open_alerts" to 3L)))
    }
}
