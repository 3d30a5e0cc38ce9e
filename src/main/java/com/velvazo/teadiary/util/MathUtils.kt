package com.velvazo.teadiary.util

import android.content.Context
import android.util.TypedValue
import com.facebook.common.util.UriUtil
import java.io.File
import java.util.ArrayList
import java.util.Random
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.sqrt

class MathUtils {
    companion object {

        private val random = Random()

        /**
         * @param dp A value in dp (density independent pixels).
         * @return The equivalent value in pixels.
         */
        fun dpToPx(context: Context, dp: Float): Float {
            val r = context.resources
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.displayMetrics
            )
        }

        /**
         * Converts each file path into a URI string, keeping the input order.
         */
        fun toImageUris(images: ArrayList<String>): ArrayList<String> {
            val result = ArrayList<String>()
            images.forEach { path ->
                val file = File(path)
                val uri = UriUtil.getUriForFile(file)
                result.add(uri.toString())
            }

            return result
        }

        // Goes a step towards the target value, snapping to it when within 1.
        fun stepTowards(bearing: Float, targetBearing: Float, speed: Float): Float {
            if (abs(bearing - targetBearing) <= 1f) {
                return targetBearing
            }

            // Covers 1/speed of the remaining gap each call, e.g. 0 towards 10 at speed 2 gives 5,
            // then 7.5; speed must be non-zero.
            return (targetBearing - bearing) / speed + bearing
        }

        // Returns the distance between two points.
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Double {
            // Squares are summed in Float before widening, so very large coordinates can lose
            // precision.
            return sqrt(((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)).toDouble())
        }

        // Returns the angle in radians with a horizontal line to the right passing by point 1.
        fun angle(x1: Float, y1: Float, x2: Float, y2: Float): Double {
            // acos gives 0..PI, so the y comparison picks the lower half-turn; identical points
            // divide by zero and give NaN.
            val angle = acos((x1 - x2) / distance(x1, y1, x2, y2))
            return if (y1 > y2) Math.PI * 2 - angle else angle
        }

        fun randomBetween(a: Float, b: Float): Float {
            // Swapping the bounds lets callers pass them in either order; the result lies in [a,
            // b).
            return if (a > b) randomBetween(b, a) else a + random.nextFloat() * (b - a)
        }

        // Linearly maps inVal from [inVal0, inVal1] onto [outVal0, outVal1], clamped at the ends.
        fun mapRange(
            outVal0: Float,
            outVal1: Float,
            inVal: Float,
            inVal0: Float,
            inVal1: Float
        ): Float {
            // With equal bounds the second branch runs and returns outVal0 or outVal1 without
            // dividing.
            return if (inVal1 > inVal0) {
                when {
                    inVal <= inVal0 -> outVal0
                    inVal >= inVal1 -> outVal1
                    else -> (inVal - inVal0) / (inVal1 - inVal0) * (outVal1 - outVal0) + outVal0
                }
            } else {
                // Descending input range: e.g. inVal 7 over [10, 0] onto [0, 100] gives (1 - 0.7)
                // * 100 = 30.
                when {
                    inVal >= inVal0 -> outVal0
                    inVal <= inVal1 -> outVal1
                    else -> (1 - (inVal - inVal1) / (inVal0 - inVal1)) * (outVal1 - outVal0) + outVal0
                }
            }
        }

        /**
         * Checks max first, so when min exceeds max the result is always max.
         */
        fun clamp(value: Int, min: Int, max: Int): Int {
            return when {
                value > max -> {
                    max
                }
                value < min -> {
                    min
                }
                else -> {
                    value
                }
            }
        }

        // Whether value lies between start and end, in either order.
        fun inRange(start: Long, end: Long, value: Long): Boolean {
            return if (start <= end) {
                value in start..end
            } else {
                value in end..start
            }
        }

        // Whether startWindow lies no more than windowLength before stopAt.
        fun isWithinWindow(startWindow: Long, stopAt: Long, windowLength: Long): Boolean {
            // Both ends inclusive: stopAt 100 with length 10 accepts 90 through 100.
            return startWindow <= stopAt && startWindow >= stopAt - windowLength
        }
    }
}
