package com.quararo.cloud

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun close() = Screen.close()

    @Test
    fun startsOnOverviewWithZerosBeforeData() {
        val texts = Screen.texts(Screen.launch())
        assertEquals(listOf("0", "Customers", "0", "Devices", "0", "Online now", "0", "Open alerts"), texts.take(8))
        assertTrue(texts.containsAll(listOf("Cloud Console", "Overview", "Devices", "Alerts")))
    }
}
