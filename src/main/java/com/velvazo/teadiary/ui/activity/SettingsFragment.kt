/*
 * Builds the settings screen from the settings XML preference resource and attaches click handlers
 * to individual entries. The hosting context must implement SettingsEventListener, which is
 * checked in onAttach. A click on the pro entry is forwarded to that listener only while
 * AppState.isPro is false. The other entries hand the fragment's context to FragmentSwitcher.
 * updateProPref disables the pro entry for pro users and can be called again once the pro state
 * changes.
 */
package com.velvazo.teadiary.ui.activity

import android.content.Context
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.velvazo.teadiary.AppState
import com.velvazo.teadiary.R
import com.velvazo.teadiary.util.FragmentSwitcher
import util.logging.log

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * This is resolved on first access and then cached, so the first read has to come after
     * setPreferencesFromResource in onCreatePreferences. If the XML has no entry with this key,
     * the value is null and every safe call on it is skipped.
     */
    private val proPref by lazy { findPreference<Preference>(getString(R.string.buy_pro_pref_key)) }

    private var listener: SettingsEventListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        log("onAttach")
        // Throws at attach time if the host lacks the interface, so from this point listener is
        // non-null.
        listener = if (context is SettingsEventListener) {
            context
        } else {
            throw RuntimeException("$context must implement SettingsEventListener")
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)

        updateProPref()

        // The click is reported as handled (true) even when the user is already pro and nothing is
        // requested.
        proPref?.setOnPreferenceClickListener { preference ->
            if (!AppState.isPro) {
                listener?.onUpgradeRequested()
            }
            true
        }

        findPreference<Preference>(getString(R.string.help_with_translation_pref_key))?.setOnPreferenceClickListener {
            FragmentSwitcher.helpWithTranslation(requireContext())
            true
        }
        findPreference<Preference>(getString(R.string.rate_me_key))?.setOnPreferenceClickListener {
            FragmentSwitcher.rateApp(requireContext())
            true
        }
        findPreference<Preference>(getString(R.string.all_our_apps_key))?.setOnPreferenceClickListener {
            FragmentSwitcher.showAllApps(requireContext())
            true
        }
        findPreference<Preference>(getString(R.string.share_key))?.setOnPreferenceClickListener {
            FragmentSwitcher.shareApp(requireContext())
            true
        }
    }

    /**
     * Called during onCreatePreferences, and it can be called again later so the entry follows the
     * current AppState.isPro.
     */
    fun updateProPref() {
        proPref?.isEnabled = !AppState.isPro
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface SettingsEventListener {
        fun onUpgradeRequested()
    }
}
