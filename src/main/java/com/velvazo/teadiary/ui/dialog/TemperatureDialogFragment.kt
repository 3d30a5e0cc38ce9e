/*
 * Shows a dialog for picking a temperature in Celsius or Fahrenheit with a number wheel and a unit
 * spinner, and reports it to the host activity in the encoding described below. newInstance puts
 * the starting value in the arguments, onCreate reads it, onAttach requires the host to implement
 * DialogResultListener, and onCreateDialog sets up the wheel and spinner. Switching units converts
 * the shown number, updates isCelsius through showCelsius or showFahrenheit, and saves the chosen
 * unit with SettingsStore. OK returns the value with the fragment's tag; Cancel only dismisses.
 */
package com.velvazo.teadiary.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.NumberPicker
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.velvazo.teadiary.R
import com.velvazo.teadiary.AppState
import com.velvazo.teadiary.util.MathUtils
import com.velvazo.teadiary.util.SettingsStore

class TemperatureDialogFragment : AppCompatDialogFragment(), DialogInterface.OnClickListener {
    private var listener: DialogResultListener? = null
    private var valuePicker: NumberPicker? = null
    private var unitSpinner: Spinner? = null

    private var defValue: Int = 0
    /**
     * True while the wheel shows Celsius; onClick uses it to decide whether to add the Fahrenheit
     * offset.
     */
    private var isCelsius = true

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            defValue = it.getInt(ARG_DEF_VALUE)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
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
        val view = activity!!.layoutInflater.inflate(R.layout.dialog_temp, null)
        builder.setView(view)
        builder.setTitle(R.string.temperature)

        unitSpinner = view.findViewById(R.id.spinner)
        valuePicker = view.findViewById(R.id.numberPicker)

        // Fahrenheit values are stored offset by 1000, Celsius values as they are
        when {
            // A value of 0 means no temperature yet, so the wheel defaults to 90°C, or to 194°F
            // (encoded 1194) with the spinner on Fahrenheit when AppState.isMetric is false.
            defValue == 0 -> {
                if (AppState.isMetric) {
                    showCelsius(90)
                } else {
                    showFahrenheit(1194)
                    unitSpinner?.setSelection(1)
                }
            }
            // Any value from 1000 (0°F) up is treated as Fahrenheit. Everything else, including
            // negative values, is shown as Celsius and clamped to 0–100.
            defValue >= 1000 -> {
                showFahrenheit(defValue)
                unitSpinner?.setSelection(1)
            }
            else -> {
                showCelsius(defValue)
            }
        }

        unitSpinner?.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                when (i) {
                    0 -> {
                        // These guards skip conversion when the spinner selects the unit already
                        // shown, so a repeated selection event does not convert twice.
                        if (!isCelsius) {
                            // Converts Fahrenheit to Celsius and truncates: 194 gives 90, 100
                            // gives 37, and 0 gives -17, which showCelsius clamps to 0.
                            val celsius = (((if (valuePicker != null) valuePicker!!.value else 194) - 32) * 5 / 9f).toInt()
                            showCelsius(celsius)
                            SettingsStore.saveTemperatureUnits(requireContext(), true)
                        }
                    }
                    1 -> {
                        if (isCelsius) {
                            // Converts Celsius to Fahrenheit and truncates, then adds 1000 because
                            // showFahrenheit expects the encoded form: 90 gives 194 and then 1194,
                            // and 37 gives 98.
                            val f = ((if (valuePicker != null) valuePicker!!.value else 90) * 1.8f + 32).toInt()
                            showFahrenheit(f + 1000)
                            SettingsStore.saveTemperatureUnits(requireContext(), false)
                        }
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        })

        return builder.create()
    }

    /**
     * Takes a plain Celsius value and clamps it to the 0–100 wheel range.
     */
    private fun showCelsius(value: Int) {
        isCelsius = true
        valuePicker?.maxValue = 100
        valuePicker?.minValue = 0
        valuePicker?.value = MathUtils.clamp(value, 0, 100)
    }

    /**
     * Takes the encoded value, e.g. 1194 shows 194 on a wheel running from 0 to 212.
     */
    private fun showFahrenheit(value: Int) {
        isCelsius = false
        valuePicker?.maxValue = 212
        valuePicker?.minValue = 0
        valuePicker?.value = MathUtils.clamp(value - 1000, 0, 212)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            Dialog.BUTTON_POSITIVE -> {
                val temperature: Int = valuePicker?.value ?: defValue
                // The wheel holds plain degrees, so a Fahrenheit reading gets the 1000 offset
                // back, e.g. 194 is returned as 1194.
                listener?.onResult(if (isCelsius) temperature else (temperature + 1000), tag)
                dismiss()
            }
            Dialog.BUTTON_NEGATIVE -> dismiss()
        }
    }

    companion object {
        private const val ARG_DEF_VALUE = "defValue"

fun newInstance(defValue: Int): TemperatureDialogFragment {
    val args = Bundle()
    args.putInt(ARG_DEF_VALUE, defValue)
    val fragment = TemperatureDialogFragment()
    fragment.arguments = args
    return fragment
}
    }
}
