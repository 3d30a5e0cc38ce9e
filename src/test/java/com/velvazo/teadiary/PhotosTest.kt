/*
 * Drives the tea form's photo strip under Robolectric. The strip lists the picked photos followed
 * by one add slot. pick runs the real image picker activity and feeds its result back to
 * MainActivity. The tests check each slot's close and set-avatar buttons, the form's avatar as
 * photos move or go, the viewer opened at a tapped photo and what is stored with the tea.
 */
package com.velvazo.teadiary

import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotosTest : AppTest() {
    /**
     * The shared Pictures directory; a and b are the two 2x2 PNG files that openForm writes there
     * before the app starts.
     */
    private val pictures get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    private val a get() = File(pictures, "a.png").absolutePath
    private val b get() = File(pictures, "b.png").absolutePath

    private fun form() = activity.supportFragmentManager.findFragmentByTag("teaFragment")!!.view!!
    private fun strip() = form().findViewById<RecyclerView>(R.id.imagesRV)
    private fun slot(i: Int, id: Int) = strip().getChildAt(i).findViewById<View>(id)
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
    private fun formAvatar() = form().findViewById<View>(R.id.avatarImageView).visibility

    // Clicks the add slot, ticks the picker's rows, leaves it by done or back and hands its result
    // back to MainActivity.
    private fun pick(vararg rows: Int, done: Boolean = true, wait: Boolean = true) {
        // The add slot is the strip's last item, so the picker is opened through index itemCount -
        // 1.
        slot(strip().adapter!!.itemCount - 1, R.id.image_thumbnail).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, request.intent).setup().get()
        val list = picker.findViewById<ListView>(android.R.id.list)
        rows.forEach { shadowOf(list).performItemClick(it) }
        // Done is reached by position, as the second child of the first child of the list's
        // parent; otherwise back leaves the picker with its rows unused.
        if (done) ((list.parent as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        else picker.onBackPressed()
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Without waiting, the strip is only measured and laid out again at its size, so the new
        // slots are bound before their photos load.
        if (wait) settle() else strip().run { measure(exactly(width), exactly(height)); layout(left, top, right, bottom) }
    }

    private fun openForm() {
        pictures.mkdirs()
        listOf(a, b).forEach { path ->
            File(path).outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        start()
        click(R.id.tea_fab)
    }

    private fun openFormWithTwoPhotos() {
        openForm()
        pick(0, 1)
        // Picking photos is expected to store the tea by itself, before any save.
        settle { storedTeas().size == 1 }
    }

    @Test
    fun pickedPhotosShowInTheStripAndTheFirstBecomesTheAvatar() {
        openFormWithTwoPhotos()
        assertEquals(3, strip().adapter!!.itemCount)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), (0..2).map { slot(it, R.id.closeBtn).visibility })
        assertEquals(View.VISIBLE, formAvatar())
        // Picking the first photo again must not add a second slot for it.
        pick(0)
        assertEquals(3, strip().adapter!!.itemCount)
        click(R.id.tea_fab)
        settle { cards().childCount == 1 }
        assertEquals(View.VISIBLE, cards().getChildAt(0).findViewById<View>(R.id.avatarImageView).visibility)
    }

    @Test
    fun avatarMovesAndFollowsRemovals() {
        openFormWithTwoPhotos()
        slot(1, R.id.setAvatarBtn).performClick()
        settle()
        // The avatar's own slot hides its set-avatar button, so only the first slot still shows
        // one.
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { slot(it, R.id.setAvatarBtn).visibility })
        slot(1, R.id.closeBtn).performClick()
        settle()
        assertEquals(2, strip().childCount)
        // Removing the avatar photo moves the avatar to the photo left, whose button then hides;
        // the form avatar goes only once no photo remains.
        assertEquals(View.GONE, slot(0, R.id.setAvatarBtn).visibility)
        assertEquals(View.VISIBLE, formAvatar())
        slot(0, R.id.closeBtn).performClick()
        settle()
        assertEquals(View.GONE, formAvatar())
    }

    @Test
    fun aPhotoSlotTurnedIntoTheAddSlotKeepsTheAddIcon() {
        openForm()
        pick(0, 1, wait = false) // bound, the photos not loaded yet
        // Closing the second photo turns its slot into the add slot while its photo may still be
        // loading.
        slot(1, R.id.closeBtn).performClick()
        settle { (slot(0, R.id.image_thumbnail) as ImageView).drawable != null }
        // The sleeps give a late photo load time to land, which must not replace the add icon.
        repeat(5) { Thread.sleep(100); settle() }
        val icon = activity.getDrawable(R.drawable.ic_add_image)!!.constantState
        assertEquals(icon, (slot(1, R.id.image_thumbnail) as ImageView).drawable.constantState)
    }

    @Test
    fun tappingAPhotoOpensTheViewerAtIt() {
        openFormWithTwoPhotos()
        slot(1, R.id.image_thumbnail).performClick()
        settle()
        val content = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)
        // The viewer's pager is the dialog content's first child; item 1 is the tapped second
        // photo.
        assertEquals(1, (content.getChildAt(0) as ViewPager).currentItem)
    }

    @Test
    fun photosAndAvatarAreSavedWithTheTea() {
        openFormWithTwoPhotos()
        slot(1, R.id.setAvatarBtn).performClick()
        click(R.id.tea_fab)
        settle { storedTeas().single().avatar == b }
        assertEquals(listOf(a, b), storedTeas().single().images)
    }

    @Test
    fun cancelledOrEmptyPickAddsNothing() {
        openForm()
        // Leaving by back with a row ticked, then finishing with none ticked, must each add no
        // slot and store no tea.
        pick(0, done = false)
        pick()
        assertEquals(1, strip().adapter!!.itemCount)
        assertEquals(View.GONE, formAvatar())
        assertEquals(0, storedTeas().size)
    }
}
