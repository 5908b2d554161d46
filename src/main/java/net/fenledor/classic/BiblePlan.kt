/*
 * Parses the reading plan once and maps a calendar day to one BibleChapter per chapter; load must
 * run before chapters, because reading the lateinit lists earlier throws.
 */
package net.fenledor.classic

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

// One-year Bible reading plan from assets/bible_plan.json, indexed by day of year;
// leap years use the 'leap' list.
object BiblePlan {
    private data class Passage(val label: String, val book: String, val chapters: List<Int>)

    private lateinit var main: List<List<Passage>>
    private lateinit var leap: List<List<Passage>>

    fun load(ctx: Context) {
        /**
         * Later calls return here, so the asset is read and parsed only once.
         */
        if (::main.isInitialized) return
        val s = ctx.assets.open("bible_plan.json").bufferedReader().use { it.readText() }
        val j = JSONObject(s)
        main = j.getJSONArray("main").days()
        leap = j.getJSONArray("leap").days()
    }

    private fun JSONArray.days() = List(length()) { d ->
        val ps = getJSONArray(d)
        List(ps.length()) { i ->
            val p = ps.getJSONObject(i)
            val cs = p.getJSONArray("chapters")
            Passage(p.getString("label"), p.getString("book"),
                List(cs.length()) { cs.getInt(it) })
        }
    }

    // Today's readings as one entry per chapter.
    fun chapters(day: Calendar): List<BibleChapter> {
        val y = day.get(Calendar.YEAR)
        val isLeap = (y % 4 == 0 && y % 100 != 0) || (y % 400 == 0)
        // DAY_OF_YEAR starts at 1, so January 1 reads index 0; a day past the end of the list
        // yields no readings.
        val n = day.get(Calendar.DAY_OF_YEAR) - 1
        val plan = if (isLeap) leap else main
        if (n >= plan.size) return emptyList()
        // A single-chapter label containing a colon is kept whole; otherwise its last word is
        // replaced by the chapter, so label "Genesis 1-3" with chapters 1, 2, 3 gives "Genesis 1",
        // "Genesis 2", "Genesis 3".
        return plan[n].flatMap { p ->
            p.chapters.map { c ->
                BibleChapter(
                    name = if (p.chapters.size == 1 && ":" in p.label) p.label
                           else "${p.label.split(" ").dropLast(1).joinToString(" ")} $c",
                    book = p.book, chapter = c)
            }
        }
    }
}
