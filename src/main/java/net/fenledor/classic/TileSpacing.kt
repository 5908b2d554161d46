package net.fenledor.classic

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/** Equal gutters: every column gives up the same width, and the gaps between
 * tiles match the outer margins. */
class TileSpacing(ctx: Context, private val columns: Int) : RecyclerView.ItemDecoration() {
    private val spacing = ctx.dp(14)
    override fun getItemOffsets(out: Rect, v: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(v)
        val col = pos % columns
        // With 2 columns and 14 px spacing, column 0 gets left 14 and right 7, and column 1 gets
        // left 7 and right 14. Each inner gap is then 7 + 7 = 14.
        out.left = spacing - spacing * col / columns
        out.right = spacing * (col + 1) / columns
        out.top = if (pos < columns) spacing else 0
        out.bottom = spacing
    }
}
