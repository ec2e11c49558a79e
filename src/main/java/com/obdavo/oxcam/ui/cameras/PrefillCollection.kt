/*
 * Passes each IncomingRouter.prefill value to a PrefillCollector. It skips null values, opens the
 * editor with each prefill and then clears the prefill.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

import com.obdavo.oxcam.io.IncomingRouter

internal class PrefillCollection(
    private val editorTargetState: MutableState<EditorTarget?>,
) {
    suspend fun collect() {
        IncomingRouter.prefill.collect(PrefillCollector(this.editorTargetState))
    }
}
