/*
 * Renders an aroma wheel into an off-screen bitmap on a background thread, then shows that bitmap
 * scaled into a rectangle that pans and zooms with touch gestures. Gestures only move targetRect.
 * Each onDraw steps currentRect toward it and keeps posting redraws until the two match, which
 * animates the change. When the selection changes, or the shown width no longer matches the cached
 * bitmap, onDraw starts a re-render at the new size. Taps toggle the aroma under the finger and
 * keep the caller's flavour list in step.
 */
package com.velvazo.teadiary.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SoundEffectConstants
import android.view.View
import util.logging.log
import com.velvazo.teadiary.b.Aroma
import com.velvazo.teadiary.b.AromaWheel
import com.velvazo.teadiary.util.MathUtils
import kotlin.math.min

class AromaWheelView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle) {

    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * Smaller side of the view. zoomBy keeps the targetRect width between squareSize*minZoom and
     * squareSize*maxZoom.
     */
    private var squareSize = 0

    // actual sizes in bitmap
    private var radius = 0f
    private var centerX = 0f
    private var centerY = 0f

    private val aromaWheel = AromaWheel(context)
    private val fillPaint = Paint()
    private val strokePaint = Paint()
    private val textPaint = TextPaint()
    private val path = Path()
    private val backgroundColor = Color.parseColor("#fafafa")

    /**
     * A 1x1 placeholder until the first render finishes. The render thread replaces the whole
     * object rather than drawing into it.
     */
    private var bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
    /**
     * True while a render thread runs. Set in updateBitmap and cleared by that thread when it
     * finishes.
     */
    private var updating = false
    // read by the render thread while it waits for onDraw
    @Volatile
    private var drawing = false
    /**
     * Starts true so the first frame renders. Content changes set it so onDraw re-renders even
     * when the size is unchanged.
     */
    private var needsUpdate = true

    /**
     * Screen rectangle the wheel should end up in. Gestures write only this rectangle.
     */
    private val targetRect: RectF = RectF(0f, 0f, 0f, 0f)
    private val currentRect = RectF()
    /**
     * Kept equal to the cached bitmap's size so drawBitmap scales all of it into currentRect.
     */
    private val bitmapBounds = Rect(0, 0, 1, 1)

    /**
     * Shared by zoomBy, scrollBy and clampRect, each of which resets it before use.
     */
    private val matrix = Matrix()
    private val maxZoom = 4f
    private val minZoom = 1f
    private val tempRect = RectF(targetRect)

    /**
     * True between onScaleBegin and onScaleEnd. While it is set, scroll events are ignored so a
     * pinch does not also pan.
     */
    private var scaling = false
    private var selectedFlavours: ArrayList<String>? = null

    private val gestureDetector = GestureDetector(context, GestureListener())
    private val scaleDetector = ScaleGestureDetector(context, ScaleListener())

    init {
        fillPaint.strokeWidth = 1f
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true

        strokePaint.strokeWidth = 1f
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Color.WHITE
        strokePaint.isAntiAlias = true

        textPaint.flags = Paint.ANTI_ALIAS_FLAG
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.textSize = 20f
        textPaint.color = Color.WHITE
        textPaint.typeface = Typeface.create("sans-serif", Typeface.BOLD)

        // set background for cached bitmap
        Canvas(bitmap).drawColor(backgroundColor)
    }

    override fun onDraw(canvas: Canvas) {
        // Runs on every frame but returns early unless the view size changed.
        setViewSize(width, height)

        // calculate approaching current rect
        currentRect.set(
                MathUtils.stepTowards(currentRect.left, targetRect.left, 2f),
                MathUtils.stepTowards(currentRect.top, targetRect.top, 2f),
                MathUtils.stepTowards(currentRect.right, targetRect.right, 2f),
                MathUtils.stepTowards(currentRect.bottom, targetRect.bottom, 2f))

        // update cached bitmap if needed
        if (needsUpdate || bitmapBounds.width() != currentRect.width().toInt()) {
            // The width check catches zoom. For example, growing from 500 to 2000 px wide makes a
            // 500 px bitmap mismatch, so a 2000 px render starts. Until it arrives, the old bitmap
            // is stretched. Calls made while a render runs return at once, so later frames retry.
            updateBitmap(currentRect)
        }

        canvas.drawColor(backgroundColor)
        // This flag brackets drawBitmap. The render thread spins on it before swapping in its new
        // bitmap.
        drawing = true

        log("onDraw bitmapRect ${bitmapBounds.width()} x ${bitmapBounds.height()}")
        // draw bitmap, zooming & offsetting if needed
        canvas.drawBitmap(bitmap, bitmapBounds, currentRect, null)
        drawing = false

        // RectF equality compares all four edges, so redraws continue until every edge reaches its
        // target.
        if (targetRect != currentRect)
            postRedraw()
    }

