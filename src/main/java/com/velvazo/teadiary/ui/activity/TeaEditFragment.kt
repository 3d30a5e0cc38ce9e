/*
 * Edits one tea record: an id pushed into teaIds is looked up through MainViewModel, shown in the
 * form by setTea, and held in activeTea. Every listener writes the user's changes straight into
 * activeTea, and most of them then call saveTea, which hands activeTea and the teaIds relay to the
 * view model. Text edits only update activeTea; they are saved later by resetFocusAndSave, another
 * saving action or onDestroyView. The host activity must implement TeaEditListener and receives
 * FAB state codes, saved ids and the flavour list. Temperature and duration dialog results come
 * back through the public onDialogResult, matched by tag.
 */
package com.velvazo.teadiary.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
import com.velvazo.teadiary.Injection
import com.velvazo.teadiary.R
import com.velvazo.teadiary.util.ChipHelper
import com.velvazo.teadiary.util.MathUtils
import com.velvazo.teadiary.repository.Tea
import com.velvazo.teadiary.ui.adapters.ImageAdapter
import com.velvazo.teadiary.ui.adapters.ImageCallback
import com.velvazo.teadiary.ui.viewmodel.MainViewModel
import com.velvazo.teadiary.ui.dialog.DurationDialogFragment
import com.velvazo.teadiary.ui.dialog.EditTextWatcher
import com.velvazo.teadiary.ui.dialog.TemperatureDialogFragment
import com.stfalcon.frescoimageviewer.ImageViewer

import de.hdodenhof.circleimageview.CircleImageView

import util.logging.log

import java.util.ArrayList

class TeaEditFragment : Fragment(), ImageCallback {

    /**
     * Set in onAttach and cleared in onDetach; every call goes through ?., so calls made while
     * detached do nothing.
     */
    private var listener: TeaEditListener? = null
    /**
     * Assigned only when the attached context is a FragmentActivity, so any later use throws if it
     * was never set.
     */
    private lateinit var viewModel: MainViewModel

    /**
     * Each getter looks the view up again through view!!, so calling one before onCreateView or
     * after onDestroyView throws.
     */
    private val scrollContainer get() = view!!.findViewById<ScrollView>(R.id.scrollableContainer)
    private val focusLayout get() = view!!.findViewById<ConstraintLayout>(R.id.focusLayout)
    private val nameEditText get() = view!!.findViewById<EditText>(R.id.nameET)
    private val avatarView get() = view!!.findViewById<CircleImageView>(R.id.avatarImageView)
    private val ratingBar get() = view!!.findViewById<RatingBar>(R.id.ratingBar)
    private val ratingText get() = view!!.findViewById<TextView>(R.id.ratingTv)
    private val tempChip get() = view!!.findViewById<Chip>(R.id.tempChip)
    private val timeChip get() = view!!.findViewById<Chip>(R.id.timeChip)
    private val shopEditText get() = view!!.findViewById<EditText>(R.id.shopET)
    private val priceEditText get() = view!!.findViewById<EditText>(R.id.priceET)
    private val flavourEditText get() = view!!.findViewById<EditText>(R.id.flavourET)
    private val wheelChip get() = view!!.findViewById<Chip>(R.id.wheelChip)
    private val flavourChipGroup get() = view!!.findViewById<ChipGroup>(R.id.flavourChipGroup)
    private val noteEditText get() = view!!.findViewById<EditText>(R.id.noteET)
    private val imageRecyclerView get() = view!!.findViewById<RecyclerView>(R.id.imagesRV)
    /**
     * Created with the fragment rather than the view, so the same adapter is reattached whenever
     * the view is recreated.
     */
    private val imageAdapter = ImageAdapter(this)

    /**
     * A BehaviorRelay replays its latest id to new subscribers, so an id accepted before the
     * subscription in onViewCreated still reaches setTea.
     */
    private val teaIds: BehaviorRelay<Long> = BehaviorRelay.create()
    private var activeTea = Tea()
    /**
     * Emitting here ends the teaIds subscription through takeUntil, so a recreated view does not
     * stack a second subscriber.
     */
    private val destroySubject: PublishRelay<Any> = PublishRelay.create()

