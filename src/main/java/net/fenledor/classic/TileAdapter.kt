/*
 * Binds a list of Cell entries to clickable image tiles in a RecyclerView. onCreateViewHolder
 * builds each tile in code: an AspectFrame holding a bold title text behind a center-cropped
 * image. onBindViewHolder hides the uppercase title, wires the cell's click, and hands the image
 * to Art.into, whose callback shows the title again.
 */
package net.fenledor.classic

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/** Grid adapter for image tiles; a title fallback shows when the image
 * fails to load. */
class TileAdapter(private var cells: List<Cell>, private val ratio: Float) : RecyclerView.Adapter<TileAdapter.H>() {

    class H(
        val frame: AspectFrame,
        val img: ImageView,
        val fallback: TextView,
    ) : RecyclerView.ViewHolder(frame)

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): H {
        val ctx = parent.context
        val frame = AspectFrame(ctx, ratio)
        frame.setBackgroundColor(0xFF1F1F1F.toInt())
        frame.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT
        )
        frame.isClickable = true
        frame.isFocusable = true
        /**
         * Reads the theme's selectableItemBackground so taps get the standard pressed feedback as
         * the frame's foreground; the typed array is recycled once the drawable is taken.
         */
        val attrs = ctx.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        frame.foreground = attrs.getDrawable(0)
        attrs.recycle()

        val img = ImageView(ctx).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        val fb = text(ctx, 17f, Color.WHITE, bold = true).apply {
            gravity = android.view.Gravity.CENTER
            setPadding(ctx.dp(12), 0, ctx.dp(12), 0)
            typeface = Typeface.DEFAULT_BOLD
        }
        // Fallback sits behind the image and is shown when the load fails.
        frame.addView(fb, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ))
        /**
         * The image is added second, so it draws over the fallback text.
         */
        frame.addView(img, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ))
        return H(frame, img, fb)
    }

    override fun onBindViewHolder(h: H, i: Int) {
        val c = cells[i]
        h.fallback.text = c.title.uppercase()
        // Holders are reused, so the fallback must be hidden on every bind or an earlier failure
        // would leave it showing.
        h.fallback.visibility = View.INVISIBLE
        h.frame.contentDescription = c.title
        h.frame.setOnClickListener { c.onClick() }
        val w = h.frame.resources.displayMetrics.widthPixels
        // Square tiles decode at half the screen width, others at full width.
        val decodeW = if (ratio == 1f) w / 2 else w
        Art.into(h.img, c.image, decodeW) { h.fallback.visibility = View.VISIBLE }
    }

    override fun getItemCount() = cells.size
}
