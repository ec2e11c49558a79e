/*
 * Builds one CameraRow per camera in a lazy list. Each row's open, edit, delete and move actions
 * are click objects built from that camera plus the shared detail and editor states or the view
 * model.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.obdavo.oxcam.data.CameraEntity
import com.obdavo.oxcam.ui.CameraViewModel

/**
 * 摄像机列表内容(LazyListScope 扩展):每条以 key 标识,
 * 点击、编辑、删除和上下移动都交给对应的状态或 ViewModel。
 */
internal fun LazyListScope.camerasListContent(
    cameras: State<List<CameraEntity>>,
    detailCamera: MutableState<CameraEntity?>,
    editorTarget: MutableState<EditorTarget?>,
    vm: CameraViewModel,
) {
    // The state is read once here, so the rows reflect this snapshot of the list. The move
    // handlers get the State itself rather than this list.
    val list = cameras.value
    items(
        list,
        key = CameraIdKey,
        contentType = NullContentType,
    ) { cam ->
        CameraRow(
            cam,
            onOpen = SelectCameraClick(cam, detailCamera),
            onEdit = EditCameraClick(cam, editorTarget),
            onDelete = DeleteCameraClick(vm, cam),
            onMoveUp = MoveUpClick(vm, cam, cameras),
            onMoveDown = MoveDownClick(vm, cam, cameras),
        )
    }
}
