package com.obdavo.oxcam.data

/**
 * Cameras inserted into an empty database by [CameraRepository.seedIfEmpty].
 */
object DevSeed {

    /**
     * Empty, so seedIfEmpty never inserts anything.
     */
    fun cameras(): List<CameraEntity> = emptyList()
}