    override fun onAttach(context: Context) {
        log("onAttach")
        if (context !is TeaEditListener) throw RuntimeException(context.toString() + " must implement TeaEditListener")
        this.listener = context
        // The view model is scoped to the activity, so the host and this fragment share the same
        // instance.
        if (context is FragmentActivity) viewModel = ViewModelProviders.of(context, Injection.provideViewModelFactory(context)).get(MainViewModel::class.java)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        log("onCreateView")
        return inflater.inflate(R.layout.fragment_tea, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        log("onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) restoreState(savedInstanceState)

        // getTeaById runs synchronously inside map, and each id emitted leads to one setTea call.
        teaIds.map { id -> viewModel.getTeaById(id).apply { log("MainViewModel getTeaById $this") } }
                .takeUntil(destroySubject)
                .subscribe { setTea(it) }

        imageRecyclerView.setHasFixedSize(true)
        imageRecyclerView.adapter = imageAdapter
        imageRecyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        // setTea also fires this listener with fromUser false, which refreshes activeTea and the
        // label without saving.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, fromUser ->
            activeTea.rating = rating
            updateRatingLabel()
            if (fromUser) saveTea()
        }

        // The tag passed to show must match the "tempTag" branch in onDialogResult, or the picked
        // value is ignored.
        tempChip.setOnClickListener {
            TemperatureDialogFragment.newInstance(activeTea.temp)
                    .show(activity!!.supportFragmentManager, "tempTag")
        }
        timeChip.setOnClickListener {
            DurationDialogFragment.newInstance(activeTea.durationSec)
                    .show(activity!!.supportFragmentManager, "timeTag")
        }
        wheelChip.setOnClickListener { openFlavours() }

        // Shared by all five fields: the flavour field picks its FAB state from its own text, any
        // other field sets the name state, and the focused view is then scrolled into sight.
        val preparedFocus = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                if (view.id == flavourEditText.id) notifyFlavourChanged() else listener?.setFabState(MainActivity.FAB_TEA_EDIT_NAME)
                scrollToView(view)
            }
        }
        nameEditText.onFocusChangeListener = preparedFocus
        shopEditText.onFocusChangeListener = preparedFocus
        priceEditText.onFocusChangeListener = preparedFocus
        noteEditText.onFocusChangeListener = preparedFocus
        flavourEditText.onFocusChangeListener = preparedFocus

