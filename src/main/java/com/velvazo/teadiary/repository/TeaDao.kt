/*
 * Room access to the teas table: insert returns the new row id, and getAll re-emits the whole
 * name-sorted list whenever the table changes.
 */
package com.velvazo.teadiary.repository

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Flowable

@Dao
interface TeaDao {
    @Insert
    fun insert(tea: Tea): Long

    @Query("SELECT * FROM teas ORDER BY name")
    fun getAll(): Flowable<List<Tea>>

    @Update
    fun update(tea: Tea)

    @Delete
    fun delete(tea: Tea)

}
