package com.obdavo.oxcam.ui.cameras

import android.content.Context

import androidx.compose.runtime.MutableState

import com.obdavo.oxcam.data.CameraDao

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ExportAction(
    private val scope: CoroutineScope,
    private val overflowState: MutableState<Boolean>,
    private val context: Context,
    private val dao: CameraDao,
    private val importMessageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        this.overflowState.value = false
        // Runs in scope, so the click returns at once and cancelling scope stops the export.
        // Export failures reuse the import alert; a failure with a null message shows nothing.
        this.scope.launch {
            runCatching { exportCameras(this@ExportAction.context, this@ExportAction.dao) }
                .onFailure { this@ExportAction.importMessageState.value = it.message }
        }
    }
}
