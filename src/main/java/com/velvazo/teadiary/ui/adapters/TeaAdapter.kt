/*
 * Shows teas filtered by a text query and publishes row taps through the clicks relay, which is
 * shared with every holder the adapter creates. setTeas stores the unfiltered source and reapplies
 * the current filter. setFilter builds the visible list and hands it to ListAdapter, which diffs
 * it with Tea.TeaDiffCallback.
 */
package com.velvazo.teadiary.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.jakewharton.rxrelay2.PublishRelay
import com.velvazo.teadiary.R
import com.velvazo.teadiary.repository.Tea
import com.velvazo.teadiary.repository.TeaClicked
import util.logging.log

class TeaAdapter : ListAdapter<Tea, TeaViewHolder>(Tea.TeaDiffCallback()) {
    /**
     * This is the unfiltered source; when filtering, null is treated as empty.
     */
    private var teas: List<Tea>? = null
    val clicks: PublishRelay<TeaClicked> = PublishRelay.create()
    private var filteredTeas: List<Tea> = arrayListOf()
    private var filter: String = ""

    init {
        // Stable ids are the teas' database ids, so an id follows the tea, not the slot.
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: TeaViewHolder, position: Int) {
        log("onBindViewHolder position $position")
        holder.tea = getItem(position)
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeaViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tea_item, parent, false)
        return TeaViewHolder(view, clicks)
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).id
    }

    fun setTeas(teas: List<Tea>?) {
        this.teas = teas
        setFilter(filter, force = true)
    }

    fun setFilter(newFilter: String, force: Boolean = false) {
        // An unchanged query is skipped unless forced, which setTeas relies on so that new data is
        // refiltered under the same query.
        if (!force && newFilter == filter) return
        filter = newFilter
        if (filter.isEmpty()) {
            filteredTeas = teas ?: arrayListOf()
            submitList(filteredTeas)
        } else {
            val list = arrayListOf<Tea>()
            // Matches keep their source order, and a null source gives an empty result.
            teas?.forEach {
                if (it.matchesFilter(newFilter)) {
                    list.add(it)
                }
            }
            filteredTeas = list
            submitList(filteredTeas)
        }
    }

    fun selectById(id: Long) {
        // Indexes are positions in filteredTeas, so a tea hidden by the filter triggers no update.
        filteredTeas.forEachIndexed { index, tea ->
            if (tea.id == id) notifyItemChanged(index)
        }
    }
}
