package net.fenledor.classic

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

// Test helpers: start the app, read what it shows and tap on it as its user would.
fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

fun views(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

// The WebView of the screen shown.
fun MainActivity.web(): WebView = all().filterIsInstance<WebView>().single()

fun MainActivity.all(): List<View> = views(window.decorView).filter { it.isShown }

// What the screen shows: each text and each tile's title.
fun MainActivity.texts(): List<String> = all().flatMap { texts(it) }

fun texts(v: View): List<String> =
    listOfNotNull((v as? TextView)?.text?.toString(), v.contentDescription?.toString()).filter { it.isNotEmpty() }

// Clicks the view showing the label, or the row that holds it.
fun MainActivity.tap(label: String) {
    var v = all().last { label in texts(it) }
    while (!v.isClickable) v = v.parent as View
    v.performClick()
    idle()
}

// Idles until done, for work done off the main thread.
fun waitUntil(failure: () -> String, done: () -> Boolean) {
    repeat(200) { if (done()) return; Thread.sleep(25); idle() }
    throw AssertionError(failure())
}

fun MainActivity.waitFor(label: String) = waitUntil({ "$label not shown in ${texts()}" }) { label in texts() }
