/*
 * Tests adding, editing, deleting and searching teas and keeping the open tea over recreation.
 * Each check looks at both the cards in the list's RecyclerView and the rows returned by
 * storedTeas. Form fields are filled by setting EditText text directly, and the rating by
 * synthesized touches. Saves and list updates arrive through the main looper, so steps wait with
 * settle conditions. The last two tests call Tea.matchesFilter and MainViewModel.saveTea directly,
 * with no activity.
 */
package com.velvazo.teadiary

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.velvazo.teadiary.repository.Tea
import com.velvazo.teadiary.repository.TeaDatabase
import com.velvazo.teadiary.ui.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TeaRecordsTest : AppTest() {

    private fun form(): View = activity.supportFragmentManager.findFragmentByTag("teaFragment")!!.view!!

    private fun name() = form().findViewById<EditText>(R.id.nameET).text.toString()

    private fun type(id: Int, text: String) {
        form().findViewById<EditText>(id).setText(text)
        settle()
    }

    // A tap on the stars, which RatingBar reports with fromUser = true.
    private fun rate(stars: Float) {
        val bar = form().findViewById<RatingBar>(R.id.ratingBar)
        // x sits a quarter star short of the requested value, e.g. 3.75 star widths into the
        // content for 4 stars, away from the boundary between two values; y is the bar's middle.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * (stars - .25f) / bar.numStars
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.height / 2f, 0))
        }
        settle()
    }

    private fun addTea(name: String, note: String = "") {
        click(R.id.tea_fab)
        type(R.id.nameET, name)
        type(R.id.noteET, note)
        activity.onBackPressed()
        // Back from the form saves the tea; waiting for its card makes the next addTea start from
        // the list.
        settle { cardNames().contains(name) }
    }

    private fun openCard(index: Int) {
        cards().getChildAt(index).performClick()
        settle()
    }

    private fun cardNames() = (0 until cards().childCount).map {
        cards().getChildAt(it).findViewById<TextView>(R.id.nameTv).text.toString()
    }

    private fun dialogButton(which: Int) {
        click(R.id.delete_btn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        settle()
    }

    @Test
    fun addsATeaFromTheBlankForm() {
        start()
        click(R.id.tea_fab)
        type(R.id.nameET, "Sencha")
        type(R.id.shopET, "Leaf and Co")
        type(R.id.priceET, "12.5")
        type(R.id.noteET, "grassy")
        rate(4f)
        click(R.id.tea_fab)
        settle { cardNames() == listOf("Sencha") }
        val tea = storedTeas().single()
        // The price is stored as the typed text and the rating is 4.0, as set by the touches.
        assertEquals(listOf("Leaf and Co", "12.5", "grassy", "4.0"), listOf(tea.shop, tea.price, tea.note, "${tea.rating}"))
        val card = cards().getChildAt(0)
        assertEquals("grassy", card.findViewById<TextView>(R.id.noteTv).text.toString())
        assertEquals(4f, card.findViewById<RatingBar>(R.id.ratingBar).rating)

        click(R.id.tea_fab)
        // The fab on the list opens a blank form; leaving it untouched adds no row.
        assertEquals("", name())
        activity.onBackPressed()
        settle()
        assertEquals(1, storedTeas().size)
    }

    @Test
    fun editsTheSameRow() {
        start()
        click(R.id.tea_fab)
        type(R.id.nameET, "Sencha")
        rate(3f)
        // The rating alone already stores the tea while the form stays open; the later edits must
        // update that same row.
        settle { storedTeas().size == 1 }
        assertEquals("Sencha", name())
        type(R.id.nameET, "Gyokuro")
        activity.onBackPressed()
        settle { storedTeas().single().name == "Gyokuro" && cardNames() == listOf("Gyokuro") }

        openCard(0)
        assertEquals("Gyokuro", name())
        type(R.id.nameET, "Bancha")
        type(R.id.priceET, "abc")
        click(R.id.tea_fab)
        settle { cardNames() == listOf("Bancha") }
        // Names then prices: one row, renamed to Bancha, with the non-numeric price stored as
        // empty text.
        assertEquals(listOf("Bancha", ""), storedTeas().map { it.name } + storedTeas().map { it.price })
    }

    @Test
    fun deletesOnlyAfterConfirming() {
        start()
        addTea("Sencha")
        openCard(0)
        dialogButton(BUTTON_NEGATIVE)
        assertEquals(1, storedTeas().size)
        dialogButton(BUTTON_POSITIVE)
        settle { storedTeas().isEmpty() && cards().childCount == 0 }
    }

    @Test
    fun searchFiltersTheCards() {
        start()
        addTea("Sencha")
        addTea("Darjeeling")
        addTea("Assam", "malty")
        // Rows and cards come back sorted by name, not in the order added.
        assertEquals(listOf("Assam", "Darjeeling", "Sencha"), storedTeas().map { it.name })
        assertEquals(storedTeas().map { it.name }, cardNames())
        val search = view<SearchView>(R.id.search_view)
        click(R.id.search_btn)
        assertEquals(View.VISIBLE, view<View>(R.id.search_card_view).visibility)
        // mal matches only Assam's note; SEN below matches Sencha in another case.
        search.setQuery("mal", false)
        settle { cardNames() == listOf("Assam") }
        activity.onBackPressed()
        settle { cards().childCount == 3 }
        click(R.id.search_btn)
        search.setQuery("SEN", false)
        settle { cardNames() == listOf("Sencha") }
        // A second tap on the search button hides the search card and restores all three cards.
        click(R.id.search_btn)
        settle { cards().childCount == 3 }
        assertEquals(View.GONE, view<View>(R.id.search_card_view).visibility)
    }

    @Test
    fun recreationKeepsTheOpenTea() {
        start()
        click(R.id.tea_fab)
        type(R.id.nameET, "Sencha")
        controller.recreate()
        settle()
        // After recreation the new tea's form is still open, with the delete button shown and the
        // name kept.
        assertEquals(View.VISIBLE, view<View>(R.id.delete_btn).visibility)
        assertEquals("Sencha", name())
        type(R.id.noteET, "grassy")
        activity.onBackPressed()
        settle { cards().childCount == 1 }

        openCard(0)
        controller.recreate()
        settle()
        assertEquals("Sencha", name())
        assertEquals(listOf("grassy"), storedTeas().map { it.note })
    }

    @Test
    fun rebuiltListAndFormViewsAreTheOnesFilled() {
        start()
        addTea("Sencha")
        addTea("Assam")
        // The cards must appear in the list fragment's rebuilt view, and below, opening card 1
        // must fill the rebuilt form.
        rebuildView("listFragment")
        settle { cardNames() == listOf("Assam", "Sencha") }
        rebuildView("teaFragment")
        openCard(1)
        assertEquals("Sencha", name())
    }

    @Test
    fun filterLooksAtNameShopNoteAndFlavourInAnyCase() {
        val tea = Tea("Sencha", "Leaf and Co", "", 0f, "grassy", 0, 0, arrayListOf("smoky"), arrayListOf(), "")
        // The empty filter matches too; passing the filter as the message names the failing case.
        for (filter in listOf("", "SENCHA", "leaf", "Grass", "SMOK")) assertTrue(filter, tea.matchesFilter(filter))
        assertFalse(tea.matchesFilter("assam"))
    }

    @Test
    fun saveTeaSkipsEmptyTeasInsertsNewOnesAndUpdatesStoredOnes() {
        val dao = TeaDatabase.getDatabase(RuntimeEnvironment.getApplication()).getTeaDao()
        val viewModel = MainViewModel(dao)
        val ids = BehaviorRelay.create<Long>()
        // A tea with only a rating counts as empty and is not stored; the flavoured one is.
        viewModel.saveTea(Tea().apply { rating = 4f }, ids)
        val tea = Tea().apply { flavour.add("smoky") }
        viewModel.saveTea(tea, ids)
        settle { ids.hasValue() }
        // The one stored row carries tea's id, so saving the same object again updates it.
        assertEquals(listOf(tea.id), dao.getAll().blockingFirst().map { it.id })
        tea.flavour.clear()
        viewModel.saveTea(tea, ids)
        // Clearing the flavours makes the tea empty, yet since it is stored it is updated, not
        // skipped or deleted.
        settle { dao.getAll().blockingFirst().single().flavour.isEmpty() }
    }
}
