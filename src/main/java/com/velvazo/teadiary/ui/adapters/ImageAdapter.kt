/*
 * Lists a tea's images as thumbnails followed by one trailing add tile, forwarding taps to an
 * ImageCallback. The adapter holds the current Tea and picks, per position, whether the holder
 * binds an image or shows the add tile. The holder loads thumbnails with Glide and wires its
 * buttons to the callback. Until setTea is called, the adapter shows a default Tea().
 */
package com.velvazo.teadiary.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvazo.teadiary.R
import com.velvazo.teadiary.repository.Tea

class ImageAdapter(private val imageCallback: ImageCallback) :
    RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {
    private var tea: Tea = Tea()
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // Positions past the last image get the add tile. With three images, positions 0 to 2 bind
        // images and position 3, the extra item, shows the add button.
        if (position >= tea.images.size) holder.showAddButton()
        else holder.bind(tea, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
        return ImageViewHolder(view, imageCallback)
    }

    // One extra item at the end for the "add image" button
    override fun getItemCount(): Int {
        return tea.images.size + 1
    }

    fun setTea(tea: Tea) {
        this.tea = tea
        // A full refresh is used because every row's avatar button depends on the tea's avatar,
        // not only on its own image.
        notifyDataSetChanged()
    }

    class ImageViewHolder(itemView: View, private val callback: ImageCallback) :
        RecyclerView.ViewHolder(itemView) {

        private val thumbnail: ImageView = itemView.findViewById(R.id.image_thumbnail)
        private val closeButton: ImageButton = itemView.findViewById(R.id.closeBtn)
        private val setAvatarButton: ImageButton = itemView.findViewById(R.id.setAvatarBtn)

        fun bind(tea: Tea, position: Int) {
            Glide.with(itemView.context)
                .load(tea.images[position])
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_image_broke)
                        .error(R.drawable.ic_image_broke)
                )
                .into(thumbnail)
            // The listeners capture this bind's position and tea. Removal and avatar selection
            // pass the image string, while a thumbnail tap passes the position.
            thumbnail.setOnClickListener { callback.onImageClicked(position) }

            // This is set explicitly because a recycled holder may last have shown the add tile,
            // which hides both buttons.
            closeButton.visibility = View.VISIBLE
            closeButton.setOnClickListener { callback.onImageRemoved(tea.images[position]) }

            // The set-avatar button is hidden only on the image that already equals the tea's
            // avatar.
            setAvatarButton.visibility = if (tea.images[position] != tea.avatar) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setAvatarButton.setOnClickListener { callback.onAvatarSelected(tea.images[position]) }
        }

        /**
         * Glide may still have a pending load into this recycled thumbnail, so it is cleared
         * before the add icon is set.
         */
        fun showAddButton() {
            Glide.with(itemView.context).clear(thumbnail)
            thumbnail.setImageResource(R.drawable.ic_add_image)
            thumbnail.setOnClickListener { callback.onAddImageClicked() }

            closeButton.visibility = View.GONE
            setAvatarButton.visibility = View.GONE
        }
    }
}
