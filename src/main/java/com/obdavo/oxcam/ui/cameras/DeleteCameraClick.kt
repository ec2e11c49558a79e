/*
 * Click handler that asks the view model to delete the one camera captured at construction.
 */
package com.obdavo.oxcam.ui.cameras

import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.ui.CameraViewModel

internal class DeleteCameraClick(private val vm: CameraViewModel, private val camera: CameraEntity) : () -> Unit {

    override fun invoke() {
        vm.delete(camera)
    }
}
