/*
 * Converts a tea's flavour list to and from one comma-joined string for Room. Parsing trims each
 * piece and drops blank ones, so an empty or blank string gives an empty list. Example: " a, ,b"
 * gives [a, b].
 */
package com.velvazo.teadiary.repository

import androidx.room.TypeConverter
import util.logging.log

class FlavourConverter {

    @TypeConverter
    fun flavoursToString(list: ArrayList<String>): String {
        return joinFlavours(list)
    }

    @TypeConverter
    fun stringToFlavours(data: String): ArrayList<String> {
        return parseFlavours(data)
    }

    companion object {
        fun joinFlavours(list: ArrayList<String>): String {
            log("fromFlavours = list $list result = ${list.joinToString(",")}")
            return list.joinToString(",")
        }

        fun parseFlavours(data: String): ArrayList<String> {

            return data
                .split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .toCollection(ArrayList())
        }
    }
}