        // Routes each change by view id into activeTea. Price is kept only if it parses as a
        // Double: "1.5" is stored, while "abc" stores "".
        val textWatcherCallback = { changedString: String, target: EditText ->
            when (target.id) {
                nameEditText.id -> activeTea.name = changedString
                shopEditText.id -> activeTea.shop = changedString
                priceEditText.id -> activeTea.price = if (changedString.toDoubleOrNull() == null) "" else changedString
                noteEditText.id -> activeTea.note = changedString
                flavourEditText.id -> notifyFlavourChanged()
            }
        }
        nameEditText.addTextChangedListener(EditTextWatcher(nameEditText, textWatcherCallback))
        shopEditText.addTextChangedListener(EditTextWatcher(shopEditText, textWatcherCallback))
        priceEditText.addTextChangedListener(EditTextWatcher(priceEditText, textWatcherCallback))
        noteEditText.addTextChangedListener(EditTextWatcher(noteEditText, textWatcherCallback))
        flavourEditText.addTextChangedListener(EditTextWatcher(flavourEditText, textWatcherCallback))
    }

    fun openFlavours() {
        // Passes the live flavour list rather than a copy, so changes made to it show up in
        // activeTea.
        listener?.onFlavoursChanged(activeTea.flavour)
    }

    fun requestLayoutFocus() {
        focusLayout.requestFocus()
    }

    /**
     * Hands the typed text, the tea's flavour list and the chip group to ChipHelper, then clears
     * the field, saves, and scrolls to the chips.
     */
    fun addFlavour() {
        ChipHelper.addFlavour(context!!, flavourEditText.text.toString(), activeTea.flavour, flavourChipGroup)
        flavourEditText.setText("")
        saveTea()
        scrollToView(flavourChipGroup)
    }

    fun resetFocusAndSave() {
        // Moving focus to the plain layout first takes it off whichever edit field held it.
        requestLayoutFocus()
        saveTea()
    }

    // 202 when the flavour field is empty, 203 when there is text to add
    private fun notifyFlavourChanged() {
        if (flavourEditText.text.toString().isEmpty()) {
            listener?.setFabState(MainActivity.FAB_TEA_EDIT_NAME)
        } else listener?.setFabState(MainActivity.FAB_TEA_EDIT_ADD)
    }

    private fun scrollToView(view: View) {
        // The target puts the view's bottom 75dp above the container's bottom edge. For example,
        // bottom 1200px, container 800px and 150px for 75dp give y = 550.
        val y = view.bottom - scrollContainer.height + MathUtils.dpToPx(context!!, 75f).toInt()
        // The delayed action scrolls the container it was posted to, which the fragment may no
        // longer have when it runs.
        scrollContainer.run { postDelayed({ smoothScrollTo(0, y) }, 300) }
    }

    fun saveTea() {
        // While the activity is recreated nothing is saved: the form gets its fields back from
        // the saved state, and a new tea inserted now would have an id the new form never learns.
        if (activity?.isChangingConfigurations == true) return
        // When onDestroyView calls this after the activity is gone, activity is null, the check
        // above is false, and the save still runs.
        viewModel.saveTea(activeTea, teaIds)
        listener?.onTeaSaved(activeTea.id)
    }

    fun showDeleteDialog() {
        AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.delete_message))
                .setPositiveButton(getString(R.string.button_ok)) { _, _ ->
                    if (activeTea.id != 0L) viewModel.deleteTea(activeTea)
                    activeTea = Tea()
                    activity?.onBackPressed()
                }
                .setNegativeButton(getString(R.string.button_cancel), null)
                .setCancelable(true)
                .create()
                .show()
    }

    /**
     * If the removed image was the avatar, the first remaining image takes its place. When no
     * images remain, the avatar stays empty and the view is hidden.
     */
    override fun onImageRemoved(path: String) {
        activeTea.images.remove(path)
        imageAdapter.notifyDataSetChanged()
        if (activeTea.avatar == path) {
            activeTea.avatar = ""
            ensureAvatar()
            updateAvatar()
        }
        saveTea()
    }

    override fun onAvatarSelected(path: String) {
        // Reselecting the current avatar returns early, so no redundant redraw or save happens.
        if (activeTea.avatar != path) {
            activeTea.avatar = path
            updateAvatar()
            imageAdapter.notifyDataSetChanged()
            saveTea()
        }
    }

    override fun onImageClicked(position: Int) {
        ImageViewer.Builder(context, MathUtils.toImageUris(activeTea.images))
                .setStartPosition(position)
                .hideStatusBar(true)
                .show()
    }

    override fun onAddImageClicked() {
        // Request code 100 must equal the check in onActivityResult; at most 5 images can be
        // picked per run.
        if (activity != null) ImagePicker.with(activity)
                .setToolbarColor("#212121")
                .setStatusBarColor("#000000")
                .setToolbarTextColor("#FFFFFF")
                .setToolbarIconColor("#FFFFFF")
                .setProgressBarColor("#4CAF50")
                .setBackgroundColor("#212121")
                .setFolderTitle("Albums")
                .setDoneTitle(getString(R.string.button_ok))
                .setLimitMessage("You have reached selection limit")
                .setMaxSize(5)
                .setSavePath("TeaDiary")
                .setAlwaysShowDoneButton(true)
                .setRequestCode(100)
                .setKeepScreenOn(true)
                .start()
    }

    /**
     * Skips empty paths and paths already stored and keeps the order: existing [a] plus picked [a,
     * b, ""] gives [a, b].
     */
    private fun addImages(images: ArrayList<Image>) {
        val localImages = activeTea.images
        images.forEach {
            if (it.path.isNotEmpty() && !localImages.contains(it.path)) localImages.add(it.path)
        }

        // Refresh
        imageAdapter.notifyDataSetChanged()
        if (ensureAvatar()) updateAvatar()
        saveTea()
    }

    /**
     * Returns true only when it has just assigned the first image as avatar, so callers redraw the
     * avatar only in that case.
     */
    private fun ensureAvatar(): Boolean {
        return if (activeTea.avatar.isEmpty() && activeTea.images.size > 0) {
            activeTea.avatar = activeTea.images[0]
            true
        } else false
    }

    fun updateFlavourChips() {
        // Rebuilds the chips from activeTea.flavour, the same list object openFlavours hands to
        // the listener.
        ChipHelper.updateFlavourChips(context!!, activeTea.flavour, flavourChipGroup)
        saveTea()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        log("onActivityResult $requestCode $resultCode $data")
        // A null intent ends the method for every request code.
        if (data === null) return

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val images: ArrayList<Image> = data.getParcelableArrayListExtra("ImagePickerImages")
            addImages(images)
        }
    }

    fun onDialogResult(result: Int, tag: String?) {
        log("onDialogResult $tag - $result")
        // Unknown tags change nothing, but the tea is still saved.
        when (tag) {
            "tempTag" -> {
                activeTea.temp = result
                ChipHelper.setTempChip(context!!, tempChip, activeTea)
            }
            "timeTag" -> {
                activeTea.durationSec = result
                ChipHelper.setTimeChip(context!!, timeChip, activeTea)
            }
        }

        saveTea()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onDestroyView() {
        log("onDestroyView")
        // Saves while the view still exists and before the subscription is ended.
        saveTea()
        destroySubject.accept(Any())
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the id only when the relay holds one; when the key is missing, restoreState reads
        // 0 from getLong and emits 0.
        if (teaIds.hasValue()) if (teaIds.value != null) outState.putLong("tea_id", teaIds.value!!)
        super.onSaveInstanceState(outState)
    }

    private fun restoreState(savedInstanceState: Bundle) {
        teaIds.accept(savedInstanceState.getLong("tea_id"))
    }

    fun showTea(teaId: Long) {
        // Scrolls to the top and clears field focus before emitting the id, which loads the tea
        // through the subscription.
        scrollContainer.fullScroll(View.FOCUS_UP)
        requestLayoutFocus()
        teaIds.accept(teaId)
    }

    @SuppressLint("SetTextI18n")
    private fun setTea(tea: Tea) {
        // Replaces activeTea first so that the listeners fired by the setters below write into the
        // new tea.
        activeTea = tea
        nameEditText.setText(tea.name)
        ratingBar.rating = tea.rating
        updateRatingLabel()
        shopEditText.setText(tea.shop)
        priceEditText.setText(tea.price)
        ChipHelper.setTempChip(context!!, tempChip, tea)
        ChipHelper.setTimeChip(context!!, timeChip, tea)
        ChipHelper.updateFlavourChips(context!!, tea.flavour, flavourChipGroup)
        noteEditText.setText(tea.note)
        updateAvatar()
        imageAdapter.setTea(tea)
    }

    /**
     * A non-empty path is loaded with Glide, using the broken-image drawable both while loading
     * and on error. An empty path hides the view and resets its drawable.
     */
    private fun updateAvatar() {
        val avatar = activeTea.avatar
        if (avatar.isNotEmpty()) {
            Glide.with(context!!)
                    .load(avatar)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.ic_image_broke)
                            .error(R.drawable.ic_image_broke))
                    .into(avatarView)
            avatarView.visibility = View.VISIBLE
        } else {
            avatarView.visibility = View.GONE
            avatarView.setImageResource(R.drawable.ic_image_broke)
        }
    }

    private fun updateRatingLabel() {
        // A rating of 3.5 shows "3.5/5", while 0 leaves the label blank.
        ratingText.text = if (activeTea.rating == 0f) "" else "${activeTea.rating}/5"
    }

    /**
     * Implemented by the host activity, which onAttach enforces by throwing otherwise.
     */
    interface TeaEditListener {
        fun setFabState(code: Int)

        fun onTeaSaved(id: Long)

        fun onFlavoursChanged(flavours: ArrayList<String>)
    }
}
