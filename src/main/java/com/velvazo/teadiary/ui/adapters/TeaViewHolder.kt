/*
 * Binds one tea to a list row: name, note, rating, temperature and time chips, avatar and flavour
 * chips, hiding each part that has nothing to show. The adapter assigns tea before calling bind. A
 * tap on the row publishes that tea with its adapter position to the relay the adapter passed in.
 */
package com.velvazo.teadiary.ui.adapters

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxrelay2.PublishRelay
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.velvazo.teadiary.R
import com.velvazo.teadiary.util.ChipHelper
import com.velvazo.teadiary.repository.Tea
import com.velvazo.teadiary.repository.TeaClicked
import de.hdodenhof.circleimageview.CircleImageView

class TeaViewHolder(
    itemView: View,
    private val itemClicks: PublishRelay<TeaClicked>
) : RecyclerView.ViewHolder(itemView) {
    private val nameText: TextView = itemView.findViewById(R.id.nameTv)
    private val avatarView: CircleImageView = itemView.findViewById(R.id.avatarImageView)
    private val noteText: TextView = itemView.findViewById(R.id.noteTv)
    private val ratingBar: RatingBar = itemView.findViewById(R.id.ratingBar)
    private val tempChip: Chip = itemView.findViewById(R.id.tempChip)
    private val timeChip: Chip = itemView.findViewById(R.id.timeChip)
    private val flavourGroup: ChipGroup = itemView.findViewById(R.id.flavourMainChipGroup)
    /**
     * This must be assigned before bind or any click, or accessing it throws.
     */
    lateinit var tea: Tea

    init {
        // The listener is set once per holder and reads tea at click time, so it reports whichever
        // tea was bound last.
        itemView.setOnClickListener {
            itemClicks.accept(TeaClicked(tea, adapterPosition.toLong()))
        }
    }

    fun bind() {
        nameText.text = tea.name
        noteText.text = tea.note
        // The check runs on the text after assignment, so an empty note hides the line.
        noteText.visibility = if (noteText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        ratingBar.rating = tea.rating
        val context = itemView.context
        // ChipHelper fills the chip, and its boolean result decides whether the chip is shown.
        tempChip.visibility = if (ChipHelper.setupTempChip(context, tempChip, tea)) View.VISIBLE else View.GONE
        timeChip.visibility = if (ChipHelper.setupTimeChip(context, timeChip, tea)) View.VISIBLE else View.GONE

        if (tea.avatar.isNotEmpty()) {
            Glide.with(itemView.context)
                .load(tea.avatar)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_image_broke)
                        .error(R.drawable.ic_image_broke)
                )
                .into(avatarView)
            avatarView.visibility = View.VISIBLE
        } else {
            avatarView.visibility = View.GONE
            // The placeholder is set even while the view is hidden, so a recycled view does not
            // keep an earlier tea's avatar.
            avatarView.setImageResource(R.drawable.ic_image_broke)
        }

        if (tea.flavour.isNotEmpty()) {
            // This is called with a limit of 9 and with showMark off.
            ChipHelper.addFlavourChips(context, tea.flavour, flavourGroup, showMark = false, max = 9)
            flavourGroup.visibility = View.VISIBLE
        } else {
            flavourGroup.visibility = View.GONE
        }
    }
}
