/*
 * Runs MainActivity under Robolectric against SupabaseStub's REST server and checks what its
 * screen shows. Each test writes rows into the stub's database with SQL, launches the activity
 * through Screen and compares the semantics texts in screen order. The database belongs to a
 * singleton object and outlives each test, so every test begins by emptying the tables.
 * Screen.awaitRound treats three answered requests as one round of data, and the tests move the
 * Robolectric clock to trigger the 30-second refresh.
 */
package com.quararo.cloud

import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SupabaseStub

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun start() {
        SupabaseStub.start()
        // Alerts are deleted first and customers last, the reverse of how the helpers link rows
        // through device_id and customer_id.
        listOf("alerts", "devices", "customers").forEach { SupabaseStub.sql("delete from $it") }
    }

    @After
    fun close() {
        Screen.close()
        SupabaseStub.stop()
    }

    private fun customer(name: String) = UUID.randomUUID().also {
        SupabaseStub.sql("insert into customers (id, full_name) values (?, ?)", it, name)
    }

    /**
     * The day sets both the serial and created_at, so a higher day is newer: day 3 gives serial S3
     * and a created_at on the third of the month. It must be 1 to 9, because it is pasted after a
     * "0".
     */
    private fun device(name: String?, day: Int, customer: UUID? = null, type: String? = null, status: String = "online",
        host: String? = null, ip: String? = null, cpu: Number? = null, mem: Number? = null) = UUID.randomUUID().also {
        SupabaseStub.sql("insert into devices (id, customer_id, name, serial, device_type, status, hostname, ip_address, " +
            "cpu_percent, mem_percent, created_at) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            it, customer, name, "S$day", type, status, host, ip, cpu, mem, "2026-01-0$day 10:00:00+00")
    }

    private fun alert(device: UUID?, severity: String, message: String?, day: Int, resolved: Boolean = false) =
        SupabaseStub.sql("insert into alerts (device_id, severity, title, message, resolved, created_at) values (?, ?, ?, ?, ?, ?)",
            device, severity, "t", message, resolved, "2026-01-0$day 10:00:00+00")

    @Test
    fun startsOnOverviewWithZerosBeforeData() {
        // With the server stopped every request fails, so launch must not wait for a round that
        // never completes.
        SupabaseStub.stop()
        val texts = Screen.texts(Screen.launch(await = false))
        // The first eight texts are the four count cards, each value above its label.
        assertEquals(listOf("0", "Customers", "0", "Devices", "0", "Online now", "0", "Open alerts"), texts.take(8))
        assertTrue(texts.containsAll(listOf("Cloud Console", "Overview", "Devices", "Alerts")))
    }

    @Test
    fun overviewShowsTheViewsCounts() {
        val ann = customer("Ann")
        customer("Bob")
        val a = device("A", 1, ann)
        device("B", 2, ann, status = "offline")
        device("C", 3)
        alert(a, "crisis", "down", 1)
        alert(a, "warning", "hot", 2, resolved = true)
        // Three devices, two of them online (B is offline), and one open alert, because the
        // warning is resolved.
        assertEquals(listOf("2", "Customers", "3", "Devices", "2", "Online now", "1", "Open alerts"),
            Screen.texts(Screen.launch()).take(8))
    }

    @Test
    fun devicesListNewestFirst() {
        device("Till", 1, customer("Ann"), "windows", host = "till-1", ip = "10.0.0.1", cpu = 80.5, mem = 40)
        device("Kiosk", 2, type = "linux", ip = "10.0.0.2", cpu = 12, mem = 33.9)
        device(null, 3, status = "offline")
        val activity = Screen.launch()
        Screen.tap(activity, "Devices")
        // Newest first: S3 has no name, type, host or address, so it shows its serial, "Unknown ·
        // ?" and 0%. Ann's device shows the customer name instead of Till and the hostname ahead
        // of the IP, and fractions are cut, not rounded (80.5 gives 80, 33.9 gives 33).
        assertEquals(listOf("S3", "Unknown · ?", "CPU 0%", "MEM 0%", "Kiosk", "Linux · 10.0.0.2", "CPU 12%", "MEM 33%",
            "Ann", "Windows · till-1", "CPU 80%", "MEM 40%"), Screen.texts(activity).take(12))
    }

    @Test
    fun alertsShowSeverityDeviceAndMessageWithABadgeWhileACrisisExists() {
        alert(device("Kiosk", 1), "warning", "hot", 1)
        alert(null, "crisis", null, 2)
        val activity = Screen.launch()
        Screen.tap(activity, "Alerts")
        val texts = Screen.texts(activity)
        // The newer crisis alert has no device and no message, so both show as empty.
        assertEquals(listOf("[CRISIS] ", "", "[WARNING] Kiosk", "hot"), texts.take(4))
        assertTrue("!" in texts)
        SupabaseStub.sql("delete from alerts where severity = ?", "crisis")
        // Once the crisis row is gone, the next round (at most 30 seconds away) removes the badge.
        Screen.awaitRound(SupabaseStub.served.get(), Duration.ofSeconds(30))
        assertFalse("!" in Screen.texts(activity))
    }

    @Test
    fun refreshesEvery30SecondsAndKeepsTheScreenWhileTheBackendIsDown() {
        customer("Ann")
        val activity = Screen.launch()
        customer("Bob")
        val served = SupabaseStub.served.get()
        Screen.advance(Duration.ofSeconds(29))
        // No refresh request is sent before the full 30 seconds have passed.
        assertEquals(served, SupabaseStub.served.get())
        Screen.awaitRound(served, Duration.ofSeconds(1))
        assertEquals("2", Screen.texts(activity)[0])

        SupabaseStub.stop()
        customer("Cid")
        Screen.advance(Duration.ofSeconds(30))
        // The failed round leaves the last count on screen instead of resetting it.
        assertEquals("2", Screen.texts(activity)[0])
        SupabaseStub.start()
        Screen.awaitRound(SupabaseStub.served.get(), Duration.ofSeconds(30))
        assertEquals("3", Screen.texts(activity)[0])
    }
}
