package net.fenledor.classic

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

object Layout {
    lateinit var tabs: List<LayoutTab>; private set
    lateinit var lists: Map<String, LayoutList>; private set
    lateinit var series: Map<String, LayoutSeries>; private set
    lateinit var itemArt: Map<String, String>; private set   // id8 -> Art/ filename (exact-match fallback)
    lateinit var extras: Map<String, Teaching>; private set  // extra items, by id
    private lateinit var squareByTitle: Map<String, String>  // series title -> square art
    private val io = Executors.newSingleThreadExecutor()

    fun folder(ctx: Context): File = File(ctx.filesDir, "classic").also { File(it, "Art").mkdirs() }

    private fun packed(ctx: Context): String =
        ctx.assets.open("layout.json").bufferedReader().use { it.readText() }

    fun load(ctx: Context, again: Boolean = false) {
        // tabs is assigned first in parse, so it marks that a load has already happened.
        if (::tabs.isInitialized && !again) return
        val disk = File(folder(ctx), "layout.json")
        if (disk.exists() && runCatching { parse(disk.readText()) }.isSuccess) return
        // Missing or corrupt download: fall back to the layout shipped in the APK.
        parse(packed(ctx))
    }

    /** Fetch the live layout.json + any referenced art that is missing, publish on the main thread. */
    fun refresh(ctx: Context, changed: () -> Unit) {
        // All calls share one background thread, so refreshes run one at a time.
        io.execute {
            val base = "https://assets.example/library/classic/"
            try {
                val conn = (URL("${base}layout.json").openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15_000; readTimeout = 30_000; useCaches = false
                }
                val remote = conn.inputStream.bufferedReader().use { it.readText() }
                val disk = File(folder(ctx), "layout.json")
                val local = if (disk.exists()) disk.readText() else packed(ctx)
                // With no downloaded file, the comparison is against the APK copy, so an unchanged
                // server layout does nothing.
                if (remote == local) return@execute
                val json = JSONObject(remote)
                // A missing "tabs" array throws, and the outer catch keeps the current layout.
                if (json.getJSONArray("tabs").length() == 0) return@execute // never blank the app
                // Pull missing art first — a failure here must not poison the layout file.
                val needed = HashSet<String>()
                val lists = json.getJSONObject("lists")
                for (name in lists.keys()) lists.getJSONObject(name).getJSONArray("rows").let { r ->
                    for (i in 0 until r.length()) r.getJSONObject(i).str("image")?.let { needed += it }
                }
                val ser = json.getJSONObject("series")
                for (sid in ser.keys()) ser.getJSONObject(sid).let { s ->
                    listOf("banner", "square", "wide").forEach { k -> s.str(k)?.let { needed += it } }
                }
                json.optJSONObject("item_art")?.let { items -> items.keys().forEach { needed += items.getString(it) } }
                val dir = File(folder(ctx), "Art")
                for (f in needed) {
                    // Skips art already present, and any name whose canonical path leaves Art/,
                    // such as one with "..", so nothing is written outside that folder.
                    if (Art.exists(f) || !inside(dir, File(dir, f))) continue
                    runCatching {
                        // Uri.encode escapes the name, including any slashes, into one URL
                        // segment.
                        val c = (URL("${base}art/" + Uri.encode(f))
                            .openConnection() as HttpURLConnection).apply { connectTimeout = 15_000; readTimeout = 30_000 }
                        val bytes = c.inputStream.use { it.readBytes() }
                        // Writing to .part and then renaming means a cut-off download never sits
                        // under the real name. Each file's failure is swallowed here, so one
                        // missing image cannot stop the layout update.
                        File(dir, "$f.part").writeBytes(bytes); File(dir, "$f.part").renameTo(File(dir, f))
                    }
                }
                // The layout is written only after the art pass, and through .part plus rename, so
                // a half-written layout.json never replaces the good one.
                File(folder(ctx), "layout.json.part").writeText(remote)
                File(folder(ctx), "layout.json.part").renameTo(disk)
                // Re-parsing on the main thread swaps the maps there, where callers read them.
                Handler(Looper.getMainLooper()).post { load(ctx, again = true); Store.layoutChanged(); changed() }
            } catch (_: Throwable) { /* offline etc. — keep what we have */ }
        }
    }

    private fun inside(dir: File, f: File): Boolean = runCatching {
        // The trailing separator stops a sibling like "ArtX" from matching the "Art" prefix. If
        // the path cannot be resolved, the answer is false.
        f.canonicalPath.startsWith(dir.canonicalPath + File.separator)
    }.getOrDefault(false)

    private fun parse(text: String) {
        val json = JSONObject(text)
        tabs = json.getJSONArray("tabs").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.map { t ->
            LayoutTab(t.getString("key"), t.getString("title"), t.optString("icon"), t.str("list"), t.str("plan"))
        }
        val jsonLists = json.getJSONObject("lists")
        lists = jsonLists.keys().asSequence().associateWith { key ->
            val l = jsonLists.getJSONObject(key)
            val rows = l.getJSONArray("rows").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.map { r ->
                val o = r.getJSONObject("open")
                LayoutRow(r.optString("title"), r.str("subtitle") ?: "", r.str("image"),
                    Opens(o.str("list"), o.str("series"), o.str("item"), o.str("dynamic"), o.str("action"), o.str("url")))
            }
            LayoutList(l.optString("title"), l.optString("style"), rows)
        }
        val jsonSeries = json.getJSONObject("series")
        series = jsonSeries.keys().asSequence().associateWith { key ->
            val s = jsonSeries.getJSONObject(key)
            LayoutSeries(s.str("title"), s.str("subtitle"), s.str("banner"), s.str("square"), s.str("wide"),
                s.optJSONArray("items").strings())
        }
        itemArt = json.optJSONObject("item_art")?.let { o -> o.keys().asSequence().associateWith { o.getString(it) } } ?: emptyMap()
        // Extra items with the same id collapse, and the later one wins.
        extras = json.optJSONArray("extra_items")?.let { a -> (0 until a.length()).map { i -> Teaching.from(a.getJSONObject(i)) }.associateBy { it.id } } ?: emptyMap()
        // Item art is resolved by exact match to the item, else its series' square, else by its series title.
        // The first series with a given title wins.
        squareByTitle = series.values.mapNotNull { s -> val t = s.title; val sq = s.square; if (t != null && sq != null) t to sq else null }
            .distinctBy { it.first }
            .toMap()
    }

    /** Old-build art fallback: item art -> square of the series by id -> square by series title. */
    fun oldThumb(id8: String, seriesTitle: String? = null, seriesID: String? = null): String? =
        itemArt[id8] ?: (seriesID?.let { series[it]?.square }) ?: if (seriesTitle != null) squareByTitle[seriesTitle] else null
}
