/*
 * Paints a two-tone checkerboard into its bounds and, through renderPng, rasterises it to a square
 * PNG, optionally with a tinted spinner icon drawn inset over it. The pattern is a full base fill
 * with the lower-alpha tiles drawn on top, column by column.
 */
package transparency

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import graphics.DrawableUtils

import java.io.ByteArrayOutputStream

import preview.PreviewSize

import yo.app.R

/**
 * Checkerboard pattern drawable.
 */
class CheckerboardDrawable(private val tileSize: Int) : Drawable() {
    private val fillColor = 0x70000000
    private val altFillColor = 0x30000000
    private val lightPaint = Paint().apply { color = fillColor }
    private val darkPaint = Paint().apply { color = altFillColor }

    override fun draw(canvas: Canvas) {
        canvas.drawPaint(lightPaint)
        val bounds = bounds
        // Every other column starts one tile lower
        var i = 1
        // size is two tiles, the vertical step between dark tiles in one column. With tileSize 32,
        // the column at x 0 gets dark tiles at y 0, 64 and 128, and the next column at y 32, 96
        // and 160.
        val size = tileSize shl 1
        var x = bounds.left
        while (x < bounds.right) {
            // i starts at 1, so the leftmost column starts at bounds.top and the next one a tile
            // lower.
            val yOffset = if (i != 0) 0 else tileSize
            var y = bounds.top
            while (y < bounds.bottom) {
                val startY = y + yOffset
                canvas.drawRect(
                    x.toFloat(),
                    startY.toFloat(),
                    (x + tileSize).toFloat(),
                    (startY + tileSize).toFloat(),
                    darkPaint,
                )
                y += size
            }
            i = i xor 1
            x += tileSize
        }
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        @JvmStatic
        fun renderPng(activity: Activity, spinner: Boolean): ByteArray {
            // Tile size is fixed at 32 pixels whatever PreviewSize.size is.
            val drawer = CheckerboardDrawable(32)
            val bitmap = Bitmap.createBitmap(PreviewSize.size, PreviewSize.size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawer.setBounds(0, 0, canvas.width, canvas.height)
            drawer.draw(canvas)
            if (spinner) {
                val d = VectorDrawableCompat.create(activity.resources, R.drawable.ic_autorenew_v, activity.theme)
                    ?: error("Required value was null.")
                DrawableUtils.setTint(d, 0x70FFFFFF)
                val m = PreviewSize.margin
                d.setBounds(m, m, canvas.width - m, canvas.height - m)
                d.draw(canvas)
            }
            val output = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 70 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, output)
            return output.toByteArray()
        }
    }
}
