/*
 * Click handler that sets the shared editor target to New, with no camera attached.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class NewEditorTargetClick(private val editorTargetState: MutableState<EditorTarget?>) : () -> Unit {

    override fun invoke() {
        setEditorTarget(editorTargetState, EditorTarget.New)
    }
}
