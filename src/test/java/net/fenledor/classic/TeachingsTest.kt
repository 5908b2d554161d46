/*
 * Checks the teaching catalog: series, dated collections, search, the page a teaching opens, and
 * the parsing and page-building functions on their own. Each UI test writes catalog.json to the
 * cache folder, starts the app and waits for Store.loaded, since the catalog is read off the main
 * thread. found() keeps only known titles, in screen order, so the assertions also check order.
 */
package net.fenledor.classic

import android.widget.EditText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TeachingsTest {
    // Store keeps the first catalog it reads for the whole sandbox, so every test here gives it
    // the same one.
    private fun startWithCatalog(): MainActivity {
        val ctx = RuntimeEnvironment.getApplication()
        // 2024-03-03 and 2024-03-10 fall on Sundays and 2024-03-07 on a Thursday; the 2999 item is
        // dated in the future and has no scripture.
        File(ctx.cacheDir, "catalog.json").writeText("""{"items": [
            {"id": "john-3", "date": "2024-03-03", "title": "Born Again", "speaker": "Dan Lee", "scripture": ["John 3"]},
            {"id": "john-4", "date": "2024-03-07", "title": "Living Water", "speaker": "Ann Park", "scripture": ["John 4"]},
            {"id": "john-6", "date": "2024-03-10", "title": "Bread of Life", "speaker": "Dan Lee", "scripture": ["John 6"]},
            {"id": "later", "date": "2999-01-06", "title": "Coming Soon", "speaker": "Dan Lee"}]}""")
        return start().also { waitUntil({ "the catalog was not read" }) { Store.loaded } }
    }

    private fun MainActivity.found() =
        texts().filter { it in listOf("Born Again", "Living Water", "Bread of Life", "Coming Soon", "Welcome", "Our Story") }

    private fun MainActivity.rows(row: String) = tap(row).let { found() }

    @Test fun aSeriesShowsItsTeachings() {
        val a = startWithCatalog()
        a.tap("Teachings")
        a.tap("All Series")
        // Listed oldest first, unlike the collections below, and Coming Soon is not listed.
        assertEquals(listOf("Born Again", "Living Water", "Bread of Life"), a.rows("John"))
        assertTrue("Verse by verse" in a.texts())
    }

    @Test fun aTeachingOpensItsPage() {
        val a = startWithCatalog()
        a.tap("Teachings")
        a.tap("Welcome")
        val load = shadowOf(a.web()).lastLoadDataWithBaseURL
        assertEquals(PAGE_BASE, load.baseUrl)
        assertTrue("<h1>Welcome</h1>" in load.data)
        assertTrue("src=\"https://media.church.example/library/welcome.mp3\"" in load.data)
    }

    @Test fun collectionsShowDatedTeachingsNewestFirst() {
        val a = startWithCatalog()
        // Newest first, and the future-dated Coming Soon is not listed.
        assertEquals(listOf("Bread of Life", "Living Water", "Born Again"), a.rows("Recent Teachings"))
        a.onBackPressed()
        a.tap("Teachings")
        // Sundays holds 03-10 and 03-03; Thursdays holds only 03-07.
        assertEquals(listOf("Bread of Life", "Born Again"), a.rows("Sundays"))
        a.onBackPressed()
        assertEquals(listOf("Living Water"), a.rows("Thursdays"))
    }

    @Test fun searchNeedsEveryWordAndAnEmptyQueryFindsNone() {
        val a = startWithCatalog()
        a.tap("Search")
        val field = a.all().filterIsInstance<EditText>().single()
        // Each word must match, in any case: born is in one title and LEE in Dan Lee, while Bread
        // of Life has Dan Lee but no born.
        field.setText("born LEE")
        assertEquals(listOf("Born Again"), a.found())
        field.setText("")
        assertEquals(emptyList<String>(), a.found())
    }

    @Test fun teachingFromReadsNullAndMissingFieldsAsAbsent() {
        // A null date and a missing subtitle read as empty text, a null speaker as null, and
        // missing scripture as an empty list; minutes 0 stays 0, and only missing minutes become
        // null.
        val t = Teaching.from(JSONObject("""{"id": "x", "date": null, "title": "T", "speaker": null, "minutes": 0}"""))
        assertEquals("", t.date)
        assertEquals("", t.subtitle)
        assertNull(t.speaker)
        assertEquals(emptyList<String>(), t.scripture)
        assertEquals(0, t.minutes)
        assertNull(Teaching.from(JSONObject("""{"id": "x"}""")).minutes)
    }

    @Test fun teachingPageChoosesAudioThenVimeoThenAudioThenANotice() {
        start()
        fun page(kind: String?, vimeo: String?, audio: String?) =
            teachingPage(Teaching("x", "", "T", "", null, null, emptyList(), null, kind, null, vimeo, audio))
        // The audio kind keeps the audio even with a Vimeo id, and video uses the Vimeo player.
        // With no kind, the audio file is served from the library path, and with no media the page
        // shows a notice.
        assertTrue("<audio" in page("audio", "42", "a.mp3"))
        assertFalse("player.vimeo.com" in page("audio", "42", "a.mp3"))
        assertTrue("player.vimeo.com/video/42" in page("video", "42", "a.mp3"))
        assertTrue("library/a.mp3" in page(null, null, "a.mp3"))
        assertTrue("isn't online yet" in page("audio", null, null))
    }
}
