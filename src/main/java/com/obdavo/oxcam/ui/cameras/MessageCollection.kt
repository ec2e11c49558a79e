/*
 * Passes each IncomingRouter.message value to a MessageCollector, which writes it into the import
 * message state; collect suspends while collection runs.
 */
package com.obdavo.oxcam.ui.cameras

import androidx.compose.runtime.MutableState

import com.obdavo.oxcam.io.IncomingRouter

internal class MessageCollection(
    private val importMessageState: MutableState<String?>,
) {
    suspend fun collect() {
        IncomingRouter.message.collect(MessageCollector(this.importMessageState))
    }
}
