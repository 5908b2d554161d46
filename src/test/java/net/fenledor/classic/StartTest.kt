/*
 * Checks the first screen and its navigation: the tabs and their lists, a list row that opens a
 * nested list, and the back key stepping back to the tab and then finishing the activity. It also
 * checks LayoutRow.route() on its own. The last test shows that Layout.load takes a downloaded
 * layout.json over the packed one only while that file parses.
 */
package net.fenledor.classic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test fun startShowsTabsAndTheFirstTabsTiles() {
        val a = start()
        assertTrue(a.texts().containsAll(listOf("Home", "Teachings", "Bible", "Live", "Radio")))
        assertFalse("Sundays" in a.texts())
    }

    @Test fun aTabShowsItsList() {
        val a = start()
        a.tap("Teachings")
        assertTrue(a.texts().containsAll(listOf("Sundays", "All Series")))
        assertFalse("Live" in a.texts())
    }

    @Test fun aListRowOpensItsListAndBackReturns() {
        val a = start()
        a.tap("Teachings")
        a.tap("All Series")
        assertTrue(a.texts().containsAll(listOf("Series", "Getting Started", "John")))
        // The first back returns from the series list to the Teachings tab; only the second
        // finishes the activity.
        a.onBackPressed()
        assertTrue("Sundays" in a.texts())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun routeTakesTheFirstOpenerByPriority() {
        // By the cases below, the fourth Opens argument wins, then the first, second and third.
        // With all four null, the fifth picks Live, Radio, Web or Podcast; Web and Podcast need
        // the sixth as their URL, and Podcast also takes the row's art.jpg. With no URL, or an
        // unknown kind, route() gives null.
        fun route(o: Opens) = LayoutRow("T", "", "art.jpg", o).route()
        assertEquals(Route.Dynamic("recent", "T"), route(Opens("l", "s", "i", "recent", "live", null)))
        assertEquals(Route.ListR("l"), route(Opens("l", "s", "i", null, "live", null)))
        assertEquals(Route.Series("s"), route(Opens(null, "s", "i", null, "live", null)))
        assertEquals(Route.TeachingR("i"), route(Opens(null, null, "i", null, "live", null)))
        assertEquals(Route.Live, route(Opens(null, null, null, null, "live", null)))
        assertEquals(Route.Radio, route(Opens(null, null, null, null, "radio", null)))
        assertEquals(Route.Web("T", "u"), route(Opens(null, null, null, null, "web", "u")))
        assertEquals(Route.Podcast("T", "u", "art.jpg"), route(Opens(null, null, null, null, "rss", "u")))
        assertEquals(null, route(Opens(null, null, null, null, "web", null)))
        assertEquals(null, route(Opens(null, null, null, null, "other", "u")))
    }

    @Test fun aCorruptDownloadedLayoutFallsBackToThePackedOne() {
        val ctx = RuntimeEnvironment.getApplication()
        val disk = File(Layout.folder(ctx), "layout.json")
        disk.writeText("""{"tabs": [{"key": "x", "title": "Downloaded"}], "lists": {}, "series": {}}""")
        Layout.load(ctx, again = true)
        assertEquals(listOf("Downloaded"), Layout.tabs.map { it.title })
        // A cut-off file fails to parse, and the packed tabs come back.
        disk.writeText("{\"tabs\": [")
        Layout.load(ctx, again = true)
        assertEquals(listOf("Home", "Teachings", "Bible"), Layout.tabs.map { it.title })
        disk.delete()
    }
}
