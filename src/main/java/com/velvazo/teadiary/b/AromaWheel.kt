/*
 * Maps a point inside a unit square to an entry of a circular aroma wheel. The constructor builds
 * one fixed table of Aroma entries from colour constants and localized strings. findAromaAt turns
 * a point into two values: a distance from the centre (0.5, 0.5), doubled, and a segment index
 * taken from the angle around that centre. matchAroma then scans the table in array order and
 * returns the first entry whose matches accepts both values. Because of this order, the leaf
 * entries listed first win over the group entries listed after them whenever both would accept.
 */
package com.velvazo.teadiary.b

import android.content.Context
import android.graphics.Color
import com.velvazo.teadiary.R
import com.velvazo.teadiary.util.MathUtils

/**
 * The context is a plain constructor parameter, not a property, so it is read only while the
 * initializers run and is not kept. Strings are therefore resolved once, in the locale active at
 * construction; a locale change needs a new AromaWheel.
 */
class AromaWheel(context: Context) {

    /**
     * Kotlin runs property initializers in declaration order, so these colour fields must stay
     * above aromas, which reads them. Color.parseColor throws IllegalArgumentException on a
     * malformed string, which would fail construction.
     */
    private val greenGrass = Color.parseColor("#4caf50")
    /**
     * greenGrass, greenHerb and greenVegetable parse the same hex value, so those three leaf
     * groups share one colour even though they are separate fields.
     */
    private val greenHerb = Color.parseColor("#4caf50")
    private val greenVegetable = Color.parseColor("#4caf50")
    private val amberFloral = Color.parseColor("#ffc107")
    private val purpleSweet = Color.parseColor("#ba68c8")
    /**
     * The four pink fields share one hex value, as do amberFloral and amberAnimal further down.
     */
    private val pinkFruit = Color.parseColor("#ec407a")
    private val pinkTropical = Color.parseColor("#ec407a")
    private val pinkCitrus = Color.parseColor("#ec407a")
    private val pinkBerry = Color.parseColor("#ec407a")
    private val orangeNutty = Color.parseColor("#ff9800")
    private val orangeSpicy = Color.parseColor("#ff5722")
    private val redFire = Color.parseColor("#e53935")
    private val amberAnimal = Color.parseColor("#ffc107")
    private val cyanMarine = Color.parseColor("#00bcd4")
    private val tealMineral = Color.parseColor("#0097a7")
    private val brownWood = Color.parseColor("#895e41")
    private val brownEarth = Color.parseColor("#795548")
    private val brownOther = Color.parseColor("#5d4037")

