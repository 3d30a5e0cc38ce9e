package com.velvazo.teadiary

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.velvazo.teadiary.repository.Tea
import com.velvazo.teadiary.repository.TeaDatabase
import com.velvazo.teadiary.ui.activity.MainActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Starts MainActivity as the launcher does and gives the tests a few user steps. */
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity get() = controller.get()

    @Before
    fun resetApp() {
        AppState.setPro(false)
        AppState.setLaunchCount(0)
        AppState.setTemperatureUnits(true)
        // Clears the database singleton through reflection, so each test opens a new database
        // instead of reusing one from an earlier test.
        TeaDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun closeDatabase() {
        // Closes the database this test opened.
        TeaDatabase.getDatabase(RuntimeEnvironment.getApplication()).close()
    }

    fun start(): MainActivity {
        // setup() runs create, start, post-create, resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return activity
    }

    // Runs the main looper, delayed work included, until the condition holds (database and
    // other background work come back through it).
    fun settle(condition: () -> Boolean = { true }) {
        // At most 300 rounds. Each advances looper time by 300 ms and sleeps 10 ms of real time,
        // so background threads can finish; that is about 3 s of real waiting in all.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }

    // Destroys and makes again the view of the fragment under the tag, which itself stays.
    fun rebuildView(tag: String) {
        val manager = activity.supportFragmentManager
        val fragment = manager.findFragmentByTag(tag)!!
        // commitNow runs each step at once, so the view is destroyed before it is made again.
        manager.beginTransaction().detach(fragment).commitNow()
        manager.beginTransaction().attach(fragment).commitNow()
        settle()
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        settle()
    }

    /**
     * blockingFirst waits for the first list that the query gives.
     */
    fun storedTeas(): List<Tea> = TeaDatabase.getDatabase(activity).getTeaDao().getAll().blockingFirst()

    fun cards(): RecyclerView = view(R.id.tea_recyclerview)
}
