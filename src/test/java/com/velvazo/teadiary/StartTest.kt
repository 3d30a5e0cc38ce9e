/*
 * Starts the app on an empty database, checks that the bottom bar, the settings, search and add
 * buttons and the empty-list message are visible, then draws the window into a PNG under target;
 * NATIVE graphics mode makes Robolectric render real pixels.
 */
package com.velvazo.teadiary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    @Test
    fun startsOnTheEmptyTeaList() {
        start()
        assertEquals(View.VISIBLE, view<View>(R.id.tea_bottomappbar).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.settings_btn).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.search_btn).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.tea_fab).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.emptyMessageLayout).visibility)
        saveScreen(File("target/start.png"))
    }

    private fun saveScreen(file: File) {
        val root = activity.window.decorView
        // Measuring and laying out at exactly 1080×1920 px makes the drawn views fill the bitmap
        // of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality 100 is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
