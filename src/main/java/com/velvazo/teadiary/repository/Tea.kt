package com.velvazo.teadiary.repository

import androidx.recyclerview.widget.DiffUtil
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity(tableName = "teas")
class Tea (
    name: String,
    shop: String,
    price: String,
    rating: Float,
    note: String,
    temp: Int,
    durationSec: Int,
    flavour: ArrayList<String>,
    images: ArrayList<String>,
    avatar: String
) {
    /**
     * Left at 0 so Room assigns a new key on insert; isEmpty also requires it to be 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var name: String = name

    var shop: String = shop

    var price: String = price

    var rating: Float = rating

    var note: String = note

    var temp: Int = temp

    var durationSec: Int = durationSec

    /**
     * Stored through FlavourConverter as one comma-joined string.
     */
    @TypeConverters(FlavourConverter::class)
    val flavour: ArrayList<String> = flavour

    /**
     * Has no converter of its own, but the database-level FlavourConverter applies to any
     * ArrayList<String>, so these paths are stored comma-joined too.
     */
    val images: ArrayList<String> = images

    var avatar: String = avatar

    constructor(): this(
        "",
        "",
        "",
        0f,
        "",
        0,
        0,
        ArrayList(),
        ArrayList(),
        ""
    )


    /**
     * Checks only the id, the text fields and the two lists; rating, temp, durationSec and avatar
     * are ignored, so a default Tea with only a rating set still counts as empty.
     */
    fun isEmpty() : Boolean {
        return (
                id == 0L &&
                name.isEmpty() &&
                shop.isEmpty() &&
                price.isEmpty() &&
                note.isEmpty() &&
                flavour.isEmpty() &&
                images.isEmpty()
                )
    }

    /**
     * Case-insensitive substring match over name, shop, note and the comma-joined flavours; an
     * empty filter matches every tea.
     */
    fun matchesFilter(filter: String) : Boolean {
        return (
                name.contains(filter, true) ||
                shop.contains(filter, true) ||
                note.contains(filter, true) ||
                FlavourConverter.joinFlavours(flavour).contains(filter, true)
                )
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Tea) return false

        if (name != other.name) return false
        if (shop != other.shop) return false
        if (price != other.price) return false
        // compareTo is used instead of != so that NaN equals NaN and 0.0f differs from -0.0f,
        // which agrees with Float.hashCode below.
        if (rating.compareTo(other.rating) != 0) return false
        if (note != other.note) return false
        if (temp != other.temp) return false
        if (durationSec != other.durationSec) return false
        if (flavour != other.flavour) return false
        if (images != other.images) return false
        if (avatar != other.avatar) return false

        return true
    }

    /**
     * Hashes the same fields as equals with the usual 31 multiplier and leaves out id, so equal
     * objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + shop.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + rating.hashCode()
        result = 31 * result + note.hashCode()
        result = 31 * result + temp
        result = 31 * result + durationSec
        result = 31 * result + flavour.hashCode()
        result = 31 * result + images.hashCode()
        result = 31 * result + avatar.hashCode()
        return result
    }

    override fun toString(): String {
        // super.toString() adds the class name and, in hex, the content hash from the overridden
        // hashCode above.
        return "$id - $name - ${super.toString()}"
    }

    class TeaDiffCallback : DiffUtil.ItemCallback<Tea>() {
        /**
         * Rows count as the same when their ids match; unsaved teas all have id 0 and so match
         * each other.
         */
        override fun areItemsTheSame(oldItem: Tea, newItem: Tea): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Tea, newItem: Tea): Boolean {
            // Delegates to equals, which skips id, so a change in any other field triggers a
            // rebind.
            return oldItem == newItem
        }
    }

}
