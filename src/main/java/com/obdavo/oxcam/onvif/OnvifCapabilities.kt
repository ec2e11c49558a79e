/*
 * Bundles one camera's optional identity with its stream, service and event lists.
 */
package com.obdavo.oxcam.onvif

data class OnvifCapabilities(
    val device: DeviceInfo?,
    val streams: List<OnvifStreamInfo>,
    val services: List<OnvifService>,
    val events: List<OnvifEventType>
)
