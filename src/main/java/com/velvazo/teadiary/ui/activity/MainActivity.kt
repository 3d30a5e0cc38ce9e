/*
 * Runs the app's single screen, switching a tea list, an edit form, a flavour wheel and a settings
 * fragment inside one layout, and adapting a bottom app bar and its floating button to whichever
 * is shown. Two integers drive the UI. currentState picks the screen and the bottom-bar buttons.
 * fabState picks the floating button's alignment, icon and click action. setButtonState sets
 * currentState at once and updates fabState after a delay. Fragment callbacks, the back button and
 * saved-state restore all change screens by toggling fragment visibility and calling
 * setButtonState, while settings, a pro purchase through BillingClient and occasional ads are
 * handled alongside.
 */
package com.velvazo.teadiary.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.crashlytics.android.Crashlytics
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.FirebaseApp
import com.jakewharton.rxrelay2.PublishRelay
import com.velvazo.teadiary.AppState
import com.velvazo.teadiary.R
import com.velvazo.teadiary.ads.AdConfig
import com.velvazo.teadiary.ads.AdService
import com.velvazo.teadiary.repository.TeaClicked
import com.velvazo.teadiary.ui.dialog.DialogResultListener
import com.velvazo.teadiary.util.FragmentSwitcher
import com.velvazo.teadiary.util.MathUtils
import com.velvazo.teadiary.util.SettingsStore
import com.velvazo.teadiary.util.isActive
import io.fabric.sdk.android.Fabric
import io.reactivex.Observable
import util.logging.log

/**
 * Implements the listener interfaces of its fragments and of billing, so fragments and
 * BillingClient report straight back into this activity's state.
 */
