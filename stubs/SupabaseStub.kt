// Stand-in for the Supabase REST API, for the tests and the start only. On the port of the
// supabase.url setting it answers GET /rest/v1/<table>?select=…&order=<column>.<asc|desc>&limit=<n>
// from an in-memory H2 database in PostgreSQL mode that holds supabase/schema.sql.
package stubs

import com.fasterxml.jackson.databind.ObjectMapper
import com.quararo.cloud.BuildConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.sql.DriverManager
import java.sql.ResultSet
import java.util.concurrent.atomic.AtomicInteger

object SupabaseStub {
    private class Refused(val status: Int, message: String) : Exception(message)

    private val db = DriverManager.getConnection("jdbc:h2:mem:;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE")
    private var server: HttpServer? = null
    private val json = ObjectMapper()

    /** How many requests have been answered. */
    val served = AtomicInteger()

    init {
        sql("runscript from ?", "supabase/schema.sql")
    }

    fun start() {
        server = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", URI(BuildConfig.SUPABASE_URL).port), 0)
            .apply { createContext("/rest/v1/") { ex -> ex.use { answer(it) } }; start() }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun sql(text: String, vararg args: Any?) = db.prepareStatement(text).use { st ->
        args.forEachIndexed { i, a -> st.setObject(i + 1, a) }
        st.execute()
    }

    /**
     * Every HTTP method is answered as a read and no apikey header is required, whereas Supabase's
     * REST API writes rows on POST and rejects requests that lack the key.
     */
    private fun answer(ex: HttpExchange) {
        // Only select, order and limit are read. Other parameters such as status=eq.online are
        // ignored here, whereas PostgREST applies them as row filters.
        val query = ex.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val (status, body) = try {
            200 to rows(ex.requestURI.path.removePrefix("/rest/v1/"), query)
        } catch (e: Exception) {
            (if (e is Refused) e.status else 400) to mapOf("message" to e.message)
        }
        val bytes = json.writeValueAsBytes(body)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
        served.incrementAndGet()
    }

    private fun rows(table: String, query: Map<String, String>): List<Map<String, Any?>> {
        var sql = "select * from \"$table\""
        query["order"]?.split(".")?.let { (column, dir) ->
            if (dir != "asc" && dir != "desc") throw Refused(400, "bad order")
            sql += " order by \"${columns(table, listOf(column))[0]}\" $dir"
        }
        val limit = query["limit"]?.let { it.toIntOrNull() ?: throw Refused(400, "bad limit") }
        val picks = select(query["select"] ?: "*").map { item ->
            val embed = Regex("(\\w+):(\\w+)\\((.*)\\)").matchEntire(item)?.groupValues
            if (embed == null) columns(table, listOf(item)).let { c -> { row: Map<String, Any?> -> row.filterKeys { it in c } } }
            else embedded(table, embed[1], embed[2], select(embed[3]))
        }
        return query(sql + if (limit != null) " limit ?" else "", limit).map { row -> picks.fold(mapOf()) { out, pick -> out + pick(row) } }
    }

    /** alias:other(columns): the row of other that this row's foreign key names, or null. */
    private fun embedded(table: String, alias: String, other: String, wanted: List<String>): (Map<String, Any?>) -> Map<String, Any?> {
        val (_, fk, pk) = db.metaData.getImportedKeys(null, "public", table).all { listOf(it.getString(3), it.getString(8), it.getString(4)) }
            .firstOrNull { it[0] == other } ?: throw Refused(400, "no relationship between $table and $other")
        val picked = columns(other, wanted)
        return { row ->
            mapOf(alias to row[fk]?.let { query("select * from \"$other\" where \"$pk\" = ?", it).firstOrNull()?.filterKeys { c -> c in picked } })
        }
    }

    /** The [wanted] columns of [table], all for "*"; an unknown table or column is refused. */
    private fun columns(table: String, wanted: List<String>): List<String> {
        if (db.metaData.getTables(null, "public", "%", null).all { it.getString(3) }.none { it == table }) {
            throw Refused(404, "relation $table does not exist")
        }
        val all = db.createStatement().use { st ->
            st.executeQuery("select * from \"$table\" limit 0").metaData.let { md -> (1..md.columnCount).map { md.getColumnLabel(it) } }
        }
        return wanted.flatMap { if (it == "*") all else listOf(it.takeIf { it in all } ?: throw Refused(400, "column $table.$it does not exist")) }
    }

    /** Rows with uuids and timestamps as strings, numbers and booleans as they are. */
    private fun query(sql: String, arg: Any?) = db.prepareStatement(sql).use { st ->
        arg?.let { st.setObject(1, it) }
        st.executeQuery().all { rs ->
            (1..rs.metaData.columnCount).associate { i ->
                rs.metaData.getColumnLabel(i) to rs.getObject(i)?.let { if (it is Number || it is Boolean) it else it.toString() }
            }
        }
    }

    private fun <T> ResultSet.all(read: (ResultSet) -> T) = use { generateSequence { if (next()) read(this) else null }.toList() }

    /** Splits a select list at the commas outside parentheses. */
    private fun select(list: String): List<String> {
        var depth = 0
        val items = mutableListOf("")
        for (ch in list.filterNot { it.isWhitespace() }) {
            if (ch == '(') depth++ else if (ch == ')') depth--
            if (ch == ',' && depth == 0) items += "" else items[items.lastIndex] += ch
        }
        return items
    }
}
