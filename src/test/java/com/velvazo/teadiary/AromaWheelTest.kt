package com.velvazo.teadiary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.MotionEvent.*
import android.widget.LinearLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.velvazo.teadiary.b.Aroma
import com.velvazo.teadiary.b.AromaWheel
import com.velvazo.teadiary.ui.dialog.AromaWheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AromaWheelTest : AppTest() {

    private lateinit var wheel: AromaWheelView
    private val green = 0x4caf50 // Fresh cut grass

    @Test
    fun aromasTappedOnTheWheelAreMarkedAndSavedWithTheTea() {
        openWheel()
        tapAt(1.7, 0.75) // marked: reaches out to the rim
        // The pixel at 0.95 lies past ring 3's outer edge at 0.9, where only a selected aroma is
        // drawn.
        settle { near(pixel(1.7, 0.95), green) }
        tapAt(1.7, 0.75)
        settle { near(pixel(1.7, 0.95), 0xfafafa) } // the background
        // marked, and unmarked while that is rendered in the background
        val drawing = AromaWheelView::class.java.getDeclaredField("drawing").apply { isAccessible = true }
        // An ACTION_UP passed straight to handleTap, not through dispatchTouchEvent.
        val grass = pointAt(1.7, 0.75).let { MotionEvent.obtain(0, 0, ACTION_UP, it.first, it.second, 0) }
        wheel.handleTap(grass)
        frame()
        drawing.set(wheel, true) // the render waits before it puts its bitmap in place
        // Gives the render started by the first tap time to run while drawing stays true.
        Thread.sleep(500)
        wheel.handleTap(grass)
        drawing.set(wheel, false)
        settle { near(pixel(1.7, 0.95), 0xfafafa) }
        tapAt(1.7, 0.75)
        // None of these taps may add a chip. The assertion below expects only the aroma.
        tapAt(1.7, 0.4) // its category
        tapAt(0.0, 0.0) // the centre
        tap(wheel.width / 2f, wheel.height - 1f) // below the wheel
        tap(1f, 1f)
        // Back is sent as a down and up pair.
        for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK))
        settle()
        assertEquals(listOf("Fresh cut grass"), chips())
        click(R.id.wheelChip)
        settle { near(pixel(1.7, 0.95), green) }
        click(R.id.tea_fab)
        click(R.id.tea_fab)
        settle { storedTeas().singleOrNull()?.flavour == listOf("Fresh cut grass") }
    }

    @Test
    fun aRebuiltWheelIsShownWithTheTeasFlavours() {
        openWheel()
        tapAt(1.7, 0.75)
        rebuildView("wheelFragment")
        wheel = view<LinearLayout>(R.id.wheelLayout).getChildAt(0) as AromaWheelView
        settle { near(pixel(1.7, 0.95), green) }
    }

    @Test
    fun doubleTapZoomsDragPansWithinTheWheelAndPinchScales() {
        openWheel()
        val w = wheel.width / 2f
        val h = wheel.height / 2f
        doubleTap(w, h - w) // 4x about the wheel's top: centre (w, 4w)
        tap(w + 3 * w * 0.029f, w) // Fresh cut grass
        drag(w, h, -w, 3 * h) // left by w, down as far as the top allows: centre (0, 4w)
        tap(3 * w * 0.087f, w * 1.01f) // Wet straw
        doubleTap(w, h) // back to 1x
        tap(w * 0.98f, h - w * 0.75f) // Soap
        pinch(w, h, 0.6f * w, 0.75f * w, 1.125f * w) // 1.5x about the centre
        tap(w * 0.965f, h + 1.2f * w) // Raspberry, past the rim at 1x
        click(R.id.tea_fab)
        assertEquals(listOf("Fresh cut grass", "Wet straw", "Soap", "Raspberry"), chips())
    }

    @Test
    fun findAromaAtTakesTheSegmentFromTheAngleAndTheRingFromTheDistance() {
        val wheel = AromaWheel(RuntimeEnvironment.getApplication())
        // Converts wheel degrees and a fraction of the radius to the unit box findAromaAt takes,
        // centred at 0.5 with the rim 0.5 away. For example, 90 degrees at 1.0 gives about (1.0,
        // 0.5).
        fun at(deg: Double, d: Double) =
            wheel.findAromaAt((0.5 + d / 2 * sin(deg / 57.3)).toFloat(), (0.5 - d / 2 * cos(deg / 57.3)).toFloat())?.name
        assertEquals("Fresh cut grass", at(1.0, 0.75))
        assertEquals("Wet straw", at(4.0, 0.61))
        assertEquals("Soap", at(359.0, 0.75))
        assertEquals("Raspberry", at(181.0, 0.75))
        assertEquals("Fresh cut grass", at(1.0, 0.95)) // where a marked aroma reaches out
        assertEquals("Herbs", at(33.0, 0.59))
        assertEquals("Herbs", at(14.0, 0.26))
        assertNull(at(14.0, 0.2)) // the centre
        assertNull(at(1.0, 1.05))
        assertNull(wheel.findAromaAt(0.5f, 1f)) // the rim, where taps below the wheel land
        // Outside the box, to the right.
        assertNull(wheel.findAromaAt(1.2f, 0.5f))

        // An aroma on ring 3 at segment 0, and a category over rings 1-2 and segments 4 to 10.
        val aroma = Aroma(3, 0, 0, "a")
        val category = Aroma(1, 2, 4, 10, 0, "c")
        // Lower bounds are included and upper bounds excluded: 0.6 and 0.25 match, while 1.0 and
        // 0.6 do not. A segment outside the range never matches.
        assertEquals(listOf(false, true, true, false, false, true, true, false, false, false),
            listOf(0.59f, 0.6f, 0.99f, 1f).map { aroma.matches(it, 0) } + aroma.matches(0.7f, 1) +
                listOf(0.25f to 4, 0.59f to 10, 0.24f to 4, 0.6f to 4, 0.4f to 11).map { category.matches(it.first, it.second) })
    }

    private fun openWheel() {
        start()
        click(R.id.tea_fab)
        click(R.id.wheelChip)
        wheel = view<LinearLayout>(R.id.wheelLayout).getChildAt(0) as AromaWheelView
        // Waiting for this colour makes sure the wheel is drawn before any tap is sent.
        settle { near(pixel(18.0, 0.5), 0x43a047) } // the Herbs category, once rendered
    }

    private fun chips() = view<ChipGroup>(R.id.flavourChipGroup).let { g ->
        (0 until g.childCount).map { (g.getChildAt(it) as Chip).text.toString() }
    }

    /**
     * Compares the blue, green and red bytes, each within 8. Alpha is not compared.
     */
    private fun near(a: Int, b: Int) = (0..16 step 8).all { abs((a shr it and 255) - (b shr it and 255)) < 9 }

    // the drawn wheel at wheel degrees and a fraction of the radius from the centre
    private fun pixel(deg: Double, d: Double) = pointAt(deg, d).let { frame().getPixel(it.first.toInt(), it.second.toInt()) }

    private fun frame() = Bitmap.createBitmap(wheel.width, wheel.height, Bitmap.Config.ARGB_8888).also { wheel.draw(Canvas(it)) }

    /**
     * The radius is half the view width, and the centre is the view's middle. y grows downwards,
     * so 0 degrees points up.
     */
    private fun pointAt(deg: Double, d: Double) = (wheel.width / 2.0).let { r ->
        Pair((r + d * r * sin(deg / 57.3)).toFloat(), (wheel.height / 2.0 - d * r * cos(deg / 57.3)).toFloat())
    }

    private fun tapAt(deg: Double, d: Double) = pointAt(deg, d).let { tap(it.first, it.second) }

    // a user's touch: the wheel has been drawn until it stands still, and the tap is confirmed
    private fun tap(x: Float, y: Float) {
        frames()
        send(0, ACTION_DOWN, x, y)
        // Down and up 10 ms apart make a tap, not a long press.
        send(10, ACTION_UP, x, y)
        repeat(2) { settle() }
    }

    private fun doubleTap(x: Float, y: Float) {
        // Down, up, down and up at 60 ms steps make a double tap.
        for (i in 0..3) send(i * 60L, if (i % 2 == 0) ACTION_DOWN else ACTION_UP, x, y)
        frames()
    }

    private fun drag(x: Float, y: Float, dx: Float, dy: Float) {
        send(0, ACTION_DOWN, x, y)
        // Moves to halfway, then to the full distance, and lifts at 100 ms.
        for (i in 1..2) send(i * 20L, ACTION_MOVE, x + dx * i / 2, y + dy * i / 2)
        send(100, ACTION_UP, x + dx, y + dy)
    }

    private fun send(after: Long, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + after, action, x, y, 0))
    }

    // two fingers above and below (x, y), as far from it as the spans say
    private fun pinch(x: Float, y: Float, vararg spans: Float) {
        val t = SystemClock.uptimeMillis()
        val props = Array(2) { PointerProperties().apply { id = it } }
        fun send(action: Int, s: Float, n: Int = 2) = wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props,
            Array(n) { i -> PointerCoords().apply { this.x = x; this.y = y + if (i == 0) -s else s } }, 0, 0, 1f, 1f, 0, 0, 0, 0))
        // Pointer index 1 in the action's index bits names the second finger.
        val second = 1 shl ACTION_POINTER_INDEX_SHIFT
        // The first finger goes down alone, then the second joins it.
        send(ACTION_DOWN, spans[0], 1)
        send(ACTION_POINTER_DOWN or second, spans[0])
        // Each span moves both fingers. The ratio of the last span to the first sets the scale:
        // 1.125w / 0.75w = 1.5.
        spans.forEach { send(ACTION_MOVE, it) }
        send(ACTION_POINTER_UP or second, spans.last())
        send(ACTION_UP, spans.last(), 1)
    }

    private fun frames() = repeat(20) { frame() }
}
