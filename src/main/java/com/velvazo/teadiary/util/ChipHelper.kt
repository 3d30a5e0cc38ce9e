package com.velvazo.teadiary.util

import android.content.Context
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.velvazo.teadiary.R
import com.velvazo.teadiary.repository.Tea

/**
 * Fills the chips of the edit form and the list cards. A temperature from 1000 up is Fahrenheit
 * plus 1000, as TemperatureDialogFragment stores it; 0 means no value.
 */
object ChipHelper {

    // Edit form: the value, or the chip's plain label when there is none.
    fun setTempChip(context: Context, chip: Chip, tea: Tea) {
        if (!setupTempChip(context, chip, tea)) chip.text = context.getString(R.string.temperature)
    }

    fun setTimeChip(context: Context, chip: Chip, tea: Tea) {
        if (!setupTimeChip(context, chip, tea)) chip.text = context.getString(R.string.duration)
    }

    // List card: fills the chip and tells whether the tea has a value, e.g. 90°C or 194°F.
    fun setupTempChip(context: Context, chip: Chip, tea: Tea): Boolean {
        if (tea.temp == 0) return false
        // A stored 1194 shows as 194°F, and a stored 90 shows as 90°C.
        chip.text = if (tea.temp >= 1000) "${tea.temp - 1000}°F" else "${tea.temp}°C"
        return true
    }

    // Minutes and seconds, e.g. 125 s shows as 2:05.
    fun setupTimeChip(context: Context, chip: Chip, tea: Tea): Boolean {
        if (tea.durationSec == 0) return false
        // String.format uses the default locale, so the digits follow it.
        chip.text = String.format("%d:%02d", tea.durationSec / 60, tea.durationSec % 60)
        return true
    }

    // Adds the trimmed text when it is not empty and not listed yet, with its chip.
    fun addFlavour(context: Context, text: String, flavours: ArrayList<String>, group: ChipGroup) {
        val flavour = text.trim()
        // The check is case-sensitive, so "Mint" and "mint" are both kept.
        if (flavour.isEmpty() || flavours.contains(flavour)) return
        flavours.add(flavour)
        group.addView(createChip(context, flavour, flavours, group, true))
    }

    fun updateFlavourChips(context: Context, flavours: ArrayList<String>, group: ChipGroup) {
        // max equals the list size, so every flavour gets a chip.
        addFlavourChips(context, flavours, group, showMark = true, max = flavours.size)
    }

    // Shows the first max flavours in place of what the group held; with showMark a chip's close
    // icon removes its flavour from the list.
    fun addFlavourChips(context: Context, flavours: ArrayList<String>, group: ChipGroup, showMark: Boolean, max: Int) {
        group.removeAllViews()
        // Views are cleared first, so a second call does not show chips twice.
        flavours.take(max).forEach { group.addView(createChip(context, it, flavours, group, showMark)) }
    }

    private fun createChip(context: Context, flavour: String, flavours: ArrayList<String>, group: ChipGroup, showMark: Boolean): Chip {
        val chip = Chip(context)
        chip.text = flavour
        chip.isCloseIconVisible = showMark
        // The listener changes the caller's list itself. addFlavour keeps entries unique, so only
        // this flavour is removed.
        if (showMark) chip.setOnCloseIconClickListener {
            flavours.remove(flavour)
            group.removeView(chip)
        }
        return chip
    }
}
