/*
 * Shows a dialog for picking a duration in seconds on separate minute and second wheels, and
 * reports the total to the host activity. newInstance stores the starting value in the fragment
 * arguments, and onCreate reads it back. onAttach captures the host as the DialogResultListener,
 * and onCreateDialog sets both wheels from the starting value. Only the OK button reports a
 * result, through onResult with this fragment's tag so one host can tell several dialogs apart;
 * Cancel just dismisses.
 */
package com.velvazo.teadiary.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.velvazo.teadiary.R

class DurationDialogFragment : AppCompatDialogFragment(), DialogInterface.OnClickListener {
    private var listener: DialogResultListener? = null
    private var minPicker: NumberPicker? = null
    private var secPicker: NumberPicker? = null
    /**
     * Starting duration in seconds; it stays 0 when no argument was given.
     */
    private var defValue: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            defValue = it.getInt(ARG_DEF_VALUE)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the host.
            listener = context as DialogResultListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement DialogResultListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
                .setPositiveButton(R.string.button_ok, this)
                .setNegativeButton(R.string.button_cancel, this)

        @SuppressLint("InflateParams")
        val view = activity!!.layoutInflater.inflate(R.layout.dialog_duration, null)
        builder.setView(view)
        builder.setTitle(R.string.duration)

        minPicker = view.findViewById(R.id.minNumberPicker)
        minPicker?.maxValue = 20
        minPicker?.minValue = 0
        // Splits the seconds across the wheels, e.g. 150 gives 2 minutes here and 30 seconds
        // below.
        minPicker?.value = defValue / 60

        secPicker = view.findViewById(R.id.secNumberPicker)
        secPicker?.maxValue = 59
        secPicker?.minValue = 0
        secPicker?.value = defValue % 60

        return builder.create()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            Dialog.BUTTON_POSITIVE -> {
                // Recombines the wheels, e.g. 2 and 30 give 150; falls back to the starting value
                // if either picker was not found.
                val value = if (minPicker != null && secPicker != null) minPicker!!.value * 60 + secPicker!!.value else defValue
                listener?.onResult(value, tag)
                dismiss()
            }
            Dialog.BUTTON_NEGATIVE -> dismiss()
        }
    }

    companion object {
        private const val ARG_DEF_VALUE = "defValue"

fun newInstance(defValue: Int): DurationDialogFragment {
    val args = Bundle()
    args.putInt(ARG_DEF_VALUE, defValue)
    val fragment = DurationDialogFragment()
    fragment.arguments = args
    return fragment
}
    }
}
