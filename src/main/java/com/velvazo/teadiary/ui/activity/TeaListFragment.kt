/*
 * Shows the tea list in a RecyclerView fed by the LiveData of the activity-scoped MainViewModel,
 * with an empty-state layout shown for an empty list. A search card filters the adapter by its
 * query text. The host activity must implement OnTeaItemClickListener. It receives the adapter's
 * click Observable through onTeasLoaded, both at attach time and again when the view is rebuilt
 * with a fresh adapter. It also receives onSearchClosed when a query is submitted or the search
 * card is hidden. The host drives search with toggleSearch, openSearch and closeSearch, and moves
 * the selection with onItemUpdated. These methods read views through getters that need the view to
 * exist.
 */
package com.velvazo.teadiary.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvazo.teadiary.R
import com.velvazo.teadiary.Injection
import com.velvazo.teadiary.repository.TeaClicked
import com.velvazo.teadiary.ui.adapters.TeaAdapter
import com.velvazo.teadiary.ui.viewmodel.MainViewModel
import io.reactivex.Observable
import util.logging.log

class TeaListFragment : Fragment() {

    /**
     * Assigned in onViewCreated; reading it before then throws.
     */
    private lateinit var viewModel: MainViewModel

    private var listener: OnTeaItemClickListener? = null

    /**
     * The view is looked up in the fragment's current view on each use, so this must not be read
     * before onViewCreated.
     */
    private val teaRv get() = view!!.findViewById<RecyclerView>(R.id.tea_recyclerview)

    /**
     * The teaRv lookup rule also applies to this getter and the next two: they throw through !!
     * when no view exists, for example after onDestroyView.
     */
    private val searchView get() = view!!.findViewById<SearchView>(R.id.search_view)

    private val searchCardView get() = view!!.findViewById<CardView>(R.id.search_card_view)

    private val emptyMessage get() = view!!.findViewById<LinearLayout>(R.id.emptyMessageLayout)

    /**
     * Replaced by a new adapter in each onViewCreated. The instance whose clicks were handed over
     * in onAttach can therefore differ from the one bound to the RecyclerView.
     */
    private var teaAdapter = TeaAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        log("onCreateView")
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log("onViewCreated")
        teaAdapter = TeaAdapter()
        teaRv.adapter = teaAdapter
        teaRv.layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            override fun supportsPredictiveItemAnimations(): Boolean = false
        }
        // Sent again because the adapter was just replaced; the stream given in onAttach belongs
        // to the adapter that existed earlier.
        listener?.onTeasLoaded(teaAdapter.clicks)

        // Scoped to the activity, so this fragment shares its MainViewModel instance with anything
        // else that asks the same activity.
        viewModel = ViewModelProviders.of(activity!!, Injection.provideViewModelFactory(view.context)).get(MainViewModel::class.java)

        // Observing with viewLifecycleOwner ties the observer to the view. It stops at
        // onDestroyView, and a recreated view adds a fresh observer instead of stacking onto an
        // old one.
        viewModel.getTeas().observe(viewLifecycleOwner, Observer { newList ->
            emptyMessage.visibility = if(newList.isEmpty()) View.VISIBLE else View.GONE
            teaAdapter.setTeas(newList)
        })

        // SearchCloseListener only logs and returns false, which leaves the SearchView's default
        // close handling in place.
        searchView.setOnCloseListener(SearchCloseListener)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting applies the same filter as typing and then also reports onSearchClosed to
            // the host. The search card itself stays visible.
            override fun onQueryTextSubmit(query: String?): Boolean {
                teaAdapter.setFilter(query.orEmpty())
                listener?.onSearchClosed()
                return true
            }

            // Each text change re-filters the adapter immediately; a null query is turned into an
            // empty string.
            override fun onQueryTextChange(query: String?): Boolean {
                teaAdapter.setFilter(query.orEmpty())
                return true
            }
        })
    }

    /**
     * Ask the system to show [textView] keyboard
     */
    private fun showKeyboard(textView: View?) {
        // Does nothing when there is no view to focus or the fragment is not attached to a
        // context.
        if (textView == null || context == null) {
            return
        }

        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(textView, 0)
    }

    fun onItemUpdated(id: Long) {
        log("itemUpdated $id")
        teaAdapter.selectById(id)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        log("onAttach")
        if (context is OnTeaItemClickListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnTeaItemClickListener")
        }

        // Hands the host the click stream of the adapter that exists at attach time.
        listener?.onTeasLoaded(teaAdapter.clicks)
    }

    override fun onDetach() {
        log("onDetach")
        super.onDetach()
        // Cleared so later callbacks, which all use safe calls, do not reach the detached
        // activity.
        listener = null
    }

    fun openSearch() {
        searchCardView.visibility = View.VISIBLE
        searchView.requestFocus()
        // findFocus gives the view holding focus inside searchView after requestFocus. If it
        // returns null, showKeyboard does nothing.
        showKeyboard(searchView.findFocus())
    }

    private fun hideSearch() {
        searchCardView.visibility = View.GONE
        // Clearing the text goes through onQueryTextChange, which resets the adapter filter.
        // Passing false means onQueryTextSubmit is not run.
        searchView.setQuery("", false)
        listener?.onSearchClosed()
    }

    fun toggleSearch() {
        // Only GONE counts as closed; any other visibility is treated as open and gets hidden.
        if (searchCardView.visibility == View.GONE) {
            openSearch()
        } else {
            hideSearch()
        }
    }

    /**
     * @return true if the search card was visible and got hidden
     */
    fun closeSearch(onlyIfTextIsEmpty: Boolean): Boolean {
        // For example, closeSearch(true) with the query "green" returns false and leaves the card
        // open. closeSearch(false) hides the card whenever it is visible.
        if (onlyIfTextIsEmpty && !searchView.query.isNullOrEmpty()) return false

        if (searchCardView.visibility == View.VISIBLE) {
            hideSearch()
            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnTeaItemClickListener {
        fun onTeasLoaded(observable: Observable<TeaClicked>?)

        fun onSearchClosed()
    }

    /**
     * A single shared instance is enough because it holds no state.
     */
    private object SearchCloseListener : SearchView.OnCloseListener {
        override fun onClose(): Boolean {
            log("onClose!")
            return false
        }
    }
}