    /**
     * Holds 108 leaf entries, built with 3 and an index from 0 to 107, followed by 18 group
     * entries built with 1, 2 and two leaf indices. The group bounds run on without gaps: each
     * starts one past the previous end, from 0..3 (grass) to 102..107 (other). For example, herbs
     * with 4 and 10 spans fennel to mint. When a leaf is inserted, later leaf indices and every
     * later group bound must shift together. Each group colour is a shade close to the colour of
     * its leaves but not the same.
     */
    val aromas = arrayOf(
        Aroma(3, 0, greenGrass, context.getString(R.string.fresh_cut_grass)),
        Aroma(3, 1, greenGrass, context.getString(R.string.wet_straw)),
        Aroma(3, 2, greenGrass, context.getString(R.string.fresh_hay)),
        Aroma(3, 3, greenGrass, context.getString(R.string.bamboo)),
        Aroma(3, 4, greenHerb, context.getString(R.string.fennel)),
        Aroma(3, 5, greenHerb, context.getString(R.string.parsley)),
        Aroma(3, 6, greenHerb, context.getString(R.string.basil)),
        Aroma(3, 7, greenHerb, context.getString(R.string.thyme)),
        Aroma(3, 8, greenHerb, context.getString(R.string.sage)),
        Aroma(3, 9, greenHerb, context.getString(R.string.spinach)),
        Aroma(3, 10, greenHerb, context.getString(R.string.mint)),
        Aroma(3, 11, greenVegetable, context.getString(R.string.peas)),
        Aroma(3, 12, greenVegetable, context.getString(R.string.asparagus)),
        Aroma(3, 13, greenVegetable, context.getString(R.string.broccoli)),
        Aroma(3, 14, greenVegetable, context.getString(R.string.green_beans)),
        Aroma(3, 15, greenVegetable, context.getString(R.string.bean_sprouts)),
        Aroma(3, 16, amberFloral, context.getString(R.string.jasmine)),
        Aroma(3, 17, amberFloral, context.getString(R.string.chrysanthemum)),
        Aroma(3, 18, amberFloral, context.getString(R.string.rose)),
        Aroma(3, 19, amberFloral, context.getString(R.string.orchid)),
        Aroma(3, 20, amberFloral, context.getString(R.string.lilac)),
        Aroma(3, 21, amberFloral, context.getString(R.string.gardenia)),
        Aroma(3, 22, amberFloral, context.getString(R.string.lily)),
        Aroma(3, 23, amberFloral, context.getString(R.string.osmanthus)),
        Aroma(3, 24, amberFloral, context.getString(R.string.lavender)),
        Aroma(3, 25, amberFloral, context.getString(R.string.sweet_pea)),
        Aroma(3, 26, purpleSweet, context.getString(R.string.chocolate)),
        Aroma(3, 27, purpleSweet, context.getString(R.string.milk)),
        Aroma(3, 28, purpleSweet, context.getString(R.string.honey)),
        Aroma(3, 29, purpleSweet, context.getString(R.string.caramel)),
        Aroma(3, 30, purpleSweet, context.getString(R.string.toffee)),
        Aroma(3, 31, purpleSweet, context.getString(R.string.maple_syrup)),
        Aroma(3, 32, purpleSweet, context.getString(R.string.golden_syrup)),
        Aroma(3, 33, purpleSweet, context.getString(R.string.malt)),
        Aroma(3, 34, purpleSweet, context.getString(R.string.biscuit)),
        Aroma(3, 35, purpleSweet, context.getString(R.string.bread)),
        Aroma(3, 36, pinkFruit, context.getString(R.string.apple)),
        Aroma(3, 37, pinkFruit, context.getString(R.string.apricot)),
        Aroma(3, 38, pinkFruit, context.getString(R.string.pear)),
        Aroma(3, 39, pinkFruit, context.getString(R.string.peach)),
        Aroma(3, 40, pinkFruit, context.getString(R.string.grape)),
        Aroma(3, 41, pinkFruit, context.getString(R.string.cherry)),
        Aroma(3, 42, pinkFruit, context.getString(R.string.plum)),
        Aroma(3, 43, pinkTropical, context.getString(R.string.melon)),
        Aroma(3, 44, pinkTropical, context.getString(R.string.mango)),
        Aroma(3, 45, pinkTropical, context.getString(R.string.pineapple)),
        Aroma(3, 46, pinkTropical, context.getString(R.string.banana)),
        Aroma(3, 47, pinkTropical, context.getString(R.string.lychee)),
        Aroma(3, 48, pinkCitrus, context.getString(R.string.orange)),
        Aroma(3, 49, pinkCitrus, context.getString(R.string.grapefruit)),
        Aroma(3, 50, pinkCitrus, context.getString(R.string.lemon)),
        Aroma(3, 51, pinkCitrus, context.getString(R.string.lime)),
        Aroma(3, 52, pinkCitrus, context.getString(R.string.bergamot)),
        Aroma(3, 53, pinkBerry, context.getString(R.string.blueberry)),
        Aroma(3, 54, pinkBerry, context.getString(R.string.raspberry)),
        Aroma(3, 55, pinkBerry, context.getString(R.string.strawberry)),
        Aroma(3, 56, pinkBerry, context.getString(R.string.blackcurrant)),
        Aroma(3, 57, orangeNutty, context.getString(R.string.pine_nuts)),
        Aroma(3, 58, orangeNutty, context.getString(R.string.walnut)),
        Aroma(3, 59, orangeNutty, context.getString(R.string.peanut)),
        Aroma(3, 60, orangeNutty, context.getString(R.string.almond)),
        Aroma(3, 61, orangeNutty, context.getString(R.string.chestnut)),
        Aroma(3, 62, orangeNutty, context.getString(R.string.roasted_nuts)),
        Aroma(3, 63, orangeSpicy, context.getString(R.string.cinnamon)),
        Aroma(3, 64, orangeSpicy, context.getString(R.string.nutmeg)),
        Aroma(3, 65, orangeSpicy, context.getString(R.string.pepper)),
        Aroma(3, 66, orangeSpicy, context.getString(R.string.vanilla)),
        Aroma(3, 67, orangeSpicy, context.getString(R.string.clove)),
        Aroma(3, 68, orangeSpicy, context.getString(R.string.cardamom)),
        Aroma(3, 69, orangeSpicy, context.getString(R.string.licorice)),
        Aroma(3, 70, orangeSpicy, context.getString(R.string.star_anise)),
        Aroma(3, 71, orangeSpicy, context.getString(R.string.ginger)),
        Aroma(3, 72, orangeSpicy, context.getString(R.string.cocoa)),
        Aroma(3, 73, orangeSpicy, context.getString(R.string.coffee)),
        Aroma(3, 74, redFire, context.getString(R.string.smoke)),
        Aroma(3, 75, redFire, context.getString(R.string.toast)),
        Aroma(3, 76, redFire, context.getString(R.string.tobacco)),
        Aroma(3, 77, redFire, context.getString(R.string.burnt)),
        Aroma(3, 78, amberAnimal, context.getString(R.string.leather)),
        Aroma(3, 79, amberAnimal, context.getString(R.string.musk)),
        Aroma(3, 80, amberAnimal, context.getString(R.string.wet_wool)),
        Aroma(3, 81, cyanMarine, context.getString(R.string.fish)),
        Aroma(3, 82, cyanMarine, context.getString(R.string.seaweed)),
        Aroma(3, 83, cyanMarine, context.getString(R.string.ocean_air)),
        Aroma(3, 84, tealMineral, context.getString(R.string.metal)),
        Aroma(3, 85, tealMineral, context.getString(R.string.chalk)),
        Aroma(3, 86, tealMineral, context.getString(R.string.sulphur)),
        Aroma(3, 87, tealMineral, context.getString(R.string.salt)),
        Aroma(3, 88, brownWood, context.getString(R.string.wet_wood)),
        Aroma(3, 89, brownWood, context.getString(R.string.bark)),
        Aroma(3, 90, brownWood, context.getString(R.string.sawdust)),
        Aroma(3, 91, brownWood, context.getString(R.string.pine)),
        Aroma(3, 92, brownWood, context.getString(R.string.cedar)),
        Aroma(3, 93, brownWood, context.getString(R.string.oak)),
        Aroma(3, 94, brownWood, context.getString(R.string.mahogany)),
        Aroma(3, 95, brownWood, context.getString(R.string.eucalyptus)),
        Aroma(3, 96, brownEarth, context.getString(R.string.damp_earth)),
        Aroma(3, 97, brownEarth, context.getString(R.string.musty)),
        Aroma(3, 98, brownEarth, context.getString(R.string.moss)),
        Aroma(3, 99, brownEarth, context.getString(R.string.compost)),
        Aroma(3, 100, brownEarth, context.getString(R.string.rotten_wood)),
        Aroma(3, 101, brownEarth, context.getString(R.string.mushrooms)),
        Aroma(3, 102, brownOther, context.getString(R.string.paper)),
        Aroma(3, 103, brownOther, context.getString(R.string.plastic)),
        Aroma(3, 104, brownOther, context.getString(R.string.medicines)),
        Aroma(3, 105, brownOther, context.getString(R.string.perfume)),
        Aroma(3, 106, brownOther, context.getString(R.string.alcohol)),
        Aroma(3, 107, brownOther, context.getString(R.string.soap)),
        Aroma(1, 2, 0, 3, Color.parseColor("#43a047"), context.getString(R.string.grass)),
        Aroma(1, 2, 4, 10, Color.parseColor("#43a047"), context.getString(R.string.herbs)),
        Aroma(1, 2, 11, 15, Color.parseColor("#43a047"), context.getString(R.string.vegetables)),
        Aroma(1, 2, 16, 25, Color.parseColor("#ffb300"), context.getString(R.string.floral)),
        Aroma(1, 2, 26, 35, Color.parseColor("#ab47bc"), context.getString(R.string.sweet)),
        Aroma(1, 2, 36, 42, Color.parseColor("#e91e63"), context.getString(R.string.fruit)),
        Aroma(1, 2, 43, 47, Color.parseColor("#e91e63"), context.getString(R.string.tropical)),
        Aroma(1, 2, 48, 52, Color.parseColor("#e91e63"), context.getString(R.string.citrus)),
        Aroma(1, 2, 53, 56, Color.parseColor("#e91e63"), context.getString(R.string.berry)),
        Aroma(1, 2, 57, 62, Color.parseColor("#fb8c00"), context.getString(R.string.nutty)),
        Aroma(1, 2, 63, 73, Color.parseColor("#f4511e"), context.getString(R.string.spicy)),
        Aroma(1, 2, 74, 77, Color.parseColor("#d32f2f"), context.getString(R.string.fire)),
        Aroma(1, 2, 78, 80, Color.parseColor("#ffb300"), context.getString(R.string.animal)),
        Aroma(1, 2, 81, 83, Color.parseColor("#00acc1"), context.getString(R.string.marine)),
        Aroma(1, 2, 84, 87, Color.parseColor("#00838f"), context.getString(R.string.mineral)),
        Aroma(1, 2, 88, 95, Color.parseColor("#895330"), context.getString(R.string.wood)),
        Aroma(1, 2, 96, 101, Color.parseColor("#6d4c41"), context.getString(R.string.earth)),
        Aroma(1, 2, 102, 107, Color.parseColor("#4e342e"), context.getString(R.string.other))
    )

