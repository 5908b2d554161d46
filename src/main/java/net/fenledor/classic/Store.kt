/*
 * Keeps an in-memory catalog of teachings keyed by id, seeded from the bundled layout extras, then
 * filled from a cached JSON file and a network fetch. Both of those run on one background thread.
 * Parsed results are posted back to the main looper, where items, loaded and failed are updated
 * and every registered listener is called. The collection and search queries only filter whatever
 * items currently holds.
 */
package net.fenledor.classic

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.LinkedHashMap
import java.util.concurrent.Executors

/** Catalog store: instant from cache, silent background refresh. */
object Store {
    var items: Map<String, Teaching> = emptyMap()
        private set
    var loaded = false
        private set
    var failed = false          // fetch failed + nothing cached
        private set

    private val listeners = mutableListOf<() -> Unit>()   // repaint on change
    private val main = Handler(Looper.getMainLooper())
    private val io = Executors.newSingleThreadExecutor()
    private var lastLoad = 0L
    private var loading = false

    var seriesOf: Map<String, String> = emptyMap()          // teaching id -> series id
        get() {
            // The map is rebuilt lazily, and it is rebuilt again on every read while the result
            // stays empty, for example when the layout defines no series.
            if (field.isEmpty()) field = seriesMap()
            return field
        }
        private set

    private fun seriesMap(): Map<String, String> {
        val m = LinkedHashMap<String, String>()                 // insertion = first wins
        // If a teaching id is listed in several series, the first series in Layout.series
        // iteration order keeps it.
        for ((id, s) in Layout.series) s.items.forEach { m.getOrPut(it) { id } }
        return m
    }

    /** Rebuilds the series index and merges bundled teachings after a layout change. */
    fun layoutChanged() {
        seriesOf = seriesMap()
        val m = HashMap(items)
        // A bundled teaching is added only when its id is absent, so a fetched teaching with the
        // same id wins.
        Layout.extras.forEach { (id, t) -> if (!m.containsKey(id)) m[id] = t }
        items = m
    }

    fun listen(f: () -> Unit) { listeners.add(f) }
    fun unlisten(f: () -> Unit) { listeners.remove(f) }

    fun load(ctx: Context, force: Boolean = false) {
        if (items.isEmpty()) items = Layout.extras            // local teachings even offline
        // The loading flag is cleared only inside the main-thread post below, so calls made while
        // a fetch is in flight return here.
        if (loading) return
        // 600_000 ms is ten minutes. lastLoad is set only after a successful fetch, so after a
        // failure the next call tries again at once.
        if (!force && System.currentTimeMillis() - lastLoad < 600_000) return
        loading = true
        val cache = File(ctx.cacheDir, "catalog.json")
        io.execute {
            // cached catalog for instant display (only first time)
            if (!loaded && cache.exists()) {
                runCatching { parse(cache.readText()) }.getOrNull()?.let {
                    main.post { set(it, fromCache = true) } }
            }
            // fresh catalog
            val fresh = runCatching {
                val conn = URL("https://library-cdn.example/library/catalog.json").openConnection() as HttpURLConnection
                conn.connectTimeout = 15000; conn.readTimeout = 30000
                conn.inputStream.bufferedReader().use { it.readText() }.also { cache.writeText(it) }
            }.getOrNull()
            val teachings = fresh?.let { runCatching { parse(it) }.getOrNull() }
            main.post {
                loading = false
                if (teachings != null) { set(teachings, fromCache = false); lastLoad = System.currentTimeMillis() }
                else { failed = !loaded; listeners.toList().forEach { it() } }  // signal offline/failure
            }
        }
    }

    private fun parse(s: String): Map<String, Teaching> {
        val a = JSONObject(s).getJSONArray("items")
        val m = HashMap<String, Teaching>(a.length() * 2)
        // When the feed repeats an id, the first entry in the array is kept.
        for (i in 0 until a.length()) { val t = Teaching.from(a.getJSONObject(i)); if (!m.containsKey(t.id)) m[t.id] = t }
        Layout.extras.forEach { (id, t) -> if (!m.containsKey(id)) m[id] = t }   // merge bundled teachings
        return m
    }

    private fun set(m: Map<String, Teaching>, fromCache: Boolean) {
        items = m; loaded = true; failed = false
        // Listeners are called on a copy of the list, so a listener may call unlisten during the
        // callback.
        listeners.toList().forEach { it() }
    }

    /** Collections: dated teachings up to today (by day-string compare). */
    fun recent(which: String): List<Teaching> {
        val today = Teaching.dayFormat().format(Date())
        var list = items.values.filter { it.date.isNotEmpty() && it.date <= today && it.id !in Layout.extras }   // dated, not bundled
        list = when (which) {
            "sunday" -> list.filter { it.isSunday }
            "thursday" -> list.filter { !it.isSunday }
            else -> list
        }
        // "recent" returns up to 150 items. Every other value, "sunday" and "thursday" included,
        // returns at most 40.
        return list.sortedByDescending { it.date }   // newest first
            .take(if (which == "recent") 150 else 40)
    }

    /** Search: every space-word must appear somewhere. Newest first. */
    fun search(q: String): List<Teaching> {
        // Matching is by substring, so the query "gra john" keeps only teachings whose combined
        // text contains both "gra" (as in "grace") and "john". A blank query returns nothing.
        val words = q.lowercase().split(" ").filter { it.isNotEmpty() }
        if (words.isEmpty()) return emptyList()
        return items.values.filter { t ->
            val hay = listOf(t.title, t.subtitle, t.speaker ?: "", t.series ?: "", t.scripture.joinToString(" "))
                .joinToString(" ").lowercase()
            words.all { hay.contains(it) }
        }.sortedByDescending { it.date }   // newest first
    }
}
