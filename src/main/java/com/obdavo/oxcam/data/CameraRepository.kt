package com.obdavo.oxcam.data

import android.content.Context
import kotlinx.coroutines.flow.Flow

/**
 * Access to stored cameras, backed by [CameraDao].
 */
class CameraRepository(private val dao: CameraDao) {

    val cameras: Flow<List<CameraEntity>> = dao.observeAll()
    val enabledCameras: Flow<List<CameraEntity>> = dao.observeEnabled()

    suspend fun findById(id: Long): CameraEntity? = dao.findById(id)

    suspend fun getAll(): List<CameraEntity> = dao.getAll()

    suspend fun add(camera: CameraEntity): Long {
        // The caller's id and index are discarded; with maxIndex 4 the new camera gets index 5, and
        // the first camera (no max yet) gets index 0.
        val nextIndex = (dao.maxIndex() ?: -1) + 1
        return dao.insert(camera.copy(id = 0, index = nextIndex))
    }

    suspend fun update(camera: CameraEntity) {
        dao.update(camera)
    }

    suspend fun delete(camera: CameraEntity) {
        dao.delete(camera)
    }

    suspend fun setImage(id: Long, image: ByteArray?) {
        dao.setImage(id, image)
    }

    /** Sets each camera's index to its position in [ordered], writing only the ones that changed. */
    suspend fun reorder(ordered: List<CameraEntity>) {
        ordered.forEachIndexed { position, camera ->
            if (camera.index != position) dao.setIndex(camera.id, position)
        }
    }

    /** Inserts the [DevSeed] cameras; no-op once any camera exists. */
    suspend fun seedIfEmpty() {
        // Any existing camera, including one the user added, blocks seeding.
        if (dao.count() > 0) return
        // Seeded cameras get indexes 0, 1, 2 in list order; an empty list skips insertAll.
        DevSeed.cameras().mapIndexed { index, camera -> camera.copy(index = index) }
            .let { if (it.isNotEmpty()) dao.insertAll(it) }
    }

    companion object {
        fun from(context: Context) =
            CameraRepository(AppDatabase.get(context).cameraDao())
    }
}
