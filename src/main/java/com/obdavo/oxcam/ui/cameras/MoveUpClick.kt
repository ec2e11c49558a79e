/*
 * Counterpart of MoveDownClick: reads the camera list at click time and calls moveCamera for this
 * camera with offset -1 instead of 1.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.State

import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.ui.CameraViewModel

internal class MoveUpClick(
    private val vm: CameraViewModel,
    private val camera: CameraEntity,
    private val camerasState: State<List<CameraEntity>>,
) : () -> Unit {

    override fun invoke() {
        moveCamera(vm, camerasOf(camerasState), camera, -1)
    }
}
