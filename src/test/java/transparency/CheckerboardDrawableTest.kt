/*
 * Draws CheckerboardDrawable into real bitmaps and reads their alpha to check the tile pattern and
 * the PNG preview. Native graphics mode is needed so that Canvas actually writes pixels.
 */
package transparency

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import preview.PreviewSize

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CheckerboardDrawableTest {
    private fun alpha(b: Bitmap, x: Int, y: Int) = Color.alpha(b.getPixel(x, y))

    @Test
    fun drawsOffsetTilesOverTranslucentFill() {
        val b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        CheckerboardDrawable(16).apply { setBounds(0, 0, 64, 64) }.draw(Canvas(b))
        // With 16 px tiles, (20,4) lies in column 1, row 0, a light cell, whose alpha is the
        // translucent fill's 0x70.
        val light = alpha(b, 20, 4)
        assertEquals(0x70, light)
        assertTrue(alpha(b, 4, 4) > light)   // column 0 starts at the top
        assertTrue(alpha(b, 20, 20) > light) // column 1 starts one tile lower
        // (4,20) is column 0, row 1: light, matching column 1's first row. (4,36), row 2, is dark
        // again, so each column alternates every tile.
        assertEquals(light, alpha(b, 4, 20))
        assertTrue(alpha(b, 4, 36) > light)
    }

    @Test
    fun isNotOpaque() {
        assertEquals(PixelFormat.TRANSLUCENT, CheckerboardDrawable(8).opacity)
    }

    @Test
    fun renderPngGivesSquarePreviewAndSpinnerChangesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plain = CheckerboardDrawable.renderPng(activity, false)
        val png = BitmapFactory.decodeByteArray(plain, 0, plain.size)
        // The preview is square at PreviewSize.size on both sides.
        assertEquals(PreviewSize.size, png.width)
        assertEquals(PreviewSize.size, png.height)
        // The same fill alpha shows through in the rendered preview.
        assertEquals(0x70, alpha(png, 40, 4))
        val withSpinner = CheckerboardDrawable.renderPng(activity, true)
        // Compares the encoded bytes; the spinner flag must change the output.
        assertFalse(plain.contentEquals(withSpinner))
    }
}
