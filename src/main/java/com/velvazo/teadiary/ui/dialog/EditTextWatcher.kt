/*
 * Adapts TextWatcher to a callback that receives the field's new text and the EditText it belongs
 * to, once after each change has been applied.
 */
package com.velvazo.teadiary.ui.dialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class EditTextWatcher(private val editText: EditText, private val callback: (String, EditText) -> Unit) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        callback(s.toString(), editText)
    }
}
