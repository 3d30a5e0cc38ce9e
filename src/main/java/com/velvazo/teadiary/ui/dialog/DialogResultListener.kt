/*
 * Callback a host implements to receive a dialog's integer result and its tag.
 */
package com.velvazo.teadiary.ui.dialog

interface DialogResultListener {
    fun onResult(value: Int, tag: String?)
}
