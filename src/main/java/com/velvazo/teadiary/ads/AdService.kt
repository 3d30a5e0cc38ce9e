package com.velvazo.teadiary.ads

import android.content.Context
import com.velvazo.teadiary.AppState
import com.velvazo.teadiary.util.MathUtils
import com.velvazo.teadiary.util.SettingsStore
import util.logging.log

/**
 * Decides whether an ad is due and records it with SettingsStore. No ad network is served here:
 * showing the ad is a plain stand-in that only logs it.
 */
class AdService(private val context: Context, private val config: AdConfig) {

    // Returns whether an ad was shown; never for pro, and forced ones skip the wait.
    fun showAd(force: Boolean): Boolean {
        if (AppState.isPro) return false
        val now = System.currentTimeMillis()
        val launchCount = AppState.launchCount()
        // Without force, both must hold: minIntervalMs has passed since the last ad, and at least
        // launchesBetweenAds launches have come since it.
        val due = force ||
                (!MathUtils.isWithinWindow(SettingsStore.getAdLastShowTime(context), now, config.minIntervalMs) &&
                        launchCount - SettingsStore.getAdLastShowLaunchCount(context) >= config.launchesBetweenAds)
        if (!due) return false
        log("ad shown")
        // Time and launch count are stored together, so the next check measures both from this ad.
        SettingsStore.saveAdLastShown(context, now, launchCount)
        return true
    }
}
