package net.fenledor.classic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import android.widget.ImageView
import java.io.File
import java.io.InputStream
import java.util.concurrent.Executors

// Loads artwork by name from assets/Art/, falling back to the Art folder under
// Layout.folder. Decoding runs on a background pool and results are cached.
object Art {

    /**
     * Must be set before any other call here, or reading it throws.
     */
    lateinit var ctx: Context

    /**
     * Any failure to open from assets, not only a missing file, falls through to the Layout.folder
     * copy.
     */
    private fun open(name: String): InputStream = try {
        ctx.assets.open("Art/$name")
    } catch (e: Throwable) {
        java.io.FileInputStream(File(File(Layout.folder(ctx), "Art"), name))
    }

    fun exists(name: String?): Boolean =
        name != null && try { open(name).close(); true } catch (e: Throwable) { false }

    // Downscaled decode: halves the sample size until the width just covers widthPx.
    fun bitmap(name: String, widthPx: Int): Bitmap? {
        // The width is part of the key, so one picture decoded at two widths is cached twice.
        val key = name + "@" + widthPx
        cache[key]?.let { return it }
        return runCatching {
            val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This pass reads only the size, and the stream is used up, so it is opened again
            // below.
            open(name).use { BitmapFactory.decodeStream(it, null, o) }
            var s = 1
            // Example: 2000 px wide, widthPx 300 gives s = 4 and a 500 px decode, still at least
            // 300.
            while (o.outWidth / (s * 2) >= widthPx) s *= 2
            val o2 = BitmapFactory.Options().apply { inSampleSize = s }
            open(name).use { BitmapFactory.decodeStream(it, null, o2) }
        }.getOrNull()?.also { cache.put(key, it) }
    }

    fun bytes(name: String?): ByteArray? =
        if (name == null) null
        else runCatching { open(name).use { it.readBytes() } }.getOrNull()

    /**
     * The limit is 24 MiB counted in bitmap bytes, not entries.
     */
    private val cache = object : LruCache<String, Bitmap>(24 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }
    private val io = Executors.newFixedThreadPool(3)
    private val main = android.os.Handler(android.os.Looper.getMainLooper())

    // Shows the named picture in the view: from the cache, via a background decode,
    // or calls onNone when there is no picture.
    fun into(view: ImageView, name: String?, widthPx: Int, onNone: () -> Unit = {}) {
        // The tag marks the latest request so a late result can tell if the view moved on.
        view.tag = name
        // Clears the old picture so a recycled view never shows it while loading.
        view.setImageDrawable(null)
        if (name == null) { onNone(); return }
        cache[name + "@" + widthPx]?.let { view.setImageBitmap(it); return }
        io.execute {
            val b = bitmap(name, widthPx)
            main.post {
                // Drops a result whose view was given another name meanwhile.
                if (view.tag != name) return@post // recycled
                if (b != null) view.setImageBitmap(b) else onNone()
            }
        }
    }
}