    /**
     * Coordinates outside [0, 1] on either axis return null before any geometry is done; both
     * edges 0 and 1 are accepted.
     */
    fun findAromaAt(x: Float, y: Float): Aroma? =
        if (x > 1 || x < 0 || y > 1 || y < 0) null
        else {
            // Doubling rescales the result so that a distance of 0.5 from the centre, half the
            // square's width, becomes 1.0.
            val distance =
                MathUtils.distance(x, y, 0.5f, 0.5f).toFloat() * 2
            // The centre is passed as the second point; toWheelAngle treats the result as radians.
            val angle = MathUtils.angle(x, y, 0.5f, 0.5f)
            // The angle is normalised to [0, 360) before indexing, so angleToIndex never receives
            // a negative value.
            val wheelAngle = toWheelAngle(angle)
            // Depends on the wheel angle only; the distance is not involved in picking the
            // segment.
            val segmentIndex = angleToIndex(wheelAngle)
            // Returns null if no table entry accepts this distance and index.
            matchAroma(distance, segmentIndex)
        }

    // Converts a math angle in radians to wheel degrees in [0, 360), measured from the top
    private fun toWheelAngle(angle: Double): Float {
        // Turning the angle into 90 minus its degree value moves zero to the top. For example, π/2
        // radians gives 0, 0 gives 90, and π gives -90.
        val degrees = 90 - Math.toDegrees(angle)
        // In Kotlin, % keeps the sign of the dividend, so -90 % 360 would stay -90. Adding 720
        // first keeps the value positive for any result down to -720: -90 becomes 630, and 630 %
        // 360 is 270.
        return ((degrees + 720) % 360).toFloat()
    }

    /**
     * A linear scan over all 126 entries in array order, with no early sorting or lookup. The
     * first entry that accepts is returned, so moving an entry earlier in aromas changes which one
     * wins on overlap.
     */
    private fun matchAroma(distance: Float, segmentIndex: Int): Aroma? {
        for (aroma in aromas) {
            if (aroma.matches(distance, segmentIndex)) return aroma
        }
        return null
    }

    /**
     * Each segment spans 360 divided by the segment count, and toInt truncates; the angle is never
     * negative, so truncation acts as floor. For a count of 108, each segment spans about 3.33
     * degrees, so 10 degrees gives index 3. The % 360 folds a value that rounded up to exactly
     * 360f back to 0. Such a value can come from the Double-to-Float conversion in toWheelAngle,
     * and without the fold it would give an index one past the last segment.
     */
    private fun angleToIndex(angle: Float) =
        (angle % 360 / (360f / Aroma.AromaGeometry.segmentCount())).toInt()
}
