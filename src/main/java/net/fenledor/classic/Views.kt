/*
 * Shared view helpers: dp turns density-independent units into whole pixels, and text builds a
 * TextView with sp size, color, optional medium weight and an optional line cap.
 */
package net.fenledor.classic

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.widget.TextView

const val BANNER_RATIO = 2.7720058f

/**
 * The product truncates toward zero, so dp(12) at density 2.625 gives 31.
 */
fun Context.dp(v: Number): Int = (v.toFloat() * resources.displayMetrics.density).toInt()

fun text(ctx: Context, sizeSp: Float, color: Int, bold: Boolean = false, lines: Int = 0): TextView {
    val t = TextView(ctx)
    t.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, sizeSp)
    t.setTextColor(color)
    if (bold) t.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    if (lines > 0) {
        t.maxLines = lines
        t.ellipsize = TextUtils.TruncateAt.END
    }
    return t
}
