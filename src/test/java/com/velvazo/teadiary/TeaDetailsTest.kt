/*
 * Checks the tea form's temperature and brewing-time dialogs and its flavour chips. Each test
 * makes a tea named Puer with newTea and changes one detail. saveAndReopen then waits for the
 * stored Tea to match, restarts the activity over the same database and opens the tea's card. The
 * form and the cards use the same chip ids, so chip() searches only the form fragment's view,
 * while card chips are read from the returned card.
 */
package com.velvazo.teadiary

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velvazo.teadiary.repository.Tea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TeaDetailsTest : AppTest() {

    @Test
    fun temperatureIsPickedInFahrenheitAndKept() {
        newTea()
        val d = openDialog(R.id.tempChip, "tempTag")
        // Default 90 on the first unit; position 1 is Fahrenheit, and 90 × 9/5 + 32 = 194, the
        // text checked below.
        assertEquals(90, picker(d, R.id.numberPicker).value)
        d.findViewById<Spinner>(R.id.spinner)!!.setSelection(1, false)
        // Lets the spinner's selection listener run before OK is pressed.
        settle()
        press(d, Dialog.BUTTON_POSITIVE)
        assertEquals("194°F", chip(R.id.tempChip).text.toString())
        // The temperature is stored as 1194, not 194, and the card hides the time chip because no
        // time was set.
        val card = saveAndReopen { it.temp == 1194 }
        assertEquals("194°F", card.findViewById<Chip>(R.id.tempChip).text.toString())
        assertEquals(View.GONE, card.findViewById<View>(R.id.timeChip).visibility)
        assertEquals("194°F", chip(R.id.tempChip).text.toString())
    }

    @Test
    fun brewingTimeIsPickedAndKept() {
        newTea()
        val d = openDialog(R.id.timeChip, "timeTag")
        // 2 min 5 s is stored as 2 × 60 + 5 = 125 seconds and shown with the seconds padded to two
        // digits.
        picker(d, R.id.minNumberPicker).value = 2
        picker(d, R.id.secNumberPicker).value = 5
        press(d, Dialog.BUTTON_POSITIVE)
        assertEquals("2:05", chip(R.id.timeChip).text.toString())
        val card = saveAndReopen { it.durationSec == 125 }
        assertEquals("2:05", card.findViewById<Chip>(R.id.timeChip).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.timeChip).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.tempChip).visibility)
        assertEquals("2:05", chip(R.id.timeChip).text.toString())
    }

    @Test
    fun typedFlavourIsAddedByTheFabAndKept() {
        newTea()
        typeFlavour("Smoky")
        assertEquals(1, flavourChips().childCount)
        assertEquals("Smoky", (flavourChips().getChildAt(0) as Chip).text.toString())
        assertEquals("", view<EditText>(R.id.flavourET).text.toString())
        val card = saveAndReopen { it.flavour == listOf("Smoky") }
        assertEquals(1, card.findViewById<ChipGroup>(R.id.flavourMainChipGroup).childCount)
        assertEquals("Smoky", (flavourChips().getChildAt(0) as Chip).text.toString())
    }

    @Test
    fun unitIsRememberedConvertedBackAndCancelKeepsTheTea() {
        newTea()
        assertEquals("Temperature", chip(R.id.tempChip).text.toString())
        var d = openDialog(R.id.tempChip, "tempTag")
        val spinner = d.findViewById<Spinner>(R.id.spinner)!!
        spinner.setSelection(1, false)
        settle()
        // Picking the unit changes AppState at once, before OK, and switching back to the first
        // unit converts 194 back to 90.
        assertFalse(AppState.isMetric)
        spinner.setSelection(0, false)
        settle()
        assertEquals(90, picker(d, R.id.numberPicker).value)
        spinner.setSelection(1, false)
        settle()
        // Cancel leaves the chip on its placeholder text, yet the reopened dialog still shows
        // Fahrenheit and 194, so the unit choice outlives the cancel.
        press(d, Dialog.BUTTON_NEGATIVE)
        assertEquals("Temperature", chip(R.id.tempChip).text.toString())
        d = openDialog(R.id.tempChip, "tempTag")
        assertEquals(1, d.findViewById<Spinner>(R.id.spinner)!!.selectedItemPosition)
        assertEquals(194, picker(d, R.id.numberPicker).value)
    }

    @Test
    fun emptyAndRepeatedFlavoursAreSkippedClosedOnesRemovedAndCardsShowNine() {
        newTea()
        (1..10).forEach { typeFlavour("F$it") }
        typeFlavour("F3")
        typeFlavour("  ")
        // Ten distinct flavours give ten chips; the repeated F3 and the blank entry add none.
        // Closing F1 and adding F11 then leaves F2 to F11.
        assertEquals(10, flavourChips().childCount)
        val f1 = flavourChips().getChildAt(0) as Chip
        f1.performCloseIconClick()
        typeFlavour("F11")
        val card = saveAndReopen { it.flavour == (2..11).map { "F$it" } }
        val group = card.findViewById<ChipGroup>(R.id.flavourMainChipGroup)
        // The card shows at most nine of the ten flavours, without close icons, while the form
        // keeps all ten.
        assertEquals(9, group.childCount)
        assertFalse((group.getChildAt(0) as Chip).isCloseIconVisible)
        assertEquals(10, flavourChips().childCount)
    }

    private fun newTea() {
        start()
        click(R.id.tea_fab)
        view<EditText>(R.id.nameET).setText("Puer")
        settle()
    }

    // The form's chip; the cards have chips with the same ids.
    private fun chip(id: Int): Chip =
        activity.supportFragmentManager.findFragmentByTag("teaFragment")!!.requireView().findViewById(id)

    private fun openDialog(id: Int, tag: String): AlertDialog {
        chip(id).performClick()
        settle()
        // Looked up after the settle so the dialog fragment is committed and its dialog created;
        // the casts throw if the tag is wrong.
        val f = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        return f.dialog as AlertDialog
    }

    private fun picker(d: AlertDialog, id: Int) = d.findViewById<NumberPicker>(id)!!

    private fun press(d: AlertDialog, button: Int) {
        d.getButton(button).performClick()
        settle()
    }

    private fun typeFlavour(text: String) {
        val field = view<EditText>(R.id.flavourET)
        field.requestFocus()
        field.setText(text)
        settle()
        val fab = view<FloatingActionButton>(R.id.tea_fab)
        // The fab must show the add icon for the filled, focused flavour field; createdFromResId
        // tells which resource its drawable came from.
        assertEquals(R.drawable.ic_add, shadowOf(fab.drawable).createdFromResId)
        click(R.id.tea_fab)
    }

    private fun flavourChips() = view<ChipGroup>(R.id.flavourChipGroup)

    // Goes back to the list, checks the stored tea, then opens it from its card in a restarted
    // app; returns the card.
    private fun saveAndReopen(saved: (Tea) -> Boolean): View {
        activity.onBackPressed()
        // singleOrNull gives null for zero or several rows, so a duplicate insert also keeps the
        // wait going until settle throws.
        settle { storedTeas().singleOrNull()?.let(saved) == true && cards().childCount == 1 }
        // The first activity is destroyed before a second is built; the database singleton is
        // reset only between tests, so the new activity reads the same rows.
        controller.pause().stop().destroy()
        start()
        settle { cards().childCount == 1 }
        val card = cards().getChildAt(0)
        card.performClick()
        settle()
        return card
    }
}