    fun setFlavoursList(list: ArrayList<String>) {
        // Aromas whose names are absent from the list get deselected. Names with no matching aroma
        // have no effect.
        aromaWheel.aromas.forEach { it.isSelected = list.contains(it.name) }
        // The same list object is kept, and handleTap adds and removes names in it, so the caller
        // sees tap changes.
        selectedFlavours = list
        needsUpdate = true
        resetZoom()
        postRedraw()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        gestureDetector.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        return true
    }

    private fun updateBitmap(bitmapRect: RectF) {
        // Only one background render runs at a time, and requests made during a render are dropped
        // until updating is cleared; a change made meanwhile sets needsUpdate again, so the next
        // frame renders once more.
        if (updating) return
        updating = true
        needsUpdate = false

        Thread {
            log("updateBitmap = ${bitmapRect.width()} x ${bitmapRect.height()}")
            // The bitmap is sized to the on-screen currentRect, giving one bitmap pixel per screen
            // pixel at the current zoom.
            val localBitmap = Bitmap.createBitmap(bitmapRect.width().toInt(), bitmapRect.height().toInt(), Bitmap.Config.RGB_565)
            centerX = localBitmap.width / 2f
            centerY = localBitmap.height / 2f
            radius = localBitmap.width / 2f
            // This must run before drawAroma, which draws with Aroma.bounds and each aroma's rects
            // and angles.
            Aroma.update(centerX, centerY, radius)
            // The outline scales with the wheel. For example, radius 1000 gives a 2 px stroke.
            strokePaint.strokeWidth = radius / 500f

            val canvas = Canvas(localBitmap)
            canvas.drawColor(backgroundColor)

            aromaWheel.aromas.forEach { drawAroma(it, path, canvas) }
            // wait until onDraw has finished drawing the current bitmap
            while (drawing) {}
            bitmapBounds.set(0, 0, localBitmap.width, localBitmap.height)
            bitmap = localBitmap
            updating = false
            // Posting a redraw shows the new bitmap even when no animation is running.
            postRedraw()
        }.start()
    }

    private fun postRedraw() {
        // post runs invalidate on the UI thread, which matters when the render thread calls this.
        post { invalidate() }
    }

    private fun drawAroma(aroma: Aroma, path: Path, canvas: Canvas) {
        path.reset()
        // Selected aromas take their outer arc from the shared Aroma.bounds instead of their own
        // outerRect.
        if (aroma.isSelected)
            path.arcTo(Aroma.bounds, aroma.outerStartAngle, aroma.sweepAngle, true)
        else
            path.arcTo(aroma.outerRect, aroma.outerStartAngle, aroma.sweepAngle, true)
        // A negative sweep walks the inner edge back the other way. With forceMoveTo false, a line
        // joins it to the outer arc, and close seals the ring segment.
        path.arcTo(aroma.innerRect, aroma.innerStartAngle, -aroma.sweepAngle, false)
        path.close()
        fillPaint.color = aroma.color
        canvas.drawPath(path, fillPaint)
        // The white stroke after the fill separates neighbouring segments.
        canvas.drawPath(path, strokePaint)

        path.reset()
        // End points are in radius units around the centre. For example, x 0.5 with radius 400 and
        // centerX 400 gives 600.
        path.moveTo(centerX + aroma.startPoint.x * radius, centerY + aroma.startPoint.y * radius)
        path.lineTo(centerX + aroma.endPoint.x * radius, centerY + aroma.endPoint.y * radius)

        textPaint.textSize = radius * aroma.textScale
        textPaint.textAlign = aroma.textAlign
        val text = aroma.name.toUpperCase()
        // The vertical offset moves text below the path line. With textSize 30, it is 10.8 px.
        canvas.drawTextOnPath(text, path, 0f, textPaint.textSize * 0.36f, textPaint)
    }

    fun setViewSize(width: Int, height: Int) {
        if (width == viewWidth && height == viewHeight)
            return
        viewWidth = width
        viewHeight = height

        // set view size (not bitmap size)
        squareSize = min(width, height)

        // set size of bitmap used for cache
        val bitmapSize = squareSize
        val bitmapRadius = bitmapSize / 2f
        // Centres the square in the view. For a 1000x600 view, bitmapSize is 600, centre X is
        // 200+300=500 and centre Y is 300.
        val bitmapCenterX = (width - bitmapSize) / 2f + bitmapRadius
        val bitmapCenterY = (height - bitmapSize) / 2f + bitmapRadius
        Aroma.computeRect(targetRect, bitmapCenterX, bitmapCenterY, bitmapRadius, 1f)

        // On a resize, currentRect jumps to the new target without animating.
        currentRect.set(targetRect)
    }

