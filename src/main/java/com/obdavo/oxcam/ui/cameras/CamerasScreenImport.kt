/*
 * Turns a URI handed to the app into UI state. CameraImportExport decides the outcome, and the
 * outcome either opens a prefilled editor or sets a message.
 */
package com.obdavo.oxcam.ui.cameras

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.obdavo.oxcam.R
import com.obdavo.oxcam.data.CameraDao
import com.obdavo.oxcam.io.CameraImportExport
import com.obdavo.oxcam.io.OpenResult

internal suspend fun importCameraUri(
    context: Context,
    dao: CameraDao,
    uri: Uri,
    editorTarget: MutableState<EditorTarget?>,
    importMessage: MutableState<String?>,
) {
    // The when covers all three results. An editor result opens the editor with its URL and
    // optional name, and an import shows the summary message.
    when (val opened = CameraImportExport.handleOpenedUri(context, dao, uri)) {
        is OpenResult.Editor -> editorTarget.value =
            EditorTarget.Prefill(opened.url, opened.name)
        is OpenResult.Imported -> importMessage.value = CameraImportExport.message(opened.summary)
        // A failure reports a localized string resource.
        OpenResult.Failed -> importMessage.value = context.getString(R.string.loc_io_openfailed)
    }
}
