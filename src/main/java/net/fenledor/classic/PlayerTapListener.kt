package net.fenledor.classic

import android.content.SharedPreferences
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import kotlin.jvm.internal.Ref

// Hands a tap on the view to MainActivity, together with the captured state.
class PlayerTapListener(private val activity: MainActivity, private val ref: Ref.ObjectRef<*>, private val index: Ref.IntRef, private val titleView: TextView, private val detailView: TextView, private val prefs: SharedPreferences, private val webView: WebView) : View.OnClickListener {
    /**
     * Ref holders are mutable boxes, so an index change made in onPlayerTap is seen by every
     * holder of the same IntRef.
     */
    override fun onClick(view: View) {
        MainActivity.onPlayerTap(activity, ref, index, titleView, detailView, prefs, webView, view)
    }
}
