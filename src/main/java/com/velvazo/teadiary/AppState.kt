package com.velvazo.teadiary

/**
 * The app's settings and licence state in memory; SettingsStore.restoreSettings loads it from the
 * stored preferences, and the billing check sets pro.
 */
object AppState {
    /**
     * A chance between 0 and 1. At 0.3, about three leaves in ten show an ad.
     */
    private const val AD_CHANCE = 0.3

    private var pro = false
    private var licensed = false
    /**
     * Launch count, which AdService compares with the count stored at the last ad.
     */
    private var launches = 0
    // true = Celsius, as SettingsStore.saveTemperatureUnits writes it
    private var celsius = true

    val isPro get() = pro

    val isMetric get() = celsius

    fun setPro(value: Boolean) {
        pro = value
    }

    fun isLicensed() = licensed

    fun setLicensed(value: Boolean) {
        licensed = value
    }

    fun launchCount() = launches

    fun setLaunchCount(value: Int) {
        launches = value
    }

    fun isTemperatureUnits() = celsius

    fun setTemperatureUnits(value: Boolean) {
        celsius = value
    }

    // The chance of an ad when leaving the list; pro users see none.
    fun getAdChance() = if (pro) 0.0 else AD_CHANCE
}
