package com.velvazo.teadiary.b

import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.cos
import kotlin.math.sin

/**
 * One segment of the aroma wheel, spanning rings startRing..endRing over the segments
 * firstSegment..lastSegment (inclusive). Segments are counted clockwise from the top, the same
 * way AromaWheel.findAromaAt counts them. Ring 3 holds the selectable aromas, rings 1-2 the
 * categories.
 */
class Aroma(
    private val startRing: Int,
    private val endRing: Int,
    private val firstSegment: Int,
    private val lastSegment: Int,
    val color: Int,
    val name: String
) {

    // a single outer-ring aroma
    constructor(ring: Int, segment: Int, color: Int, name: String)
            : this(ring, ring, segment, segment, color, name)

    var isSelected = false
    /**
     * Only aromas that start on ring 3 can be selected. Categories on rings 1-2 cannot.
     */
    val isSelectable = startRing == AromaGeometry.AROMA_RING

    private val innerRadius = AromaGeometry.innerRadius(startRing)
    private val outerRadius = AromaGeometry.outerRadius(endRing)

    // Canvas degrees: 0 at 3 o'clock, clockwise positive, so wheel angle w is w - 90
    val sweepAngle = (lastSegment - firstSegment + 1) * AromaGeometry.segmentSweep()
    /**
     * Each segment sweeps 360 / 108, about 3.33 degrees. Segment 0 starts at -90, the top. Segment
     * 27 starts at 27 * 3.33 - 90 = 0, which is 3 o'clock.
     */
    val outerStartAngle = firstSegment * AromaGeometry.segmentSweep() - 90f
    // the inner arc is drawn backwards, from the end of the outer arc's sweep
    val innerStartAngle = outerStartAngle + sweepAngle

    // rects in bitmap pixels, from the centre and radius last given to update()
    val outerRect: RectF get() = computeRect(RectF(), centerX, centerY, radius, outerRadius)
    val innerRect: RectF get() = computeRect(RectF(), centerX, centerY, radius, innerRadius)

    // Names run radially along the middle angle, starting near the inner edge. On the left half
    // the line runs outer to inner and the text is right-aligned, so it is never upside down.
    private val midAngle = outerStartAngle + sweepAngle / 2
    /**
     * Canvas angles run from -90 at the top through 0 to 90 at the bottom on the right side. A
     * middle angle below 90 is therefore on the right half.
     */
    private val rightHalf = midAngle < 90f
    /**
     * These points are relative to the centre and in units of the radius, not in bitmap pixels
     * like the rects.
     */
    private val textInner = pointAt(midAngle, innerRadius + TEXT_PADDING)
    private val textOuter = pointAt(midAngle, outerRadius - TEXT_PADDING)
    val startPoint: PointF = if (rightHalf) textInner else textOuter
    val endPoint: PointF = if (rightHalf) textOuter else textInner
    val textAlign: Paint.Align = if (rightHalf) Paint.Align.LEFT else Paint.Align.RIGHT
    val textScale = if (isSelectable) 0.028f else 0.04f

    fun toggle() {
        isSelected = !isSelected
    }

    /**
     * distance is relative to the wheel radius (rim = 1.0). Ring 3 reaches up to the rim, so the
     * outward part of a selected aroma can be tapped too; the centre hole and the rim and beyond
     * match nothing (a tap outside the wheel is clamped onto its box, so it can land on the rim).
     */
    fun matches(distance: Float, segmentIndex: Int): Boolean {
        // Ranges include the lower bound and exclude the upper one. An aroma matches from 0.6 to
        // just under 1.0. A category over rings 1-2 matches from 0.25 to just under 0.6.
        if (segmentIndex !in firstSegment..lastSegment || distance < innerRadius) return false
        return if (endRing == AromaGeometry.AROMA_RING) distance < AromaGeometry.RIM
        else distance < outerRadius
    }

    object AromaGeometry {
        const val AROMA_RING = 3
        const val RIM = 1f

        // ring r spans ringEdges[r] until ringEdges[r + 1]; ring 0 is the centre hole
        private val ringEdges = floatArrayOf(0f, 0.25f, 0.425f, 0.6f, 0.9f)

        /**
         * 108 segments of about 3.33 degrees each.
         */
        fun segmentCount() = 108
        fun segmentSweep() = 360f / segmentCount()
        fun innerRadius(ring: Int) = ringEdges[ring]
        /**
         * Reads ringEdges[ring + 1], so ring may go up to 3 only. Ring 4 throws
         * ArrayIndexOutOfBoundsException.
         */
        fun outerRadius(ring: Int) = ringEdges[ring + 1]
    }

    companion object {
        // gap between the text and the segment's edges, as a fraction of the radius
        private const val TEXT_PADDING = 0.02f

        // centre and radius in bitmap pixels; the unit box until update() is called
        private var centerX = 0.5f
        private var centerY = 0.5f
        private var radius = 0.5f

        // the whole wheel at the rim, where a selected aroma's outer arc lies
        val bounds = RectF(0f, 0f, 1f, 1f)

        /**
         * The companion values are shared by every Aroma, so all of them draw with the centre and
         * radius from the latest call.
         */
        fun update(centerX: Float, centerY: Float, radius: Float) {
            this.centerX = centerX
            this.centerY = centerY
            this.radius = radius
            // bounds is changed in place, so anyone holding this RectF sees the new box.
            computeRect(bounds, centerX, centerY, radius, AromaGeometry.RIM)
        }

        // sets rect to the square of half-side r * scale around (cx, cy)
        fun computeRect(rect: RectF, cx: Float, cy: Float, r: Float, scale: Float): RectF {
            // For example, cx 100, r 100 and scale 0.6 give the square from 40 to 160.
            rect.set(cx - r * scale, cy - r * scale, cx + r * scale, cy + r * scale)
            return rect
        }

        // point at the given Canvas angle and distance from the centre, in units of the radius
        private fun pointAt(canvasDegrees: Float, distance: Float): PointF {
            val a = Math.toRadians(canvasDegrees.toDouble())
            return PointF((cos(a) * distance).toFloat(), (sin(a) * distance).toFloat())
        }
    }
}
