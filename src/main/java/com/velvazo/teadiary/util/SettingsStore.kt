/*
 * Wraps the default SharedPreferences. It copies stored settings into AppState and writes the
 * temperature units, ad-display and launch-count values back. init must run before any other call,
 * because preferences is lateinit and reading it earlier throws. Every write uses apply, so
 * changes are queued asynchronously instead of being committed before return.
 */
package com.velvazo.teadiary.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.velvazo.teadiary.AppState
import com.velvazo.teadiary.R

object SettingsStore {
    private lateinit var preferences: SharedPreferences

    fun getPreferences(): SharedPreferences {
        return preferences
    }

    fun init(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    // Loads the stored value for the given key into AppState; an empty key loads every setting.
    fun restoreSettings(key: String?, context: Context) {
        try {
            // Keys come from string resources, and each read uses the current AppState value as
            // its default, so a missing preference leaves AppState unchanged.
            val licensedKey = context.getString(R.string.licensed_key)
            val currentLicensed = AppState.isLicensed()
            // A null key skips every setting; a matching key restores only this setting.
            if (key != null && (key.isEmpty() || key == licensedKey)) {
                AppState.setLicensed(getPreferences().getBoolean(licensedKey, currentLicensed))
            }

            val launchCountKey = context.getString(R.string.launch_count_key)
            val currentCount = AppState.launchCount()
            if (key != null && (key.isEmpty() || key == launchCountKey)) {
                AppState.setLaunchCount(getPreferences().getInt(launchCountKey, currentCount))
            }

            val unitsKey = context.getString(R.string.units_temperature_key)
            val currentUnits = AppState.isTemperatureUnits()
            if (key != null && (key.isEmpty() || key == unitsKey)) {
                AppState.setTemperatureUnits(
                    getPreferences().getBoolean(
                        unitsKey,
                        currentUnits
                    )
                )
            }
        } catch (e: Exception) {
            // Any failure wipes every stored preference, not only the one that failed. One such
            // failure is getBoolean throwing ClassCastException when a key holds another type.
            clearAll()
            e.printStackTrace()
        }
    }

    fun saveTemperatureUnits(context: Context, value: Boolean) {
        val prefs = getPreferences()
        val editor = prefs.edit()
        editor.putBoolean(context.getString(R.string.units_temperature_key), value)
        editor.apply()
    }

    /**
     * Puts the time and the launch count into one editor, so both are applied as a single batch.
     */
    fun saveAdLastShown(context: Context, time: Long, launchCount: Int) {
        val prefs = getPreferences()
        val editor = prefs.edit()
        editor.putLong(context.getString(R.string.ad_last_show_time_key), time)
        editor.putInt(context.getString(R.string.ad_last_show_launch_count_key), launchCount)
        editor.apply()
    }

    private fun clearAll() {
        val prefs = getPreferences()
        val editor = prefs.edit()
        editor.clear()
        editor.apply()
    }

    /**
     * Both getters return 0 when nothing has been saved yet.
     */
    fun getAdLastShowTime(context: Context) = getPreferences().getLong(
        context.getString(R.string.ad_last_show_time_key),
        0
    )

    fun getAdLastShowLaunchCount(context: Context) = getPreferences().getInt(
        context.getString(R.string.ad_last_show_launch_count_key),
        0
    )

    // Stores the incremented launch count and returns the previous one.
    fun incrementLaunchCount(context: Context): Int {
        // Reads the count from AppState, not from preferences, and leaves AppState unchanged.
        // Example: an AppState count of 4 stores 5 and returns 4.
        val launchCount = AppState.launchCount()
        val newLaunchCount = launchCount + 1
        val editor: SharedPreferences.Editor = getPreferences().edit()
        editor.putInt(context.getString(R.string.launch_count_key), newLaunchCount)
        editor.apply()
        return launchCount
    }
}
