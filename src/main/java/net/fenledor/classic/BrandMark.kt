package net.fenledor.classic

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * The app mark: a dark grey gradient circle with a white ring, a white disc
 * inside it and a dark cross at the centre.
 */
class BrandMark @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null,
) : View(ctx, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        // Shorter side keeps the mark round; in a non-square view it sits top-left.
        val s = minOf(width, height).toFloat()
        val cx = s / 2f
        val cy = s / 2f

        paint.style = Paint.Style.FILL
        paint.shader = LinearGradient(
            0f, 0f, s, s, 0xFF454545.toInt(), 0xFF121212.toInt(), Shader.TileMode.CLAMP,
        )
        canvas.drawCircle(cx, cy, s / 2f, paint)
        // Cleared so the white ring and disc below take paint.color, not the gradient.
        paint.shader = null

        // White ring
        paint.color = 0xFFFFFFFF.toInt()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = s * 0.06f
        // Stroke straddles the radius: with s = 100 the ring spans radii 23.5 to 29.5.
        canvas.drawCircle(cx, cy, s * 0.265f, paint)

        // White disc inside the ring
        paint.style = Paint.Style.FILL
        canvas.drawCircle(cx, cy, s * 0.19f, paint)

        // Dark cross over the disc: vertical bar, then crossbar
        val t = s * 0.055f
        paint.color = 0xFF1A1A1A.toInt()
        canvas.drawRect(cx - t / 2, cy - s * 0.115f, cx + t / 2, cy - s * 0.115f + s * 0.27f, paint)
        canvas.drawRect(cx - s * 0.085f, cy - s * 0.055f, cx + s * 0.085f, cy - s * 0.055f + t, paint)
    }
}