    fun zoomBy(factor: Float, pixelX: Float, pixelY: Float) {
        if (factor == 1f) return
        tempRect.set(targetRect)
        var scale = factor
        // For example, with squareSize 600, width 2000 and factor 1.5, the result of 3000 exceeds
        // 2400, so scale becomes 1.2.
        if (tempRect.width() * factor > squareSize * maxZoom)
            scale = (squareSize * maxZoom) / tempRect.width()
        else if (tempRect.width() * factor < squareSize * minZoom)
            scale = (squareSize * minZoom) / tempRect.width()
        matrix.reset()
        // Scaling about the focus point keeps the content under the fingers in place.
        matrix.setScale(scale, scale, pixelX, pixelY)
        matrix.mapRect(tempRect)
        clampRect(tempRect)
        targetRect.set(tempRect)
        postRedraw()
    }

    fun scrollBy(distanceX: Float, distanceY: Float) {
        if (scaling) return
        tempRect.set(targetRect)
        matrix.reset()
        // GestureDetector reports distance as previous minus current position, so negating it
        // moves the content with the finger.
        matrix.setTranslate(-distanceX, -distanceY)
        matrix.mapRect(tempRect)
        clampRect(tempRect)
        targetRect.set(tempRect)
        postRedraw()
    }

    private fun clampRect(dstRect: RectF) {
        matrix.reset()

        // A rect wider than the view is shifted so no gap shows at either edge. A narrower one is
        // centred. For example, width 400 in a 600 view with left 50 gives -(-200)/2-50=50, so
        // left becomes 100.
        var xDiff = dstRect.width() - viewWidth
        xDiff = if (xDiff > 0) {
            when {
                dstRect.left > 0 -> -dstRect.left
                dstRect.right < viewWidth -> viewWidth - dstRect.right
                else -> 0f
            }
        } else -xDiff / 2f - dstRect.left
        matrix.postTranslate(xDiff, 0f)

        // Uses the same rule as the horizontal case, applied against viewHeight.
        var yDiff = dstRect.height() - viewHeight
        yDiff = if (yDiff > 0)
            when {
                dstRect.top > 0 -> -dstRect.top
                dstRect.bottom < viewHeight -> viewHeight - dstRect.bottom
                else -> 0f
            }
        else -yDiff / 2f - dstRect.top
        matrix.postTranslate(0f, yDiff)
        matrix.mapRect(dstRect)
    }

    fun toggleZoom(pixelX: Float, pixelY: Float) {
        // Above 70% of the maximum width, this zooms out to the minimum. Otherwise it zooms in,
        // and zoomBy's clamps cap the result.
        if (targetRect.width() > (squareSize * maxZoom * 0.7f))
            zoomBy(minZoom / maxZoom, pixelX, pixelY)
        else
            zoomBy(maxZoom / minZoom, pixelX, pixelY)
    }

    // zoom out to the minimum size and jump there without animation
    private fun resetZoom() = zoomBy(0.001f, 0f, 0f).also { currentRect.set(targetRect) }

    fun handleTap(e: MotionEvent) {
        // Maps through currentRect, the rect shown on screen, so a tap during an animation hits
        // what the user sees.
        val x = MathUtils.mapRange(0f, 1f, e.x, currentRect.left, currentRect.right)
        val y = MathUtils.mapRange(0f, 1f, e.y, currentRect.top, currentRect.bottom)
        val tappedAroma = aromaWheel.findAromaAt(x, y)
        // Taps on non-selectable aromas, or outside any aroma, do nothing and play no sound.
        if (tappedAroma != null && tappedAroma.isSelectable) {
            tappedAroma.toggle()
            val flv = selectedFlavours
            if (flv != null)
                // The contains checks keep the list free of duplicates and skip removing names it
                // lacks.
                if (tappedAroma.isSelected && !flv.contains(tappedAroma.name))
                    flv.add(tappedAroma.name)
                else if (!tappedAroma.isSelected && flv.contains(tappedAroma.name))
                    flv.remove(tappedAroma.name)
            log("touch on aroma")
            playSoundEffect(SoundEffectConstants.CLICK)
            // Forces a re-render so the toggled aroma's new outer edge appears.
            needsUpdate = true
            postRedraw()
        }
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (!scaling) scrollBy(distanceX, distanceY)
            return true
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            e?.let { toggleZoom(it.x, it.y) }
            return true
        }

        /**
         * This fires only after the double-tap window passes, so a double tap zooms without also
         * toggling an aroma.
         */
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            e?.let { handleTap(it) }
            return true
        }
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            scaling = true
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            scaling = false
        }

        override fun onScale(detector: ScaleGestureDetector?): Boolean {
            // scaleFactor is relative to the previous scale event, so successive calls compound.
            detector?.let { zoomBy(it.scaleFactor, it.focusX, it.focusY) }
            return true
        }
    }
}
