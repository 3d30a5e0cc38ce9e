/*
 * Supplies ViewModelProvider with a factory whose view models all read and write teas through the
 * DAO from TeaDatabase.
 */
package com.velvazo.teadiary

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.velvazo.teadiary.repository.TeaDatabase
import com.velvazo.teadiary.ui.viewmodel.MainViewModel

object Injection {

    // Makes the one view model over the app's database.
    fun provideViewModelFactory(context: Context): ViewModelProvider.Factory {
        val dao = TeaDatabase.getDatabase(context).getTeaDao()
        return object : ViewModelProvider.Factory {
            // Whatever class is asked for, a MainViewModel comes back, cast to that type.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(dao) as T
        }
    }
}
