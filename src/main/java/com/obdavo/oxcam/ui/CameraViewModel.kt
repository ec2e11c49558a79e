package com.obdavo.oxcam.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.data.CameraRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel that backs the screens that need camera data. Exposes all cameras
 * and the enabled subset as state flows and forwards edits to the repository.
 *
 * On creation the repository is asked to seed itself if it is still empty.
 */
class CameraViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = CameraRepository.from(app)

    /**
     * WhileSubscribed(5_000) keeps the upstream collected for 5 s after the last collector leaves,
     * so a quick resubscribe (e.g. rotation) doesn't restart it. Until the first emission, readers
     * see an empty list.
     */
    val cameras: StateFlow<List<CameraEntity>> = repo.cameras
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val enabledCameras: StateFlow<List<CameraEntity>> = repo.enabledCameras
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        // Runs once per ViewModel instance and is cancelled if the ViewModel is cleared first.
        viewModelScope.launch { repo.seedIfEmpty() }
    }

    /**
     * The returned Job lets callers await or cancel the write. It is cancelled with
     * viewModelScope.
     */
    fun add(camera: CameraEntity): Job = viewModelScope.launch { repo.add(camera) }
    fun update(camera: CameraEntity): Job = viewModelScope.launch { repo.update(camera) }
    fun delete(camera: CameraEntity): Job = viewModelScope.launch { repo.delete(camera) }
    fun reorder(ordered: List<CameraEntity>): Job = viewModelScope.launch { repo.reorder(ordered) }

    /**
     * Runs in the caller's coroutine, not viewModelScope.
     */
    suspend fun findById(id: Long): CameraEntity? = repo.findById(id)
}
