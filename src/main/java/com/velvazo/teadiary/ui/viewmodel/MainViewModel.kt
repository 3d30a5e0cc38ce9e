package com.velvazo.teadiary.ui.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.velvazo.teadiary.repository.Tea
import com.velvazo.teadiary.repository.TeaDao
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.Executors

/**
 * The teas of the database for the list and the edit form. Writes run one after another off the
 * main thread, as TeaDao_Impl demands; the screen hears of them on the main thread.
 */
class MainViewModel(private val dao: TeaDao) : ViewModel() {
    private val teas = MutableLiveData<List<Tea>>()
    /**
     * A single thread runs writes in submission order, so an insert finishes before a later update
     * or delete is run.
     */
    private val writer = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    // A new tea whose insert may not have reached the loaded list yet
    private var lastInserted: Tea? = null

    /**
     * Subscribed once, when the view model is built. The subscription lives until onCleared.
     */
    private val subscription = dao.getAll()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { teas.value = it }

    fun getTeas(): LiveData<List<Tea>> = teas

    // The loaded tea with this id, or a new tea.
    fun getTeaById(id: Long): Tea =
        teas.value?.find { it.id == id } ?: lastInserted?.takeIf { it.id == id } ?: Tea()

    /**
     * Inserts a new tea and updates a stored one; an empty tea is not stored. A new tea's id goes
     * into teaIds, so the form goes on showing that same tea.
     */
    fun saveTea(tea: Tea, teaIds: BehaviorRelay<Long>) {
        if (tea.isEmpty()) return
        writer.execute {
            if (tea.id == 0L) {
                // The insert's row id becomes the tea's id, so later saves of this object update
                // the row instead of inserting again.
                tea.id = dao.insert(tea)
                // lastInserted and the relay are only touched on the main thread.
                mainHandler.post {
                    // getTeaById falls back to this tea until getAll emits a list holding it.
                    // Without it, a lookup by the new id would return a fresh Tea().
                    lastInserted = tea
                    teaIds.accept(tea.id)
                }
            } else {
                dao.update(tea)
            }
        }
    }

    fun deleteTea(tea: Tea) {
        writer.execute { dao.delete(tea) }
    }

    override fun onCleared() {
        // Stops list updates once the view model is gone.
        subscription.dispose()
    }
}
