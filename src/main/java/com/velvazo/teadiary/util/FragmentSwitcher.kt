package com.velvazo.teadiary.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.velvazo.teadiary.R

// A fragment is active while it is added and shown.
fun Fragment.isActive() = isAdded && !isHidden

object FragmentSwitcher {

    /**
     * Returns the fragment under the tag, as a recreated activity gets it back from its fragment
     * manager, else adds the one made by create to the container, hidden when asked.
     */
    fun getOrCreate(activity: FragmentActivity, tag: String, hidden: Boolean, create: () -> Fragment): Fragment {
        val manager = activity.supportFragmentManager
        // A found fragment is returned as it is, and hidden is not applied to it.
        manager.findFragmentByTag(tag)?.let { return it }
        val fragment = create()
        val transaction = manager.beginTransaction().add(R.id.fragment_container, fragment, tag)
        if (hidden) transaction.hide(fragment)
        // commitNow runs the transaction before returning, so the fragment is added when the
        // caller gets it.
        transaction.commitNow()
        return fragment
    }

    fun setFragmentVisible(activity: FragmentActivity, visible: Boolean, fragment: Fragment) {
        val transaction = activity.supportFragmentManager.beginTransaction()
        if (visible) transaction.show(fragment) else transaction.hide(fragment)
        transaction.commitNow()
    }

    fun helpWithTranslation(context: Context) = view(context, context.getString(R.string.translation_url))

    /**
     * A market: link needs a store app on the device to handle it.
     */
    fun rateApp(context: Context) = view(context, "market://details?id=${context.packageName}")

    fun showAllApps(context: Context) = view(context, context.getString(R.string.all_apps_url))

    fun shareApp(context: Context) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${context.packageName}")
        // A null title lets the system chooser use its own.
        context.startActivity(Intent.createChooser(send, null))
    }

    private fun view(context: Context, uri: String) {
        // If no app handles the link, startActivity throws ActivityNotFoundException.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}
