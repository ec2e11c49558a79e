package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

import com.obdavo.oxcam.io.IncomingRouter

import kotlinx.coroutines.flow.FlowCollector

// Opens the editor with an incoming prefill and marks it as consumed.
internal class PrefillCollector(
    private val editorTargetState: MutableState<EditorTarget?>,
) : FlowCollector<IncomingRouter.Prefill?> {
    override suspend fun emit(value: IncomingRouter.Prefill?) {
        value?.let {
            this.editorTargetState.value = EditorTarget.Prefill(it.url, it.name)
            // Cleared after use so the same prefill is not handled twice; null values are skipped.
            IncomingRouter.prefill.value = null
        }
    }
}
