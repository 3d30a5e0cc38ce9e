/*
 * Exercises the settings screen of MainActivity: the intents its rows start, how the buy row
 * follows the pro state, and when ads are shown and recorded. Rows are reached through the
 * settings fragment's RecyclerView, scrolled into view first. Started intents are popped in order
 * from the Robolectric shadow activity. Each test begins from the AppTest reset, and the purchase
 * list that BillingClient keeps in a static field is emptied after each test, so a recorded
 * purchase cannot make the next test pro.
 */
package com.velvazo.teadiary

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.velvazo.teadiary.ads.AdConfig
import com.velvazo.teadiary.ads.AdService
import com.velvazo.teadiary.ui.activity.SettingsFragment
import com.velvazo.teadiary.util.SettingsStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    @After
    fun clearPurchases() = BillingClient.clearPurchasesForTest()

    private fun settings() =
        activity.supportFragmentManager.findFragmentByTag("settingsFragment") as SettingsFragment

    // The settings row at this position, scrolled to: 0 buy pro, 1 translation, 2 rate, 3 all apps, 4 share.
    private fun row(position: Int): View {
        // RecyclerView binds holders only for laid-out rows, so without the scroll and settle
        // findViewHolderForAdapterPosition gives null for an off-screen row and the !! throws.
        settings().listView.scrollToPosition(position)
        settle()
        return settings().listView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun clickRow(position: Int) {
        row(position).performClick()
        settle()
    }

    private fun buyRowEnabled() = row(0).isEnabled

    /**
     * nextStartedActivity removes the oldest started intent from the queue, so each row click must
     * be matched by exactly one call here; with nothing started it gives null and the next line
     * throws.
     */
    private fun nextView(): Uri {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.data!!
    }

    @Test
    fun settingsRowsStartTheirIntentsAndBackReturnsToTheList() {
        start()
        click(R.id.settings_btn)
        assertTrue(settings().isVisible)
        assertEquals(5, settings().listView.adapter!!.itemCount)
        clickRow(1)
        assertEquals(Uri.parse(activity.getString(R.string.translation_url)), nextView())
        clickRow(2)
        assertEquals(Uri.parse("market://details?id=com.velvazo.teadiary"), nextView())
        clickRow(3)
        assertEquals(Uri.parse(activity.getString(R.string.all_apps_url)), nextView())
        clickRow(4)
        // The share row starts a chooser, so the ACTION_SEND intent has to be unwrapped from its
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Back closes the settings fragment rather than the activity, bringing the settings button
        // and the cards back.
        activity.onBackPressed()
        settle()
        assertFalse(settings().isVisible)
        assertEquals(View.VISIBLE, view<View>(R.id.settings_btn).visibility)
        assertEquals(View.VISIBLE, cards().visibility)
    }

    @Test
    fun unpaidUserCanStartTheBillingFlowButStaysUnpaid() {
        start()
        click(R.id.settings_btn)
        assertFalse(AppState.isPro)
        assertTrue(buyRowEnabled())
        clickRow(0)
        // the stand-in billing flow answers USER_CANCELED to the activity
        assertTrue(ShadowLog.getLogsForTag("TeaDiary").any { it.msg == "onPurchasesUpdated 1" })
        assertFalse(AppState.isPro)
        assertTrue(buyRowEnabled())
    }

    @Test
    fun recordedPurchaseMakesTheAppPro() {
        // Recorded before start(), so the purchase exists throughout activity setup.
        BillingClient.recordPurchaseForTest("com.velvazo.teadiary.pro")
        start()
        click(R.id.settings_btn)
        assertTrue(AppState.isPro)
        assertFalse(buyRowEnabled())
    }

    @Test
    fun leavingTheListShowsAnAdByChanceAndRecordsIt() {
        start()
        // an ad comes with chance 0.3 each time; 0.7^60 makes missing it practically impossible
        for (i in 1..60) {
            if (SettingsStore.getAdLastShowTime(activity) != 0L) break
            click(R.id.settings_btn)
            activity.onBackPressed()
            settle()
        }
        assertTrue(SettingsStore.getAdLastShowTime(activity) > 0L)
        // The count is 1 because the single start() raised the stored launch count from 0.
        assertEquals(1, SettingsStore.getAdLastShowLaunchCount(activity))
    }

    @Test
    fun eachStartAddsOneToTheStoredLaunchCount() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // commit writes synchronously, so the seeded 4 is in place before start() reads it; one
        // start gives 5.
        prefs.edit().putInt("launch_count", 4).commit()
        start()
        assertEquals(5, prefs.getInt("launch_count", 0))
        assertEquals(5, AppState.launchCount())
    }

    @Test
    fun savedTemperatureUnitReachesAppState() {
        start()
        SettingsStore.saveTemperatureUnits(activity, false)
        settle()
        assertFalse(AppState.isTemperatureUnits())
    }

    @Test
    fun adRulesPerProIntervalAndLaunchCount() {
        val app = RuntimeEnvironment.getApplication()
        SettingsStore.init(app)
        val ads = AdService(app, AdConfig(app))
        AppState.setLaunchCount(3)
        AppState.setPro(true)
        assertFalse(ads.showAd(true))
        AppState.setPro(false)
        assertTrue(ads.showAd(true))
        assertEquals(3, SettingsStore.getAdLastShowLaunchCount(app))
        assertFalse(ads.showAd(false)) // within the interval
        // 240000 ms ago, which the next assertions treat as past the interval; with launch count 3
        // also saved, the time rule passes but the launch rule still blocks until the count moves
        // to 4.
        val old = System.currentTimeMillis() - 4 * 60 * 1000L
        SettingsStore.saveAdLastShown(app, old, 3)
        assertFalse(ads.showAd(false)) // interval over, but no launch since
        AppState.setLaunchCount(4)
        assertTrue(ads.showAd(false))
        assertEquals(4, SettingsStore.getAdLastShowLaunchCount(app))
        assertTrue(SettingsStore.getAdLastShowTime(app) > old)
        assertFalse(ads.showAd(false)) // recorded: not due again
    }
}
