/*
 * Forwards record toggles to the attached VlcCell and holds a Compose-observable recording flag,
 * written by setRecording and read through isRecording.
 */
package com.obdavo.oxcam.ui.live

import androidx.compose.runtime.mutableStateOf

/**
 * Bridges the Compose-side record toggle to a [VlcCell].
 */
class VlcController {
    internal var cell: VlcCell? = null
    private val recordingState = mutableStateOf(false)

    val isRecording: Boolean get() = recordingState.value
    internal fun setRecording(recording: Boolean) { recordingState.value = recording }
    /**
     * Returns null and does nothing while no cell is attached.
     */
    fun toggleRecord(): Unit? = cell?.toggleRecord()
}
