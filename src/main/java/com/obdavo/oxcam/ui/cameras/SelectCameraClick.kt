/*
 * Click handler that stores the captured camera as the detail camera through setDetailCamera on
 * the shared state holder.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

import com.obdavo.oxcam.data.CameraEntity

internal class SelectCameraClick(
    private val camera: CameraEntity,
    private val detailCameraState: MutableState<CameraEntity?>,
) : () -> Unit {

    override fun invoke() {
        setDetailCamera(detailCameraState, camera)
    }
}
