package com.quararo.cloud.data

import com.fasterxml.jackson.databind.ObjectMapper
import kotlin.reflect.KType

/**
 * Reads JSON into the plain maps, lists, strings and numbers that the fromMap functions read, as
 * kotlinx.serialization finds no serializer for Map<String, Any?>.
 */
object SupabaseSerializer : io.github.jan.supabase.SupabaseSerializer {
    private val mapper = ObjectMapper()

    override fun <T : Any> encode(type: KType, value: T): String = mapper.writeValueAsString(value)

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> decode(type: KType, value: String): T = mapper.readValue(value, Any::class.java) as T
}
