/*
 * Hosts an AromaWheelView that is created in code, added to the layout from fragment_wheel, and
 * given a flavour list. setFlavours can be called before or after the view exists, because the
 * list is kept in the flavours field either way. onViewCreated then replays that field into each
 * newly created wheel.
 */
package com.velvazo.teadiary.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.velvazo.teadiary.R
import com.velvazo.teadiary.ui.dialog.AromaWheelView

class WheelFragment : Fragment() {

    /**
     * Null until onViewCreated. A new wheel is created, and the stored list replayed, each time
     * the view is created.
     */
    private var wheelView: AromaWheelView? = null
    private var flavours: ArrayList<String>? = null

    private val wheelLayout get() = view!!.findViewById<LinearLayout>(R.id.wheelLayout)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wheel, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        wheelView = AromaWheelView(requireContext())
        wheelLayout.addView(wheelView)
        // Replays the list that was set before the view existed, or the last one set, into the new
        // wheel.
        setFlavours(flavours)
    }

    /**
     * Before onViewCreated the wheel does not exist, so only the field is stored and the new wheel
     * gets it there; a null list shows an empty wheel.
     */
    fun setFlavours(flavours: ArrayList<String>?) {
        if (flavours == null) {
            // The wheel gets an empty list instead of null, while the field below keeps the null.
            wheelView?.setFlavoursList(ArrayList())
        } else {
            wheelView?.setFlavoursList(flavours)
        }
        this.flavours = flavours
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
