package net.fenledor.classic

import android.content.Context
import android.view.View
import android.widget.FrameLayout

// Takes its width from the parent and sets its height from the fixed width-to-height ratio.
class AspectFrame(ctx: Context, private val ratio: Float) : FrameLayout(ctx) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Height is width / ratio, e.g. width 900 and ratio 1.5 give 600; the parent's height spec
        // is ignored.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec((w / ratio).toInt(), MeasureSpec.EXACTLY))
    }
}