class MainActivity : FragmentActivity(),
    PurchasesUpdatedListener,
    TeaListFragment.OnTeaItemClickListener,
    SettingsFragment.SettingsEventListener,
    TeaEditFragment.TeaEditListener,
    DialogResultListener {

    companion object {

        /**
         * Bundle keys under which onSaveInstanceState stores fabState and currentState.
         */
        private const val FAB_STATE = "fab_state"
        private const val CURRENT_STATE = "current_state"

        /**
         * Delay in milliseconds used by both setButtonState and setFabState; the delays stack, so
         * a fab icon set from setButtonState appears about 2 * ANIM_TIME (400 ms) after the call.
         */
        private const val ANIM_TIME = 200L

        /**
         * Values of fabState; FAB_TEA_EDIT_NAME and FAB_TEA_EDIT_ADD are not private, so code
         * outside this class can refer to them.
         */
        private const val FAB_TEA_LIST = 200
        private const val FAB_TEA_EDIT = 201
        const val FAB_TEA_EDIT_NAME = 202
        const val FAB_TEA_EDIT_ADD = 203
        private const val FAB_MANAGE_TEA = 204
        private const val FAB_SEARCH_TEA = 205
        private const val FAB_SETTINGS = 206

        /**
         * Values of currentState, one per screen; this range does not overlap the FAB_ codes.
         */
        private const val MAIN = 101
        private const val EDIT_TEA = 102
        private const val MANAGE_TEA = 103
        private const val SETTINGS = 104
    }

    /**
     * Resolved lazily on first use, which must come after setContentView in onCreate.
     */
    private val fab by lazy { findViewById<FloatingActionButton>(R.id.tea_fab) }
    private val settingsButton by lazy { findViewById<View>(R.id.settings_btn) }
    private val searchButton by lazy { findViewById<View>(R.id.search_btn) }
    private val deleteButton by lazy { findViewById<View>(R.id.delete_btn) }
    private val bottomBar by lazy { findViewById<BottomAppBar>(R.id.tea_bottomappbar) }

    /**
     * Fires once, in onDestroy, to end the click subscription made in onTeasLoaded.
     */
    private val destroySignal = PublishRelay.create<Any>()
    // AppState follows each preference that SettingsStore saves
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        SettingsStore.restoreSettings(key, this)
    }

    /**
     * Both start on the list screen; both are written to the saved-state bundle, and currentState
     * is read back in onRestoreInstanceState.
     */
    private var fabState = FAB_TEA_LIST
    private var currentState = MAIN

    private lateinit var listFragment: TeaListFragment
    private lateinit var teaFragment: TeaEditFragment
    private lateinit var wheelFragment: WheelFragment
    private lateinit var settingsFragment: SettingsFragment

    /**
     * Matched against owned purchases in checkLicenses and offered in onUpgradeRequested.
     */
    private val productId = "com.velvazo.teadiary.pro"
    private lateinit var mBillingClient: BillingClient
    private lateinit var admobService: AdService

    /**
     * Order matters: the layout is inflated before any lazy view is touched, and the four
     * fragments exist before bindButtonListeners and setButtonState refer to them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        log("onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        Fabric.with(this, Crashlytics())
        FirebaseApp.initializeApp(this)

        SettingsStore.init(this)
        SettingsStore.restoreSettings("", this)
        // Registered after the initial restoreSettings call, so the listener only reacts to later
        // preference writes.
        SettingsStore.getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener)
        SettingsStore.incrementLaunchCount(this)
        admobService = AdService(
            this,
            AdConfig(this)
        )

        // This activity is the purchase listener, so results of launchBillingFlow arrive in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build()
        connectBilling()

        listFragment = FragmentSwitcher.getOrCreate(this, "listFragment", false) { TeaListFragment() } as TeaListFragment
        teaFragment = FragmentSwitcher.getOrCreate(this, "teaFragment", true) { TeaEditFragment() } as TeaEditFragment
        wheelFragment = FragmentSwitcher.getOrCreate(this, "wheelFragment", true) { WheelFragment() } as WheelFragment
        settingsFragment = FragmentSwitcher.getOrCreate(this, "settingsFragment", true) { SettingsFragment() } as SettingsFragment

        bindFabClick()
        bindButtonListeners()
        setButtonState(MAIN)
        // клавиатура считается открытой, если видимая область заметно меньше корневого вида
        findViewById<CoordinatorLayout>(R.id.rootLayout).viewTreeObserver.addOnGlobalLayoutListener {
            // Runs on every layout pass of the view tree, so updateBottomBarVisibility is called
            // often and checks state before changing anything.
            val rect = Rect()
            findViewById<CoordinatorLayout>(R.id.rootLayout).getWindowVisibleDisplayFrame(rect)
            val screenHeight = findViewById<CoordinatorLayout>(R.id.rootLayout).rootView.height
            // Example: a root view 1920 tall with a visible frame from top 0 to bottom 1100 gives
            // keypadHeight 820, which counts as an open keyboard if it exceeds the pixel value of
            // 200dp on this device.
            val keypadHeight = screenHeight - (rect.bottom - rect.top)
            updateBottomBarVisibility(keypadHeight > MathUtils.dpToPx(this, 200f))
        }

        log("InstanceState on create finish")
    }

    override fun onTeasLoaded(itemClicks: Observable<TeaClicked>?) {
        // A null observable subscribes nothing; otherwise every click maps to its tea id and opens
        // the edit screen until destroySignal fires.
        itemClicks?.map { it.tea.id }
            ?.takeUntil(destroySignal)
            ?.subscribe { showTeaFragment(it) }
    }

    /**
     * A null teaId skips showTea and only reveals teaFragment with its current content, which
     * onRestoreInstanceState relies on; any keyboard is hidden before the bars switch to EDIT_TEA.
     */
    private fun showTeaFragment(teaId: Long?) {
        log("showTeaFragment $teaId")
        teaId?.let { teaFragment.showTea(it) }
        FragmentSwitcher.setFragmentVisible(this, true, teaFragment)
        onSearchClosed()
        setButtonState(EDIT_TEA)
    }

    /**
     * The wheel is shown without hiding teaFragment, which is why onBackPressed checks
     * wheelFragment before teaFragment.
     */
    override fun onFlavoursChanged(flavourList: ArrayList<String>) {
        wheelFragment.setFlavours(flavourList)
        FragmentSwitcher.setFragmentVisible(this, true, wheelFragment)
        onSearchClosed()
        setButtonState(MANAGE_TEA)
    }

    /**
     * Unlike the other screens, settings also hides listFragment; onBackPressed shows it again.
     */
    private fun showSettingsFragment() {
        FragmentSwitcher.setFragmentVisible(this, true, settingsFragment)
        FragmentSwitcher.setFragmentVisible(this, false, listFragment)
        onSearchClosed()
        setButtonState(SETTINGS)
    }

    /**
     * Hides the soft keyboard only when some view holds focus, otherwise does nothing; it also
     * serves as the keyboard-hide step before each screen change.
     */
    override fun onSearchClosed() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, and the comparison avoids resetting an
     * unchanged visibility on every layout pass. The fab is switched between search and list modes
     * only while currentState is MAIN; other screens keep their fab.
     */
    private fun updateBottomBarVisibility(isKeyboardOpened: Boolean) {
        val visibility = if (isKeyboardOpened) View.INVISIBLE else View.VISIBLE
        if (bottomBar.visibility != visibility) bottomBar.visibility = visibility

        if (currentState == MAIN) {
            if (isKeyboardOpened && currentState != FAB_SEARCH_TEA) {
                setFabState(FAB_SEARCH_TEA)
            } else if (!isKeyboardOpened && fabState != FAB_TEA_LIST) {
                setFabState(FAB_TEA_LIST)
            }
        }
    }

    private fun bindButtonListeners() {
        settingsButton.setOnClickListener { showSettingsFragment() }
        searchButton.setOnClickListener { listFragment.toggleSearch() }
        deleteButton.setOnClickListener { teaFragment.showDeleteDialog() }
    }

    /**
     * currentState changes immediately, so updateBottomBarVisibility sees the new screen at once,
     * while buttons and fab follow after ANIM_TIME. Every move to a non-MAIN screen, including one
     * replayed by onRestoreInstanceState, gets a chance of an ad.
     */
    private fun setButtonState(state: Int) {
        log("fab setButtonState $state")
        currentState = state
        if (currentState != MAIN) maybeShowAds()
        // Branches on the state argument, not currentState, so each delayed block applies the
        // screen it was posted for even if a later call has changed currentState meanwhile.
        bottomBar.postDelayed({
            when (state) {
                MAIN -> {
                    setFabState(FAB_TEA_LIST)
                    settingsButton.visibility = View.VISIBLE
                    searchButton.visibility = View.VISIBLE
                    deleteButton.visibility = View.GONE
                }
                EDIT_TEA -> {
                    setFabState(FAB_TEA_EDIT)
                    settingsButton.visibility = View.GONE
                    searchButton.visibility = View.GONE
                    deleteButton.visibility = View.VISIBLE
                }
                MANAGE_TEA -> {
                    setFabState(FAB_MANAGE_TEA)
                    settingsButton.visibility = View.GONE
                    searchButton.visibility = View.GONE
                    deleteButton.visibility = View.GONE
                }
                SETTINGS -> {
                    setFabState(FAB_SETTINGS)
                    settingsButton.visibility = View.GONE
                    searchButton.visibility = View.GONE
                    deleteButton.visibility = View.GONE
                }
            }
        }, ANIM_TIME)
    }

    /**
     * The action depends on fabState at click time, so it follows the last setFabState call even
     * while the delayed icon has not yet changed.
     */
    private fun bindFabClick() {
        fab.setOnClickListener {
            when (fabState) {
                // Passes -1L rather than null, so teaFragment.showTea runs before the edit screen
                // opens.
                FAB_TEA_LIST -> showTeaFragment(-1L)
                FAB_TEA_EDIT -> {
                    onSearchClosed()
                    teaFragment.requestLayoutFocus()
                    // With only the edit screen on top, onBackPressed saves the tea, hides
                    // teaFragment and returns to MAIN.
                    onBackPressed()
                }
                FAB_TEA_EDIT_NAME -> {
                    onSearchClosed()
                    teaFragment.resetFocusAndSave()
                    // Returns the fab to plain edit mode while the user stays on the edit screen.
                    setFabState(FAB_TEA_EDIT)
                }
                FAB_TEA_EDIT_ADD -> teaFragment.addFlavour()
                FAB_MANAGE_TEA -> onBackPressed()
                FAB_SEARCH_TEA -> {
                    // Closes the search, hides the keyboard and resets the fab directly rather
                    // than waiting for the next layout pass to do it.
                    listFragment.closeSearch(true)
                    onSearchClosed()
                    setFabState(FAB_TEA_LIST)
                }
                FAB_SETTINGS -> onBackPressed()
            }
        }
    }

    /**
     * Returns early when code equals fabState, so repeated calls from layout passes change
     * nothing. fabState and the alignment change at once, the icon after ANIM_TIME. Only
     * FAB_TEA_LIST centres the fab; every other code moves it to the end. A code outside the FAB_
     * set still overwrites fabState but changes nothing visible.
     */
    override fun setFabState(code: Int) {
        log("fab setFabState $code")
        if (code == fabState) return
        fabState = code
        when (code) {
            FAB_TEA_LIST -> {
                if (bottomBar.fabAlignmentMode != BottomAppBar.FAB_ALIGNMENT_MODE_CENTER) {
                    bottomBar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER
                }
                fab.postDelayed({ fab.setImageResource(R.drawable.ic_add) }, ANIM_TIME)
            }
            FAB_TEA_EDIT -> {
                if (bottomBar.fabAlignmentMode != BottomAppBar.FAB_ALIGNMENT_MODE_END) {
                    bottomBar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_END
                }
                fab.postDelayed({ fab.setImageResource(R.drawable.ic_back) }, ANIM_TIME)
            }
            FAB_TEA_EDIT_NAME -> {
                if (bottomBar.fabAlignmentMode != BottomAppBar.FAB_ALIGNMENT_MODE_END) {
                    bottomBar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_END
                }
                fab.postDelayed({ fab.setImageResource(R.drawable.ic_done) }, ANIM_TIME)
            }
            FAB_TEA_EDIT_ADD -> {
                if (bottomBar.fabAlignmentMode != BottomAppBar.FAB_ALIGNMENT_MODE_END) {
                    bottomBar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_END
                }
                fab.postDelayed({ fab.setImageResource(R.drawable.ic_add) }, ANIM_TIME)
            }
            FAB_MANAGE_TEA -> {
                if (bottomBar.fabAlignmentMode != BottomAppBar.FAB_ALIGNMENT_MODE_END) {
                    bottomBar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_END
                }
                fab.postDelayed({ fab.setImageResource(R.drawable.ic_done) }, ANIM_TIME)
            }
            FAB_SEARCH_TEA -> {
                if (bottomBar.fabAlignmentMode != BottomAppBar.FAB_ALIGNMENT_MODE_END) {
                    bottomBar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_END
                }
                fab.postDelayed({ fab.setImageResource(R.drawable.ic_done) }, ANIM_TIME)
            }
            FAB_SETTINGS -> {
                if (bottomBar.fabAlignmentMode != BottomAppBar.FAB_ALIGNMENT_MODE_END) {
                    bottomBar.fabAlignmentMode = BottomAppBar.FAB_ALIGNMENT_MODE_END
                }
                fab.postDelayed({ fab.setImageResource(R.drawable.ic_back) }, ANIM_TIME)
            }
        }
    }

    /**
     * Every activity result, whatever its requestCode, goes to teaFragment, as do dialog results
     * in onResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        teaFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResult(value: Int, tag: String?) {
        teaFragment.onDialogResult(value, tag)
    }

    /**
     * Lets the list refresh the saved item by its id.
     */
    override fun onTeaSaved(id: Long) {
        listFragment.onItemUpdated(id)
    }

    /**
     * A non-zero setup response or a disconnect leaves AppState's pro flag untouched; only a 0
     * response leads to checkLicenses.
     */
    private fun connectBilling() {
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {}

            override fun onBillingSetupFinished(responseCode: Int) {
                log("onBillingSetupFinished $responseCode")
                if (responseCode == 0) {
                    log("CheckBillActivity connectBillingClient " +
                            "success")
                    checkLicenses()
                }
            }
        })
    }

    /**
     * Reruns the full purchase query instead of reading the passed list, so the pro flag is
     * recomputed from all owned purchases.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        log("onPurchasesUpdated " + responseCode)
        if (responseCode == 0 && purchases != null) {
            checkLicenses()
        }
    }

    /**
     * Synchronous query of owned in-app purchases. licensed becomes true when any purchase's a()
     * equals productId; an empty list yields false and so clears pro. A non-zero response leaves
     * AppState and the settings screen as they were.
     */
    private fun checkLicenses() {
        val purchasesResult = mBillingClient.queryPurchases("inapp")
        log("checkLicenses... " + "response " + purchasesResult.responseCode)
        if (purchasesResult.responseCode == 0) {
            var licensed = false
            for (purchase in purchasesResult.purchasesList) {
                if (purchase.a() == productId) {
                    licensed = true
                }
            }
            AppState.setPro(licensed)
            settingsFragment.updateProPref()
        }
    }

    /**
     * Starts the purchase for productId; the outcome arrives later through onPurchasesUpdated, not
     * through the logged responseCode.
     */
    override fun onUpgradeRequested() {
        val flowParams = BillingFlowParams.newBuilder()
            .a(productId)
            .b("inapp")
            .build()
        val responseCode = mBillingClient.launchBillingFlow(this, flowParams)
        log("buyLWP, start purchase response = " + responseCode)
    }

    // показываем рекламу с заданной вероятностью
    private fun maybeShowAds(chance: Double = AppState.getAdChance()) {
        // Example: with chance 0.3, a draw of 0.25 shows an ad and a draw of 0.4 does not.
        if (MathUtils.randomBetween(0f, 1f) < chance.toFloat()) {
            admobService.showAd(false)
        }
    }

    /**
     * Checks run from the topmost layer down: settings, then the wheel lying over the edit form,
     * then the edit form, and only then the list. Closing the edit form saves the tea first. On
     * the list an open search is closed instead of leaving; only when closeSearch(false) returns
     * false does the default back behaviour run.
     */
    override fun onBackPressed() {
        when {
            settingsFragment.isActive() -> {
                FragmentSwitcher.setFragmentVisible(this, false, settingsFragment)
                FragmentSwitcher.setFragmentVisible(this, true, listFragment)
                setButtonState(MAIN)
            }
            wheelFragment.isActive() -> {
                teaFragment.updateFlavourChips()
                FragmentSwitcher.setFragmentVisible(this, false, wheelFragment)
                setButtonState(EDIT_TEA)
            }
            teaFragment.isActive() -> {
                teaFragment.saveTea()
                FragmentSwitcher.setFragmentVisible(this, false, teaFragment)
                setButtonState(MAIN)
            }
            else -> {
                if (!listFragment.closeSearch(false)) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        log("onSaveInstanceState")
        outState.putInt(FAB_STATE, fabState)
        outState.putInt(CURRENT_STATE, currentState)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedState: Bundle) {
        log("onRestoreInstanceState")
        super.onRestoreInstanceState(savedState)
        // getInt returns 0 when the key is missing, which matches no state, so the list screen set
        // up in onCreate stays.
        val flag = savedState.getInt(CURRENT_STATE)
        if (flag == SETTINGS) {
            showSettingsFragment()
        } else if (flag == EDIT_TEA) {
            // null keeps the edit fragment's restored content instead of loading a tea by id.
            showTeaFragment(null)
        } else if (flag == MANAGE_TEA) {
            showTeaFragment(null)
            // MANAGE_TEA is rebuilt as the edit screen followed by the flavours opened through
            // teaFragment.
            teaFragment.openFlavours()
        }
    }

    /**
     * saveTea runs on every destroy, including configuration changes, before destroySignal ends
     * the onTeasLoaded subscription and the superclass tears down.
     */
    override fun onDestroy() {
        log("onDestroy")
        teaFragment.saveTea()
        destroySignal.accept(Any())
        super.onDestroy()
    }
}
