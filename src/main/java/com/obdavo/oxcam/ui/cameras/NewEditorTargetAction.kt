/*
 * Click handler that sets the editor target state to EditorTarget.New, replacing any current
 * target.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

internal class NewEditorTargetAction(
    private val editorTargetState: MutableState<EditorTarget?>,
) : () -> Unit {
    override fun invoke() {
        this.editorTargetState.value = EditorTarget.New
    }
}
