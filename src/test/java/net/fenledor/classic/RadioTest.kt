/*
 * Checks the radio screen. A stream that can't be reached shows Stop, then Play again once
 * playback fails off the main thread, which waitFor polls for. Starting the radio posts a pause
 * message into an open teaching page, and a play message from that page's ccvbMedia bridge stops
 * the radio.
 */
package net.fenledor.classic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioTest {
    @Test fun playConnectsThenFallsBackWhenTheStreamCannotBeReached() {
        val a = start()
        a.tap("Radio")
        a.tap("Play")
        assertTrue("Stop" in a.texts())
        a.waitFor("Play")
    }

    @Test fun oneSoundAtATime() {
        val a = start()
        a.tap("Teachings")
        a.tap("Welcome")
        // Kept before leaving the tab, since web() finds only a WebView that is on screen.
        val page = a.web()
        a.tap("Home")
        a.tap("Radio")
        a.tap("Play")
        assertEquals("window.postMessage({ccvbPause: 1}, '*')", shadowOf(page).lastEvaluatedJavascript)
        // The page's media starts playing: FRAME_SCRIPT calls the bridge, and the radio pauses.
        val bridge = shadowOf(page).getJavascriptInterface("ccvbMedia")
        // The bridge's class isn't known here, so its postMessage is called by reflection.
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, "play")
        idle()
        assertTrue("Play" in a.texts())
    }
}
