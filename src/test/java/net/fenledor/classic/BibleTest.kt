/*
 * Checks the Bible reader through the app's screens and through MainActivity.onPlayerTap called
 * directly, and checks BiblePlan's mapping from a date to its chapters. The first test takes
 * today's chapter from BiblePlan and follows the bible.com URL the WebView loads as the version
 * changes. It then starts a second activity to see the chosen version come back. The second test
 * hands onPlayerTap Ref holders for the chapter list and index, so it can read the index each call
 * leaves behind.
 */
package net.fenledor.classic

import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar
import java.util.GregorianCalendar
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class BibleTest {
    @Test fun theReaderLoadsTodaysChapterAndKeepsTheChosenVersion() {
        val a = start()
        a.tap("Bible")
        // single() makes this test fail on any day whose plan holds more or fewer than one
        // chapter.
        val c = BiblePlan.chapters(Calendar.getInstance()).single()
        assertTrue(a.texts().containsAll(listOf(c.name, "NKJV")))
        a.tap(c.name)
        assertEquals("https://www.bible.com/bible/114/${c.book}.${c.chapter}.NKJV", shadowOf(a.web()).lastLoadedUrl)
        a.tap("New King James Version (NKJV)")
        // Item 1 is the dialog's second entry, which the next URL expects to be KJV with id 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals("https://www.bible.com/bible/1/${c.book}.${c.chapter}.KJV", shadowOf(a.web()).lastLoadedUrl)
        assertTrue("King James Version (KJV)" in a.texts())
        // One chapter today: a tap on the title wraps around to it.
        a.tap(c.name)
        assertEquals("https://www.bible.com/bible/1/${c.book}.${c.chapter}.KJV", shadowOf(a.web()).lastLoadedUrl)

        // A fresh activity must show KJV and load it, so the choice outlives the first activity.
        val again = start()
        again.tap("Bible")
        assertTrue("KJV" in again.texts())
        again.tap(c.name)
        assertEquals("https://www.bible.com/bible/1/${c.book}.${c.chapter}.KJV", shadowOf(again.web()).lastLoadedUrl)
    }

    @Test fun aTitleTapMovesToTheNextChapterAndWraps() {
        val a = start()
        val chapters = listOf(BibleChapter("John 1", "JHN", 1), BibleChapter("John 2", "JHN", 2))
        val ref = Ref.ObjectRef<List<BibleChapter>>().apply { element = chapters }
        val index = Ref.IntRef()
        val title = TextView(a)
        val web = WebView(a)
        val prefs = a.getPreferences(0)
        // Two taps on two chapters move the index from 0 to 1, then wrap it back to 0; the third
        // tap gives 1, which is John 2.
        repeat(2) { MainActivity.onPlayerTap(a, ref, index, title, TextView(a), prefs, web, title) }
        assertEquals(0, index.element)
        MainActivity.onPlayerTap(a, ref, index, title, TextView(a), prefs, web, title)
        assertEquals("John 2", title.text)
        assertEquals("https://www.bible.com/bible/114/JHN.2.NKJV", shadowOf(web).lastLoadedUrl)
    }

    @Test fun theLastDayOfTheYearReadsTheLeapListOnlyInLeapYears() {
        BiblePlan.load(RuntimeEnvironment.getApplication())
        fun day(y: Int, m: Int, d: Int) = BiblePlan.chapters(GregorianCalendar(y, m, d)).map { it.name }
        // December 31 is day 365 in 2026 and 1900 but day 366 in 2028 and 2000, so only leap years
        // reach Psalms 106; 1900 and 2000 test the century rule.
        assertEquals(listOf("Psalms 105"), day(2026, Calendar.DECEMBER, 31))
        assertEquals(listOf("Psalms 105"), day(1900, Calendar.DECEMBER, 31))
        assertEquals(listOf("Psalms 106"), day(2028, Calendar.DECEMBER, 31))
        assertEquals(listOf("Psalms 106"), day(2000, Calendar.DECEMBER, 31))
        assertEquals(listOf("Matthew 1"), day(2027, Calendar.JANUARY, 1))
    }
}
