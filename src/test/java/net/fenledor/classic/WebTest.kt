/*
 * Checks the WebView screens: the Live embed, which links a web page keeps and which it hands to
 * another app, and a podcast read from an RSS feed. Each test instance starts a loopback HTTP
 * server that answers only /feed.xml, with a two-item feed. startWithFeed writes a downloaded
 * layout whose podcast row points at that server and reloads Layout. The After method stops the
 * server, deletes that file and loads the packed layout again, so later tests see it.
 */
package net.fenledor.classic

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import org.junit.After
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
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class WebTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free port, which is read back through server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/feed.xml") { x ->
            val body = """<?xml version="1.0"?><rss version="2.0"><channel><title>Feed</title>
                <item><title>Episode Two</title><pubDate>Sun, 10 Mar 2024 09:00:00 GMT</pubDate><guid>e2</guid>
                  <enclosure url="https://media.example/e2.mp3" type="audio/mpeg"/><description>Second</description></item>
                <item><title>Episode One</title><pubDate>Sun, 03 Mar 2024 09:00:00 GMT</pubDate><guid>e1</guid>
                  <enclosure url="https://media.example/e1.mp3" type="audio/mpeg"/><description>First</description></item>
                </channel></rss>""".toByteArray()
            x.sendResponseHeaders(200, body.size.toLong())
            x.responseBody.use { it.write(body) }
        }
        // Inside apply this is HttpServer.start(), which wins over the top-level helper of the
        // same name, so no activity starts here.
        start()
    }

    @After fun packedLayoutAgain() {
        server.stop(0)
        File(Layout.folder(ctx), "layout.json").delete()
        Layout.load(ctx, again = true)
    }

    // The podcast row of a downloaded layout, pointed at this test's server.
    private fun startWithFeed(path: String): MainActivity {
        val packed = ctx.assets.open("layout.json").bufferedReader().readText()
        File(Layout.folder(ctx), "layout.json").writeText(
            packed.replace("https://church.example/podcast.xml", "http://127.0.0.1:${server.address.port}$path"))
        Layout.load(ctx, again = true)
        return start().apply { tap("Podcast") }
    }

    /**
     * A request marked as a main-frame GET with a user gesture, so the test can call the
     * WebViewClient's shouldOverrideUrlLoading directly.
     */
    private fun mainFrame(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test fun liveShowsTheBoxcastPlayer() {
        val a = start()
        a.tap("Live")
        assertTrue(BOXCAST_EMBED in shadowOf(a.web()).lastLoadDataWithBaseURL.data)
    }

    @Test fun aWebPageKeepsAppLinksAndOpensOthersOutside() {
        val a = start()
        a.tap("Events")
        val web = a.web()
        assertEquals("https://church.example/app/events", shadowOf(web).lastLoadedUrl)
        // A link under /app/ stays in the WebView and starts nothing; another page on the same
        // host returns true and is sent out as ACTION_VIEW.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(web, mainFrame("https://church.example/app/give")))
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, mainFrame("https://church.example/about")))
        val sent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals("https://church.example/about", sent.dataString)
    }

    @Test fun aPodcastListsItsEpisodesAndOpensOne() {
        val a = startWithFeed("/feed.xml")
        a.waitFor("Episode One")
        // Episodes keep the feed's order, and the pubDate is shown as written.
        assertEquals(listOf("Episode Two", "Episode One"), a.texts().filter { it.startsWith("Episode") })
        assertTrue("Sun, 10 Mar 2024 09:00:00 GMT" in a.texts())
        a.tap("Episode One")
        val page = shadowOf(a.web()).lastLoadDataWithBaseURL.data
        assertTrue("src=\"https://media.example/e1.mp3\"" in page)
        assertTrue("<p>First</p>" in page)
    }

    @Test fun aFeedThatCannotBeReadShowsAMessage() {
        // The server has no handler for /missing.xml, so it answers 404 and the screen shows this
        // message.
        startWithFeed("/missing.xml").waitFor("This podcast can't be reached right now.")
    }
}
