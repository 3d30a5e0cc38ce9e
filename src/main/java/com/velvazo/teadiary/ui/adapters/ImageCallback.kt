/*
 * Receives the image list's add, open, remove and set-avatar taps.
 */
package com.velvazo.teadiary.ui.adapters

interface ImageCallback {
    fun onAddImageClicked()
    fun onImageClicked(position: Int)
    fun onImageRemoved(image:String)
    fun onAvatarSelected(avatar: String)
}
