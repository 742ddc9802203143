/*
 * Reads platform statistics, recent devices and recent alerts from Supabase tables through one
 * shared client. Each row is decoded as a string-keyed map and handed to the matching model's
 * fromMap. The client is built once, when the object is first used; the three reads share it and
 * need no call order.
 */
package com.quararo.cloud.data

import com.quararo.cloud.BuildConfig
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

object SupabaseRepo {

    private val client: SupabaseClient = createSupabaseClient(
        supabaseUrl = BuildConfig.SUPABASE_URL,
        supabaseKey = BuildConfig.SUPABASE_ANON_KEY
    ) {
        defaultSerializer = SupabaseSerializer
        install(Auth)
        install(Postgrest)
    }

    suspend fun getStats(): PlatformStats {
        val result = client.from("platform_stats")
            .select {
                // Select all columns
            }
        // Only the first row is used, and first() throws NoSuchElementException if platform_stats
        // returns no rows.
        return result.decodeList<Map<String, Any?>>().first().let {
            PlatformStats.fromMap(it)
        }
    }

    suspend fun getDevices(): List<Device> {
        val result = client.from("devices")
            .select(columns = Columns.raw("*, customer:customers(full_name)")) {
                order("created_at", Order.DESCENDING)
                // Newest first, so at most the 100 most recent devices come back.
                limit(100)
            }
        return result.decodeList<Map<String, Any?>>().map { Device.fromMap(it) }
    }

    suspend fun getAlerts(): List<CloudAlert> {
        val result = client.from("alerts")
            .select(columns = Columns.raw("*, device:devices(name)")) {
                order("created_at", Order.DESCENDING)
                // Caps the result at the 50 most recent alerts.
                limit(50)
            }
        return result.decodeList<Map<String, Any?>>().map { CloudAlert.fromMap(it) }
    }
}
