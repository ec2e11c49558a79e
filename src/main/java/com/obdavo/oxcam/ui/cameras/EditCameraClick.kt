/*
 * Click handler that sets the editor target to an Edit of the captured camera, through
 * setEditorTarget on the shared state.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

import com.obdavo.oxcam.data.CameraEntity

internal class EditCameraClick(private val camera: CameraEntity, private val editorTargetState: MutableState<EditorTarget?>) : () -> Unit {

    override fun invoke() {
        setEditorTarget(editorTargetState, EditorTarget.Edit(camera))
    }
}
