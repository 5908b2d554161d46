package net.fenledor.classic

import android.content.DialogInterface
import android.content.SharedPreferences
import android.webkit.WebView
import android.widget.TextView
import kotlin.jvm.internal.Ref

// Hands the chosen dialog entry to MainActivity, together with the captured state.
class DialogChoiceListener(private val ref: Ref.ObjectRef<*>, private val list: List<*>, private val index: Ref.IntRef, private val titleView: TextView, private val detailView: TextView, private val prefs: SharedPreferences, private val webView: WebView) : DialogInterface.OnClickListener {
    /**
     * i is the chosen item's position, or a negative button constant when a dialog button was
     * pressed; it passes through unchanged.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        MainActivity.onDialogChoice(ref, list, index, titleView, detailView, prefs, webView, di, i)
    }
}
