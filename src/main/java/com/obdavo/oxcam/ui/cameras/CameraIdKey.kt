/*
 * Maps a camera to its id, returned as Any, for use as a key.
 */
package com.obdavo.oxcam.ui.cameras

import com.obdavo.oxcam.data.CameraEntity

internal object CameraIdKey : (@JvmSuppressWildcards CameraEntity) -> Any {

    override fun invoke(camera: CameraEntity): Any {
        return camera.id
    }
}
