/*
 * Reads and writes rows of the cameras table, and every list query sorts by the stored index
 * column, then by name when rows share an index. The observe queries return flows that Room
 * re-runs whenever the table changes. The suspend calls return one snapshot or perform one write.
 */
package com.obdavo.oxcam.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for cameras. CRUD operations suspend; reactive queries return Flow.
 */
@Dao
interface CameraDao {
    @Query("SELECT * FROM cameras ORDER BY `index` ASC, name ASC")
    fun observeAll(): Flow<List<CameraEntity>>

    @Query("SELECT * FROM cameras ORDER BY `index` ASC, name ASC")
    suspend fun getAll(): List<CameraEntity>

    @Query("SELECT * FROM cameras WHERE id = :id")
    suspend fun findById(id: Long): CameraEntity?

    @Insert
    suspend fun insert(camera: CameraEntity): Long

    @Update
    suspend fun update(camera: CameraEntity)

    @Delete
    suspend fun delete(camera: CameraEntity)

    @Query("SELECT * FROM cameras WHERE enabled = 1 ORDER BY `index` ASC, name ASC")
    fun observeEnabled(): Flow<List<CameraEntity>>

    @Query("UPDATE cameras SET `index` = :index WHERE id = :id")
    suspend fun setIndex(id: Long, index: Int)

    @Query("UPDATE cameras SET image = :image WHERE id = :id")
    suspend fun setImage(id: Long, image: ByteArray?)

    @Insert
    suspend fun insertAll(cameras: List<CameraEntity>)

    @Query("SELECT COUNT(*) FROM cameras")
    suspend fun count(): Int

    /**
     * Returns null on an empty table, since SQL MAX over no rows yields NULL.
     */
    @Query("SELECT MAX(`index`) FROM cameras")
    suspend fun maxIndex(): Int?
}
