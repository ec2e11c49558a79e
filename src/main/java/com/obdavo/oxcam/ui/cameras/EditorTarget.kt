/*
 * Tells the camera editor how to start. The list and import code set it through MutableState
 * holders.
 */
package com.obdavo.oxcam.ui.cameras

import com.obdavo.oxcam.data.CameraEntity

/** 摄像机编辑器的打开目标:新建、编辑已有摄像机,或用给定地址和名称预填。 */
internal sealed interface EditorTarget {
    data object New : EditorTarget
    data class Edit(val camera: CameraEntity) : EditorTarget
    data class Prefill(val url: String, val name: String?) : EditorTarget
}
