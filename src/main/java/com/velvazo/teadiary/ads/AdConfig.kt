package com.velvazo.teadiary.ads

import android.content.Context

// When an ad may be shown again after the last one.
class AdConfig(context: Context) {
    /**
     * Three minutes: 3 * 60 * 1000 = 180000 ms.
     */
    val minIntervalMs = 3 * 60 * 1000L
    val launchesBetweenAds = 1
}
