/*
 * Starts an import from the clipboard. It closes the overflow menu, then either opens the editor
 * prefilled with the pasted text and a null name, or shows a hint.
 */
package com.obdavo.oxcam.ui.cameras

import android.content.Context

import androidx.compose.runtime.MutableState

import com.obdavo.oxcam.R

internal class ClipboardImportAction(
    private val context: Context,
    private val overflowState: MutableState<Boolean>,
    private val editorTargetState: MutableState<EditorTarget?>,
    private val importMessageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        this.overflowState.value = false
        val pasted = clipboardPrefill(this.context)
        // A null result from clipboardPrefill means there is no pasted text to use, so the hint
        // message is shown instead of the editor.
        if (pasted != null) {
            this.editorTargetState.value = EditorTarget.Prefill(pasted, null)
        } else {
            this.importMessageState.value = this.context.getString(R.string.loc_io_clipboardhint)
        }
    }
}
